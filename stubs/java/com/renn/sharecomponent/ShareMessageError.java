/*
 * Stand-in for the Renren share component's ShareMessageError (com.renn.sharecomponent), a share SDK
 * that no registry serves: why a message was not sent.
 */
package com.renn.sharecomponent;

public class ShareMessageError {
	private final String mMessage;

	public ShareMessageError(String message) {
		mMessage = message;
	}

	public String getMessage() {
		return mMessage;
	}
}
