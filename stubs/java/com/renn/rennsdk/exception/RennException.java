/*
 * Stand-in for the Renren SDK's RennException (com.renn.rennsdk.exception), a sign-in SDK that no
 * registry serves. Checked, as BindAccountsActivity catches it around sendAsynRequest.
 */
package com.renn.rennsdk.exception;

public class RennException extends Exception {
	public RennException(String message) {
		super(message);
	}
}
