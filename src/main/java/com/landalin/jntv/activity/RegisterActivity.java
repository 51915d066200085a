/*
 * Drives a two-tab sign-up screen where the user registers either by email or by phone number plus
 * an SMS code. A register click is validated according to the current tab tag, then emailSignin or
 * phoneSignin packs the fields into one JSON string under the "json" form parameter and hands it
 * to getHttp. When the reply's ErrorCode is "0", the returned UserId seeds a blank profile row in
 * the background, and the activity finishes with the entered email or phone as its result.
 * Otherwise the server's ErrorString is toasted. Switching tabs clears the shared input fields and
 * swaps the email and phone widgets, and mProgress is shared by the code request and the sign-up
 * request.
 */
package com.landalin.jntv.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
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

import droid.juning.li.tools.AppUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener, TabHost.OnTabChangeListener {

	public static final  String EMAIL_SIGNIN = JNTV.RegisterUrl + "/RESTfulService/email_signin";
	public static final  String PHONE_SIGNIN = JNTV.RegisterUrl + "/RESTfulService/phone_signin";
	
	private static final String TAG="RegisterActivity";
	/**
	 * These tags double as the mode switch: onClick and onTabChanged compare the current tab tag
	 * against them to choose email or phone handling.
	 */
	private static final String TAG_MAIL="mail", TAG_PHONE="phone";
	
	private TabHost mTabHost;
	private ImageView mEmailOrPhoneIcon;
	private TextView mTitle;
	private EditText mUserName, mPassword, mEmailOrPhone, mIdentifyCode;
	/**
	 * Row holding the verification-code input; it is made visible only on the phone tab.
	 */
	private View mIdientifyCodeLine;
	private Button mRegister, mBtnCode;
	/**
	 * Countdown attached to the get-code button; a new one is created after each successful code
	 * request.
	 */
	private TimeCount mTimeCount;
	private ProgressDialog mProgress;
	
	/**
	 * The user must tick this before any register click goes further.
	 */
	private CheckBox mCheck=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);

		// Must run before the tabs are added: adding the first tab selects it and calls
		// onTabChanged, which uses the views looked up here.
		initView();
		
		mProgress=new ProgressDialog(this);
		mProgress.setCancelable(true);
		
		mTabHost = (TabHost) findViewById(R.id.tabhost);
		// setup() is required before addTab on a TabHost that is found by id rather than hosted by
		// a TabActivity.
		mTabHost.setup();
		mTabHost.setOnTabChangedListener(this);

		// Content comes from mEmptyFactory, so the tabs only switch modes and both modes share the
		// same form views.
		mTabHost.addTab(mTabHost.newTabSpec(TAG_MAIL).setIndicator("邮箱注册")
				.setContent(mEmptyFactory));
		mTabHost.addTab(mTabHost.newTabSpec(TAG_PHONE).setIndicator("手机注册")
				.setContent(mEmptyFactory));

		mTabHost.setCurrentTabByTag(TAG_MAIL);

	}

	private void initView() {
		mIdientifyCodeLine = findViewById(R.id.ll_identif_code);
		mIdentifyCode = (EditText) findViewById(R.id.et_identif_code);
		mEmailOrPhoneIcon = (ImageView) findViewById(R.id.iv_email_phone);
		mUserName = (EditText) findViewById(R.id.et_register_username);
		mEmailOrPhone = (EditText) findViewById(R.id.et_email_phone);
		mPassword = (EditText) findViewById(R.id.et_password);
		mRegister = (Button) findViewById(R.id.btn_register_phone);
		mRegister.setOnClickListener(this);
		mBtnCode = (Button) findViewById(R.id.PhoneCode);
		mBtnCode.setOnClickListener(this);

		findViewById(R.id.iv_back).setOnClickListener(this);

		mTitle = (TextView) findViewById(R.id.tv_num1_title);
		mTitle.setText("用户注册");

		AppUtils.setViewVisibility(findViewById(R.id.tv_broadcast), View.INVISIBLE);
		
		mCheck=(CheckBox)findViewById(R.id.check);
		findViewById(R.id.check_content).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// All three fields are read and trimmed up front on every click, including back and terms
		// clicks that ignore them.
		String email_phone = mEmailOrPhone.getText().toString().trim();
		String username = mUserName.getText().toString().trim();
		String password = mPassword.getText().toString().trim();

		switch (v.getId()) {
		// go to previous page
		case (R.id.iv_back):
			onBackPressed();
			break;

		// get phone verify code
		case (R.id.PhoneCode):
			// This is the shared email/phone field, so getCode validates whatever text is
			// currently in it.
			getCode(email_phone);
			break;

		case (R.id.btn_register_phone):
			// Each failed check toasts and breaks out of the switch, so no request is sent.
			if(!mCheck.isChecked()){
				Toast.makeText(this, "请先同意注册协议", Toast.LENGTH_SHORT).show();
				break;
			}
			// Email mode checks username, address presence, address format and then password, in
			// that order; only the first failing check is reported.
			if (TAG_MAIL.equals(mTabHost.getCurrentTabTag())) {
				if (TextUtils.isEmpty(username)) {
					// 0 is the value of Toast.LENGTH_SHORT.
					Toast.makeText(this, "用户名不能为空", 0).show();
					break;
				} else if (TextUtils.isEmpty(email_phone)) {
					Toast.makeText(this, "邮箱不能为空", 0).show();
					break;
				} else if (!FileUtil.isEmailAddress(email_phone)) {
					Toast.makeText(this, "请输入正确的邮箱地址!", 0).show();
					break;
				} else if (TextUtils.isEmpty(password)) {
					Toast.makeText(this, "密码不能为空", 0).show();
					break;
				}
				emailSignin(email_phone, password, username);
			} else if (TAG_PHONE.equals(mTabHost.getCurrentTabTag())) {
				String identify = mIdentifyCode.getText().toString().trim();

				// Phone mode checks number, username, password and code, in that order, stopping
				// at the first empty one.
				if (TextUtils.isEmpty(email_phone)) {
					Toast.makeText(this, "手机号不能为空", 0).show();
					break;
				} else if (TextUtils.isEmpty(username)) {
					Toast.makeText(this, "用户名不能为空", 0).show();
					break;
				}else if (TextUtils.isEmpty(password)) {
					Toast.makeText(this, "密码不能为空", 0).show();
					break;
				} else if (TextUtils.isEmpty(identify)) {
					Toast.makeText(this, "验证码不能为空", 0).show();
					break;
				}
				phoneSignin(email_phone, password, identify, username);
			}
			break;

		case R.id.check_content:
			//显示注册协议
			Intent intent=new Intent(this , AboutActivity.class);
			startActivity(intent);
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		// Both branches clear the shared fields so that text typed in one mode is not submitted
		// under the other.
		if (tabId.equals(TAG_MAIL)) {
			clearTextView();
			mIdientifyCodeLine.setVisibility(View.GONE);
			mBtnCode.setVisibility(View.GONE);
			mEmailOrPhoneIcon.setImageResource(R.drawable.ic_reg_email);
			mEmailOrPhone.setHint("请输入邮箱地址");
			// The input type sets the soft keyboard: an email layout here, a phone dialpad on the
			// phone tab.
			mEmailOrPhone.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		} else if (tabId.equals(TAG_PHONE)) {
			clearTextView();
			mIdientifyCodeLine.setVisibility(View.VISIBLE);
			mBtnCode.setVisibility(View.VISIBLE);
			mIdentifyCode.setText("");
			mEmailOrPhoneIcon.setImageResource(R.drawable.ic_reg_phone);
			mEmailOrPhone.setHint("请输入手机号");
			mEmailOrPhone.setInputType(InputType.TYPE_CLASS_PHONE);
		}
	}

	private void clearTextView() {
		mUserName.setText("");
		mPassword.setText("");
		mEmailOrPhone.setText("");
	}

	public void emailSignin(String email, String password, String username) {
		RequestParams params = new RequestParams();
		JSONObject jsonObj = new JSONObject();
		// If a put throws, the exception is only printed and the request still goes out with the
		// fields added so far.
		try {
			jsonObj.put("Email", email);
			jsonObj.put("UserPwd", password);
			jsonObj.put("AppId", "YOUR_APP_ID");
			// NeedConfirm is sent only on the email path; the matching success toast tells the
			// user to activate the account through the mailbox.
			jsonObj.put("NeedConfirm",  "1");
			jsonObj.put("UserName", username);
			jsonObj.put("FROM", "ANDROID");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("json", jsonObj.toString());
		getHttp(EMAIL_SIGNIN, params, email , password);
	}

	private void regFailure() {
		Toast.makeText(this, "Register failed!", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns the email or phone under the "username" key with RESULT_OK, so a caller that started
	 * this activity for a result can read it; nothing is returned on failure.
	 */
	private void gotoLoginActivity(String email_phone) {
		Intent data = new Intent();
		data.putExtra("username", email_phone);
		this.setResult(Activity.RESULT_OK, data);
		finish();
	}

	/**
	 * Empty input and numbers rejected by FileUtil.isMobileNumber get a toast; only a number that
	 * passes starts SendPhoneCodeT.
	 */
	public void getCode(String phone) {
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, "请输入手机号", 0).show();
		} else if (FileUtil.isMobileNumber(phone)) {
			new SendPhoneCodeT(this).execute(phone);
		} else {
			Toast.makeText(this, "请输入正确的手机号!", 0).show();
		}
	}

	public void phoneSignin(String phone, String passwordPhone, String isSure,
			String phoneUserName) {
		RequestParams params = new RequestParams();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("Phone", phone);
			jsonObj.put("UserPwd", passwordPhone);
			jsonObj.put("Code", isSure);
			jsonObj.put("UserName", phoneUserName);
			jsonObj.put("AppId", "YOUR_APP_ID");
			jsonObj.put("FROM", "ANDROID");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("json", jsonObj.toString());
		// The dialog is dismissed in both callbacks of getHttp.
		mProgress.show();
		getHttp(PHONE_SIGNIN, params, phone , passwordPhone);
	}

	public void getHttp(final String urlString, RequestParams params, final String loginString, final String passwordPhone) {
		HttpUtil.post(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				// Network or HTTP failure: hide the dialog and show a generic failure toast.
				mProgress.dismiss();
				regFailure();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				mProgress.dismiss();
				// optString returns "" when ErrorCode is absent, so such a reply takes the else
				// branch and toasts ErrorString.
				String errorCode = response.optString("ErrorCode");
				// registered successfully
				if ("0".equals(errorCode)) {
					// This reference comparison matches because emailSignin passes the
					// EMAIL_SIGNIN constant itself; any other URL gets the phone message.
					if (urlString == EMAIL_SIGNIN) {
						// 1 is the value of Toast.LENGTH_LONG.
						Toast.makeText(RegisterActivity.this, "邮箱注册成功，请去邮箱激活!", 1)
								.show();
					} else {
						Toast.makeText(RegisterActivity.this, "手机注册成功！", 1)
								.show();
					}
					// The profile row is created by a separate request, which is given the
					// application context rather than this activity because the activity finishes
					// on the next line.
					new InitialUserT(getApplicationContext()).execute(response.optJSONObject("ResponseObject").optString("UserId"));
					gotoLoginActivity(loginString);
				} else {
					Toast.makeText(RegisterActivity.this,
							response.optString("ErrorString"), 0).show();
				}
			}

		});
	}

	/**
	 * Writes a default profile row keyed by the new UserId, with empty strings for text fields and
	 * 0 for counters; results are only logged and nothing is shown to the user.
	 */
	private class InitialUserT extends AsyncT{

		private String mUserId;
		
		public InitialUserT(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			// The UserId is stored in a field so that the later log calls can name it.
			this.mUserId=(String)params[0];
			Log.d(TAG, "InitialUserT userId: "+ mUserId);
			JSONObject object=null;
			try {
				JSONObject obj=new JSONObject();
				JSONObject rows=new JSONObject();
				rows.put("RowKey",   mUserId);
				rows.put("UserLabel",   "");
				rows.put("AudioLabel",   "");
				rows.put("Profile",   "");
				rows.put("FansCount",  0);
				rows.put("FollowingCount",   0);
				rows.put("Sex",   "");
				rows.put("Birthday",   "");
				rows.put("UserPlace",   "");
				rows.put("Job",   "");
				rows.put("BonusPoint",  0);
				rows.put("AcceptPush",   "");
				rows.put("QQID",   "");
				rows.put("WeiBoID",   "");
				rows.put("RenRenID",   "");
				rows.put("CategoryList",   "");
				rows.put("AlbumCount",  0);
				rows.put("AudioCount",  0);
				rows.put("PraiseCount",  0);
				rows.put("Label", "");
				obj.put("UserTable", rows);
				// If building the JSON throws, this call is skipped and null is returned.
				object=JNTV.insertOrUpdate(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		public void handleParsedResult(Object result) {

		}

		@Override
		public Object parseResultJSON(JSONObject json) {
			// Success requires a non-null reply whose ErrorCode is "0"; anything else is logged as
			// a failure.
			if (json!=null && "0".equals(json.optString("ErrorCode"))) {
				Log.d(TAG, "InitialUserT OK: "+mUserId);
			} else {
				Log.d(TAG, "InitialUserT failed: "+mUserId);
			}
			return null;
		}

		@Override
		public String getErrorMessage() {
			Log.d(TAG, "InitialUserT failed: "+mUserId);
			return null;
		}

		@Override
		public void afterAll() {
		}
	}
	
	/**
	 * Requests an SMS code for the number passed to execute; mProgress is shown in onPreExecute
	 * and dismissed in afterAll.
	 */
	private class SendPhoneCodeT extends AsyncT{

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
			return JNTV.sendPhoneCode((String)params[0]);
		}

		@Override
		public void handleParsedResult(Object result) {
		}

		@Override
		public Object parseResultJSON(JSONObject json) {
			// The confirmation toast is shown before the reply is inspected.
			Toast.makeText(RegisterActivity.this, "验证码已发送至您的手机，请注意查收", Toast.LENGTH_SHORT).show();
			JSONObject response = json.optJSONObject("ResponseObject");
			// TimeOut from the reply sets the countdown length in seconds, defaulting to 90 when
			// it is absent or empty; for example, "60" gives a 60000 ms countdown that ticks every
			// 1000 ms, and the default gives 90000 ms.
			String timeOut = response.optString("TimeOut");
			if (TextUtils.isEmpty(timeOut)) {
				timeOut = "90";
			}
			int validateInSecond = Integer.parseInt(timeOut);
			mTimeCount = new TimeCount(validateInSecond * 1000, 1000L, mBtnCode,
					"重新发送", "再次获取验证码");
			mTimeCount.start();
			return null;
		}

		@Override
		public String getErrorMessage() {
			// Message text returned when the code request fails.
			return "发送手机验证码失败";
		}

		@Override
		public void afterAll() {
			mProgress.dismiss();
		}
		
	}
	
	/**
	 * Returns a blank View for every tab, because the form sits outside the tab content and is
	 * reconfigured in onTabChanged instead.
	 */
	private TabHost.TabContentFactory mEmptyFactory = new TabHost.TabContentFactory() {
		@Override
		public View createTabContent(String tag) {
			return new View(RegisterActivity.this);
		}
	};
}
