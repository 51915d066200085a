/*
 * Lets a user reset a password by phone. The code button checks the number's format, then starts a
 * lookup of the user id for that phone and a request to send an SMS code. The finish button
 * validates the form before posting the new password. The lookup stores the found id in mUserId;
 * the send task reads it to decide whether to show the sent-code dialog and start the resend
 * countdown, and the reset request posts it. The reset result is read from the response ErrorCode,
 * and on success the screen is left by going back.
 */
package com.landalin.jntv.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.HttpUtil;
import com.landalin.jntv.tool.TimeCount;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用手机号找回密码
 *
 */
public class GetPasswordByPhoneFragment extends Fragment implements View.OnClickListener{

	/**
	 * Endpoint for the reset request; its form field json carries phone, user id, new password and
	 * code.
	 */
	private static final String CHANGE_PHONE_PASSWORD = JNTV.RegisterUrl + "/RESTfulService/change_phonepass";

	private EditText etPhone,etNewPwd1,etNewPwd2,etCode;
	private Button btnGetCode,btnFinish;
	/**
	 * Id of the user registered with the entered phone. It is reset to empty each time the view is
	 * built and filled only by QueryUserIdT, so it stays empty when no account matches.
	 */
	private String mUserId;
	private ProgressDialog mProgress;
	private TimeCount mTimeCount;
	private Dialog mDialog;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_getback_by_phone, container, false);
		etPhone = (EditText) view.findViewById(R.id.et_phone);
		etCode = (EditText) view.findViewById(R.id.et_phone_code);
		etNewPwd1 = (EditText) view.findViewById(R.id.et_new_password);
		etNewPwd2 = (EditText) view.findViewById(R.id.et_new_password2);
		btnGetCode = (Button) view.findViewById(R.id.btn_phone_code);
		btnGetCode.setOnClickListener(this);
		btnFinish = (Button)view.findViewById(R.id.btn_finish);
		btnFinish.setOnClickListener(this);
		// 创建对话框
		mProgress = new ProgressDialog(getActivity());
		mProgress.setCancelable(true);

		// Confirmation dialog shown after a code is sent; its OK button is routed to this
		// fragment's onClick, which dismisses it.
		mDialog = new Dialog(getActivity(), R.style.Translucent_NoTitle);
		View inflate = getActivity().getLayoutInflater().inflate(R.layout.popup_window_email,null);
		mDialog.setContentView(inflate);
		TextView tv_title = (TextView)inflate.findViewById(R.id.tv_title);
		tv_title.setText("请查收短信");
		TextView tv_info = (TextView)inflate.findViewById(R.id.tv_info);
		tv_info.setText("短信验证码已发送到该手机，注意请查收");
		Button btn_ok = (Button)inflate.findViewById(R.id.btn_ok);
		btn_ok.setText("知道了");
		btn_ok.setOnClickListener(this);
		mUserId = "";
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_finish:
				String mPhone = etPhone.getText().toString().trim();
				String mNewPwd = etNewPwd1.getText().toString().trim();
				String mNewPwd2 = etNewPwd2.getText().toString().trim();
				String mCode = etCode.getText().toString().trim();
				// Accepts only ASCII letters, digits and underscore, any number of them: abc_12
				// matches but abc!12 does not. An empty password never reaches this test because
				// it is rejected earlier.
				String regEx = "([0-9]|[a-z]|[A-Z]|[_])*";
				Pattern p = Pattern.compile(regEx);
				Matcher m = p.matcher(mNewPwd);
				// Checks run in order and the first failure shows a toast and stops, so a missing
				// phone is reported before a missing code.
				if (TextUtils.isEmpty(mPhone)) {
					Toast.makeText(getActivity(), "手机号不能为空", Toast.LENGTH_SHORT)
							.show();
					break;
				}

				if (TextUtils.isEmpty(mCode)) {
					Toast.makeText(getActivity(), "验证码不能为空", Toast.LENGTH_SHORT)
							.show();
					break;
				}

				if (TextUtils.isEmpty(mNewPwd)) {
					Toast.makeText(getActivity(), "请输入新的密码", Toast.LENGTH_SHORT)
							.show();
					break;
				}

				// A mismatch, like a rejected character below, clears both password fields so the
				// user types them again.
				if (!mNewPwd.equals(mNewPwd2)) {
					Toast.makeText(getActivity(), "两次输入的密码不相同", Toast.LENGTH_SHORT)
							.show();
					etNewPwd1.setText("");
					etNewPwd2.setText("");
					break;
				}

				if (!m.matches()){
					Toast.makeText(getActivity(), "密码不能包含特殊字符", Toast.LENGTH_SHORT)
							.show();
					etNewPwd1.setText("");
					etNewPwd2.setText("");
					break;
				}
				// mUserId is sent as it stands, which is empty unless a code request's lookup
				// found a user.
				phoneChangePassword(mPhone, mUserId, mNewPwd,mCode);
				break;

			case R.id.btn_phone_code:
				mPhone = etPhone.getText().toString().trim();
				getCode(mPhone);
				break;

			case R.id.btn_ok:
				mDialog.dismiss();
				break;
		}
	}

	/**
	 * 使用手机找回密码
	 * @param phone
	 * @param id
	 * @param password
	 * @param code
	 */
	private void phoneChangePassword(String phone, String id, String password,String code){
		RequestParams params = new RequestParams();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("Phone", phone);
			jsonObj.put("UserId", id);
			jsonObj.put("UserPwd", password);
			jsonObj.put("Code",code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("json", jsonObj.toString());
		getHttp(CHANGE_PHONE_PASSWORD,params);
	}

	/**
	 * Looks up the UserId of the account whose Phone equals the given number.
	 */
	private class QueryUserIdT extends AsyncT{


		public QueryUserIdT(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			String mPhone = params[0].toString().trim();
			return JNTV.queryCommon("UserTable", "Phone", mPhone, "UserId",
					"0", 0, 1);
		}

		@Override
		public void handleParsedResult(Object result) {

		}

		@Override
		public Object parseResultJSON(JSONObject json) {
			try {
				String uId = "";
				JSONArray jsonUser = json.optJSONObject("ResponseObject").getJSONArray("UserTable");
				for (int i = 0; i < jsonUser.length(); i++) {
					// Each element overwrites uId, so with several matching rows the last one
					// wins; with none, uId stays empty and mUserId is cleared.
					uId = jsonUser.getJSONObject(i).get("UserId").toString().trim();
				}
				mUserId = uId;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public String getErrorMessage() {
			return null;
		}

		@Override
		public void afterAll() {
			// Runs after parsing, so an empty mUserId here means no UserId was read for the phone.
			if (TextUtils.isEmpty(mUserId)){
				Toast.makeText(getActivity(), "不存在该手机号注册的用户", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	private class SendPhoneCodeT extends AsyncT {

		public SendPhoneCodeT(Context context) {
			super(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress.show();
		}

		@Override
		public JSONObject doRequest(Object... params) {
			String mPhone = (String) params[0];
			return JNTV.sendPhoneCode(mPhone);
		}

		@Override
		public void handleParsedResult(Object result) {

		}

		@Override
		public Object parseResultJSON(JSONObject json) {
			// The dialog and countdown appear only when mUserId is already non-empty at the moment
			// this reply is parsed; it is set by the QueryUserIdT started just before this task.
			if (!TextUtils.isEmpty(mUserId)){
				mDialog.show();
				// TimeOut gives the code's validity in seconds. A missing or empty value falls
				// back to 90, which becomes a 90000 ms countdown ticking every 1000 ms on the code
				// button.
				String validTime = json.optJSONObject("ResponseObject").optString("TimeOut");
				if (TextUtils.isEmpty(validTime)){
					validTime = "90";
				}
				int validateInSecond = Integer.parseInt(validTime);
				//计时器
				mTimeCount = new TimeCount(validateInSecond*1000, 1000L, btnGetCode,"重新发送","再次获取验证码");
				mTimeCount.start();
			}
			return null;
		}

		@Override
		public String getErrorMessage() {
			return "发送手机验证码失败";
		}

		@Override
		public void afterAll() {
			// Pairs with the show in onPreExecute so the spinner closes once afterAll runs.
			mProgress.dismiss();
		}
	}


	public void getCode(String mPhone){
		// An empty number, a number FileUtil rejects and a valid number each take a separate
		// branch; only a valid one sends any request.
		if (TextUtils.isEmpty(mPhone)){
			Toast.makeText(getActivity(), "请输入手机号", Toast.LENGTH_SHORT)
					.show();
		}else if (FileUtil.isMobileNumber(mPhone)){
			//检测是否存在该手机号注册的用户
			new QueryUserIdT(getActivity()).execute(mPhone);
			new SendPhoneCodeT(getActivity()).execute(mPhone);
		}else{
			Toast.makeText(getActivity(), "请输入正确的手机号!", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Posts the reset form. Any HTTP failure shows a fixed failure toast, while a success response
	 * is judged by its ErrorCode field.
	 */
	public void getHttp(String url, RequestParams params) {
		HttpUtil.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
			                      Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(getActivity(), "设置密码失败!", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
				String errorCode = json.optString("ErrorCode");
				// ErrorCode "0" means the reset took effect, so the screen is left via back. Any
				// other value, including a missing field read as empty, shows the server's
				// ErrorString.
				if ("0".equals(errorCode)) {
					Toast.makeText(getActivity(), "重置密码成功！！",
							Toast.LENGTH_LONG).show();
					getActivity().onBackPressed();
				} else {
					Toast.makeText(getActivity(),
							json.optString("ErrorString"),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

}
