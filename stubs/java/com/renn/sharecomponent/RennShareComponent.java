/*
 * Stand-in for the Renren share component's RennShareComponent (com.renn.sharecomponent), a share
 * SDK that no registry serves. No Renren client is installed here, so every message ends failed
 * through the send-message listener; nothing is sent.
 */
package com.renn.sharecomponent;

import android.content.Context;
import android.os.Bundle;

import com.renn.sharecomponent.message.RennImgTextMessage;

public class RennShareComponent {
	private static RennShareComponent sInstance;

	private SendMessageListener mListener;

	private RennShareComponent() {
	}

	public static synchronized RennShareComponent getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new RennShareComponent();
		}
		return sInstance;
	}

	public void init(String appId, String apiKey, String secretKey) {
	}

	public void setSendMessageListener(SendMessageListener listener) {
		mListener = listener;
	}

	public void sendMessage(RennImgTextMessage message, MessageTarget target) {
		if (mListener != null) {
			String messageKey = String.valueOf(System.currentTimeMillis());
			// Always fails, whatever the target; the Renren share SDK hands the message to the
			// Renren client.
			mListener.onSendMessageFailed(messageKey, new ShareMessageError("Renren client not installed"));
		}
	}

	public interface SendMessageListener {
		void onSendMessageSuccess(String messageKey, Bundle bundle);

		void onSendMessageFailed(String messageKey, ShareMessageError error);

		void onSendMessageCanceled(String messageKey);
	}
}
