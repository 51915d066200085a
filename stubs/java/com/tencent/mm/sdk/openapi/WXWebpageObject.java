/*
 * Stand-in for the old WeChat SDK's WXWebpageObject (com.tencent.mm.sdk.openapi, libammsdk), a share
 * SDK that no registry serves: a shared web link.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
