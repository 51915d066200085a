/*
 * Lets the logged-in user bind a phone number to their account in two steps: request an SMS
 * verification code for the typed number, then submit the user id, number and code together. Both
 * server calls run in async tasks that share one progress dialog, showing it before the request
 * and dismissing it afterwards. After a code is sent, a countdown on the code button runs for the
 * server's TimeOut, or 90 seconds if none is given. A successful bind shows a toast and closes the
 * screen, and a failure shows a toast.
 */
package com.landalin.jntv.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.TimeCount;

import droid.juning.li.tools.activity.NoTitleActivity;

import org.json.JSONObject;

public class PhoneBindActivity extends NoTitleActivity implements View.OnClickListener {

	/**
	 * Read once in onCreate from the application's login user and sent with every bind request.
	 */
	private String mUserId;
	/**
	 * A single dialog shared by both tasks; it is cancelable, so the back key can close it while a
	 * request is running.
	 */
	private ProgressDialog mProgress;
	private EditText mPhoneNumber, mAuthCode;
	private Button mSubmitButton,mBtnCode;
	/**
	 * Replaced by a new countdown each time a code is sent successfully.
	 */
	private TimeCount mTimeCount;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_bind);
		// The login user is dereferenced without a check, so a null login user throws here.
		mUserId = ((JNTVApplication) getApplication()).getLoginUser()
				.getUserId();
		mPhoneNumber = (EditText) findViewById(R.id.et_phone);
		mBtnCode = (Button) findViewById(R.id.PhoneCode);
		findViewById(R.id.PhoneCode).setOnClickListener(this);
		mAuthCode = (EditText) findViewById(R.id.et_auth_code);
		mSubmitButton = (Button) findViewById(R.id.btn_submit);
		mSubmitButton.setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);

		String title = "绑定手机号";
		TextView titleTextView = (TextView) findViewById(R.id.tv_num1_title);
		titleTextView.setText(title);

		String submitTextString = "绑定";
		mSubmitButton.setText(submitTextString);

		this.mProgress = new ProgressDialog(this);
		this.mProgress.setCancelable(true);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.PhoneCode:
			getCode(mPhoneNumber.getText().toString());
			break;
		case R.id.btn_submit:
			// The three values go in as typed, and doInBackground reads them by position in this
			// order.
			new PhoneBindTask().execute(mUserId, mPhoneNumber.getText().toString(), mAuthCode.getText().toString());
			break;
		case R.id.btn_cancel:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	public void getCode(String phone) {
		// Only emptiness is checked here; any non-empty text is sent as the phone number.
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
		} else {
			new SendPhoneCodeT(this).execute(phone);
		}
	}
	private class SendPhoneCodeT extends AsyncT {

		public SendPhoneCodeT(final Context context) {
			super(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress.show();
		}

		@Override
		public JSONObject doRequest(Object... params) {
			// params[0] is the phone string passed in by getCode.
			return JNTV.sendPhoneCode((String) params[0]);
		}

		@Override
		public void handleParsedResult(Object result) {
		}

		@Override
		public Object parseResultJSON(final JSONObject response) {

			// The success toast is shown before the response body is read.
			Toast.makeText(PhoneBindActivity.this,"验证码已发送至您的手机，请注意查收", Toast.LENGTH_SHORT).show();
			String validTime = response.optJSONObject("ResponseObject").optString(  
					"TimeOut");
			// A missing or empty TimeOut falls back to 90 seconds.
			if (TextUtils.isEmpty(validTime)) {
				validTime = "90";
			}
			// The value is treated as seconds, for example "60" gives 60000 ms counted down in
			// 1000 ms ticks on mBtnCode, and text that is not a number makes parseInt throw.
			int validateInSecond = Integer.parseInt(validTime);
			mTimeCount = new TimeCount(validateInSecond * 1000, 1000, mBtnCode,
					"重新发送", "再次获取验证码");
			mTimeCount.start();
			return null;
		}

		@Override
		public String getErrorMessage() {
			return "发送手机验证码失败";
		}

		@Override
		public void afterAll() {
			mProgress.dismiss();
		}
	}
	private class PhoneBindTask extends AsyncTask<Object, Void, Object> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress.show();
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The order userId, phone, code matches the execute call in onClick.
			String userId = String.valueOf(params[0]);
			String phoneNumber = String.valueOf(params[1]);
			String authCode = String.valueOf(params[2]);
			return JNTV.phoneBind(userId, phoneNumber, authCode);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			mProgress.dismiss();

			// No answer counts as a failure; an ErrorCode other than "0" or "-1" shows no message at
			// all.
			JSONObject jsonObject = result == null ? new JSONObject() : (JSONObject) result;
			String errorCode = result == null ? "-1" : jsonObject.optString("ErrorCode");
			if (errorCode.equals("0")) {
				Toast.makeText(PhoneBindActivity.this, "手机号绑定成功！",
						Toast.LENGTH_SHORT).show();
				finish();
			} else if (errorCode.equals("-1")) {
				// Only these two server messages are shown as they are, and any other ErrorString,
				// including an empty one, becomes the generic retry message.
				String errorMessageString = jsonObject.optString("ErrorString");
				if(!errorMessageString.equals("手机已绑定") && !errorMessageString.equals("验证码超时"))
				{
					errorMessageString = "手机绑定失败，请稍候再试！";
				}
				Toast.makeText(PhoneBindActivity.this,
						errorMessageString, Toast.LENGTH_SHORT).show();
			}
		}

	}
}
