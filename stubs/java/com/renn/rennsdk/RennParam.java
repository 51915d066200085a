/*
 * Stand-in for the Renren SDK's RennParam (com.renn.rennsdk), a sign-in SDK that no registry serves:
 * the common type of open-API request parameters.
 */
package com.renn.rennsdk;

public abstract class RennParam {
}
