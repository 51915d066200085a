/*
 * Wraps a random UUID. toString gives its standard 36-character hyphenated form.
 */
package com.landalin.jntv.task;

import java.util.UUID;

/**
 * 随机 GUID，用作上传文件的文件 GUID。
 */
public class GUID {

	private final UUID mUuid;

	private GUID(UUID uuid) {
		mUuid = uuid;
	}

	public static GUID randomGUID() {
		return new GUID(UUID.randomUUID());
	}

	@Override
	public String toString() {
		return mUuid.toString();
	}
}
