/*
 * Drives a Button through a countdown: each tick disables it and shows the remaining seconds, and
 * finishing re-enables it with the final text.
 */
package com.landalin.jntv.tool;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 验证码倒计时：计时中按钮不可点，显示 "重新发送(59)" 这样的剩余秒数；结束后恢复可点并显示 finishText。
 */
public class TimeCount extends CountDownTimer {

	private Button mButton;
	private String mTickText;
	private String mFinishText;

	public TimeCount(long millisInFuture, long countDownInterval, Button button, String tickText,
			String finishText) {
		super(millisInFuture, countDownInterval);
		mButton = button;
		mTickText = tickText;
		mFinishText = finishText;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		mButton.setEnabled(false);
		// Integer division truncates, so with 59999 ms left the label reads tickText(59), and with
		// 999 ms left it reads tickText(0).
		mButton.setText(mTickText + "(" + millisUntilFinished / 1000 + ")");
	}

	@Override
	public void onFinish() {
		mButton.setText(mFinishText);
		mButton.setEnabled(true);
	}
}
