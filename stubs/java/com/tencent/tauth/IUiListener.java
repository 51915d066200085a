/*
 * Stand-in for the Tencent QQ connect SDK's IUiListener (com.tencent.tauth), a sign-in and share SDK
 * that no registry serves: the callbacks the app implements for login, user info and sharing.
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
