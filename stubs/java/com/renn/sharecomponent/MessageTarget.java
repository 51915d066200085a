/*
 * Stand-in for the Renren share component's MessageTarget (com.renn.sharecomponent), a share SDK
 * that no registry serves: where a message goes, the Renren feed or a Renren conversation.
 */
package com.renn.sharecomponent;

public enum MessageTarget {
	TO_RENREN, TO_TALK
}
