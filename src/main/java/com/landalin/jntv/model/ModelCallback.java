/*
 * Receives a task's parsed result on success, or an error message on failure.
 */
package com.landalin.jntv.model;

public interface ModelCallback {
	void onGetCorrectResult(Object result);
	void onFail(String errorMsg);
}
