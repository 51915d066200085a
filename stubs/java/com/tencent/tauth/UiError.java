/*
 * Stand-in for the Tencent QQ connect SDK's UiError (com.tencent.tauth), a sign-in and share SDK
 * that no registry serves: what went wrong, as the text the app prints.
 */
package com.tencent.tauth;

public class UiError {
	public final String errorDetail;

	public UiError(String errorDetail) {
		this.errorDetail = errorDetail;
	}

	@Override
	public String toString() {
		return errorDetail;
	}
}
