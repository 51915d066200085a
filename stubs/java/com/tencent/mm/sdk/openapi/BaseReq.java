/*
 * Stand-in for the old WeChat SDK's BaseReq (com.tencent.mm.sdk.openapi, libammsdk), a share SDK that
 * no registry serves: the common type of the requests IWXAPI sends.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;
}
