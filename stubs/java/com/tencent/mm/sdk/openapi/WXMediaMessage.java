/*
 * Stand-in for the old WeChat SDK's WXMediaMessage (com.tencent.mm.sdk.openapi, libammsdk), a share
 * SDK that no registry serves: title, description, thumbnail and the shared object.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	/** The common type of what a message shares. */
	public interface IMediaObject {
	}
}
