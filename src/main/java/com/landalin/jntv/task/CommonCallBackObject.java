package com.landalin.jntv.task;

/**
 * Callback that hands an untyped result object to its listener.
 */
public interface CommonCallBackObject {
	void onGetCorrectResult(Object obj);
}
