/*
 * Stand-in for the old WeChat SDK's SendMessageToWX (com.tencent.mm.sdk.openapi, libammsdk), a share
 * SDK that no registry serves: the send-message request and its two scenes (chat, moments).
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}
}
