/*
 * Signs the user in on the server, either with typed credentials or with a third-party identity.
 * Account login posts a JSON body to SIGNIN. Weibo, QQ and Renren each authorize, store the user's
 * id and name in shared fields, then post message 0, and mHandler runs ThirdLoginT with them. Both
 * paths end in onLoginSuccess. m3LoginType is set in onClick before authorization, and the token
 * must be stored before the name callback fires, because the handler reads all three fields.
 */
package com.landalin.jntv.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.AccessTokenKeeper;
import com.landalin.jntv.tool.HttpUtil;
import com.renn.rennsdk.RennClient;
import com.renn.rennsdk.RennExecutor;
import com.renn.rennsdk.RennResponse;
import com.renn.rennsdk.exception.RennException;
import com.renn.rennsdk.param.GetUserParam;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import droid.juning.li.tools.activity.NoTitleActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录：账号（用户名、手机号或邮箱）加密码，或新浪微博、QQ、人人网第三方登录。
 * 登录成功后保存用户、设置推送别名和标签，再按启动方式返回：带 "index" 的结果（MainActivity）、
 * "gomain" 时进入主页（设置页退出登录），否则直接关闭。
 */
public class LoginActivity extends NoTitleActivity implements View.OnClickListener {

	public static final String SIGNIN = JNTV.LoginUrl + "/RESTfulService/signin";

	/**
	 * Request code for RegisterActivity; any other code reaching onActivityResult is passed to the
	 * Weibo SSO handler.
	 */
	private static final int REQUEST_REGISTER = 1;

	private EditText mAccount, mPassword;
	private ProgressDialog mProgress;

	private SsoHandler mSsoHandler;
	private Tencent mTencent;
	private RennClient mRennClient;

	/**
	 * Holds the provider's user id as the token: the Weibo uid, the QQ openid or the Renren uid.
	 */
	private String m3LoginTokenString;
	private String m3LoginUserName;
	/**
	 * Type code sent to the server: "0" Weibo, "1" QQ, "2" Renren.
	 */
	private String m3LoginType = "";
	/**
	 * 第三方授权并取得用户名后发消息 0，用 token、类型和用户名登录。
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The fields are read when the message is handled, not when it was sent.
			new ThirdLoginT(LoginActivity.this).execute(m3LoginTokenString, m3LoginType, m3LoginUserName);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		findViewById(R.id.iv_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_num1_title)).setText(R.string.login_title);

		mAccount = (EditText) findViewById(R.id.et_login_account);
		mPassword = (EditText) findViewById(R.id.et_login_password);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.tv_login_register).setOnClickListener(this);
		findViewById(R.id.tv_login_forget).setOnClickListener(this);
		findViewById(R.id.iv_login_sina).setOnClickListener(this);
		findViewById(R.id.iv_login_qq).setOnClickListener(this);
		findViewById(R.id.iv_login_renren).setOnClickListener(this);

		mProgress = new ProgressDialog(this);
		// Back can dismiss the spinner, but the request keeps running and its callback dismisses
		// it again.
		mProgress.setCancelable(true);

		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);

		// 初始化人人
		mRennClient = RennClient.getInstance(this);
		mRennClient.init("YOUR_RENREN_APP_ID", "YOUR_RENREN_API_KEY", "YOUR_RENREN_SECRET_KEY");
		// Renren permissions are sent as one space-separated string.
		mRennClient.setScope("read_user_blog read_user_photo read_user_status read_user_album " + "read_user_comment read_user_share publish_blog publish_share "
				+ "send_notification photo_upload status_update create_album " + "publish_comment publish_feed");
		mRennClient.setTokenType("bearer");

		// 初始化新浪微博
		AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// onActivityResult must forward results to this handler for Weibo SSO to finish.
		mSsoHandler = new SsoHandler(this, authInfo);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.btn_login:
			String account = mAccount.getText().toString().trim();
			// Both inputs are trimmed, so spaces around the password are dropped before the checks
			// and before sending.
			String password = mPassword.getText().toString().trim();
			// The account is checked first, so when both fields are empty only the account message
			// shows.
			if (TextUtils.isEmpty(account)) {
				Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(password)) {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			} else {
				login(account, password);
			}
			break;
		case R.id.tv_login_register:
			// Started for a result so that a completed registration can prefill the account field.
			startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_REGISTER);
			break;
		case R.id.tv_login_forget:
			startActivity(new Intent(this, GetBackPasswordActivity.class));
			break;
		case R.id.iv_login_sina:
			m3LoginType = "0";
			mSsoHandler.authorize(mWeiboAuthListener);
			break;
		case R.id.iv_login_qq:
			m3LoginType = "1";
			onQQLogin();
			break;
		case R.id.iv_login_renren:
			m3LoginType = "2";
			onRenrenLogin();
			break;
		default:
			break;
		}
	}

	private void login(String account, final String password) {
		RequestParams params = new RequestParams();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("UserName", account);
			jsonObj.put("UserPwd", password);
			jsonObj.put("AllInfo", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("json", jsonObj.toString());
		// Both the failure and the success callbacks dismiss this dialog.
		mProgress.show();
		HttpUtil.post(SIGNIN, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				mProgress.dismiss();
				Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				mProgress.dismiss();
				// Only ErrorCode "0" counts as success; a missing code reads as "" and shows the
				// server's ErrorString.
				if ("0".equals(response.optString("ErrorCode"))) {
					onLoginSuccess(response.optJSONObject("ResponseObject"), password);
				} else {
					Toast.makeText(LoginActivity.this, response.optString("ErrorString"), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 保存登录用户（UserTable 行），设置推送别名（用户 id）和标签（用户类型），再按启动方式离开。
	 */
	private void onLoginSuccess(JSONObject userRow, String password) {
		// The password is saved with the user; third-party logins pass an empty string.
		LoginUser.saveToLocal(getSharedPreferences("login", 0), LoginUser.fromJSON(userRow, password));
		JNTVApplication app = (JNTVApplication) getApplication();
		app.clearLoginUser();
		app.setPushAlias(app.getLoginUser().getUserId());
		app.setPushTag(userRow.optString(JNTV.IS_VIP));

		Intent data = new Intent();
		// The caller's index is passed back unchanged, or -1 when none was given.
		data.putExtra("index", getIntent().getIntExtra("index", -1));
		setResult(Activity.RESULT_OK, data);
		// The result is set on the gomain path too, and finish closes the login page either way.
		if (getIntent().getBooleanExtra("gomain", false)) {
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_REGISTER) {
			// After registering, the new username fills the account field and the password is
			// cleared.
			if (resultCode == Activity.RESULT_OK && data != null) {
				mAccount.setText(data.getStringExtra("username"));
				mPassword.setText("");
			}
		} else if (mSsoHandler != null) {
			/** 使用SSO授权必须添加如下代码 */
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Runs the third-party sign-in request; the parameters arrive as token, type and name, in the
	 * order mHandler passes them.
	 */
	private class ThirdLoginT extends AsyncT {

		public ThirdLoginT(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			return JNTV.thirdLogin((String) params[0], (String) params[1], (String) params[2]);
		}

		@Override
		public Object parseResultJSON(JSONObject response) {
			// Only ResponseObject is passed on, and onLoginSuccess uses it as the user row.
			return response.optJSONObject("ResponseObject");
		}

		@Override
		public void handleParsedResult(Object result) {
			onLoginSuccess((JSONObject) result, "");
		}

		@Override
		public String getErrorMessage() {
			return "登录失败";
		}

		@Override
		public void afterAll() {
		}
	}

	/*
	 * 新浪微博授权回调，授权成功后获取用户信息
	 */
	private WeiboAuthListener mWeiboAuthListener = new WeiboAuthListener() {
		@Override
		public void onWeiboException(WeiboException arg0) {
			arg0.printStackTrace();
		}

		@Override
		public void onComplete(Bundle bundle) {
			// Only a valid session goes on; otherwise the Weibo flow stops without any message.
			Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(bundle);
			if (accessToken != null && accessToken.isSessionValid()) {
				UsersAPI usersAPI = new UsersAPI(getApplicationContext(), "YOUR_WEIBO_APP_KEY", accessToken);
				// The uid string is parsed for UsersAPI and turned back into text as the token.
				long uid = Long.parseLong(accessToken.getUid());
				m3LoginTokenString = uid + "";
				usersAPI.show(uid, mSinaUserMsgListener);
				AccessTokenKeeper.writeAccessToken(getApplicationContext(), accessToken);
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(LoginActivity.this, R.string.login_cancel, Toast.LENGTH_SHORT).show();
		}
	};

	/*
	 * 获取新浪微博用户名
	 */
	private RequestListener mSinaUserMsgListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			// An empty response is ignored, so no login starts.
			if (!TextUtils.isEmpty(response)) {
				m3LoginUserName = User.parse(response).name;
				mHandler.sendEmptyMessage(0);
			}
		}

		@Override
		public void onWeiboException(WeiboException arg0) {
			arg0.printStackTrace();
		}
	};

	/*
	 * 调用QQ登录授权，QQ 以 openid 作为 token
	 */
	private void onQQLogin() {
		mTencent.login(this, "all", new IUiListener() {
			@Override
			public void onComplete(Object response) {
				JSONObject values = (JSONObject) response;
				// A null or empty response is reported as a failure and ends the QQ flow.
				if (values == null || values.length() == 0) {
					Toast.makeText(LoginActivity.this, R.string.login_fail, Toast.LENGTH_SHORT).show();
					return;
				}
				m3LoginTokenString = values.optString("openid");
				String token = values.optString("access_token");
				String expires = values.optString("expires_in");
				// The session is set only when all three values are present; getQQUserInfo is
				// still called but does nothing unless the session is valid.
				if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(m3LoginTokenString)) {
					mTencent.setAccessToken(token, expires);
					mTencent.setOpenId(m3LoginTokenString);
				}
				getQQUserInfo();
			}

			@Override
			public void onError(UiError e) {
				System.err.println("-----------------------e.error" + e.errorDetail);
			}

			@Override
			public void onCancel() {
				Toast.makeText(LoginActivity.this, R.string.login_cancel, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/*
	 * 获取QQ用户昵称
	 */
	private void getQQUserInfo() {
		if (mTencent.isSessionValid()) {
			new UserInfo(this, mTencent.getQQToken()).getUserInfo(new IUiListener() {
				@Override
				public void onComplete(Object response) {
					try {
						// getString throws when nickname is absent, so the message is never sent.
						m3LoginUserName = ((JSONObject) response).getString("nickname");
						mHandler.sendEmptyMessage(0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(UiError e) {
					System.err.println("---------------" + e.errorDetail);
				}

				@Override
				public void onCancel() {
				}
			});
		}
	}

	/*
	 * 调用人人登录授权，成功后取人人网用户的ID和用户名
	 */
	private void onRenrenLogin() {
		// The listener is set before every login, so each attempt reports to the current activity.
		mRennClient.setLoginListener(new RennClient.LoginListener() {
			@Override
			public void onLoginSuccess() {
				getRenRenUserInfo();
			}

			@Override
			public void onLoginCanceled() {
				Toast.makeText(LoginActivity.this, R.string.login_cancel, Toast.LENGTH_SHORT).show();
			}
		});
		mRennClient.login(this);
	}

	private void getRenRenUserInfo() {
		GetUserParam param = new GetUserParam();
		param.setUserId(mRennClient.getUid());
		try {
			mRennClient.getRennService().sendAsynRequest(param, new RennExecutor.CallBack() {
				@Override
				public void onSuccess(RennResponse response) {
					try {
						// The token is taken here, in the same callback that sends the message, so
						// it is ready when the handler runs.
						m3LoginTokenString = mRennClient.getUid() + "";
						m3LoginUserName = response.getResponseObject().getString("name");
						mHandler.sendEmptyMessage(0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailed(String errorCode, String errorMessage) {
					System.err.println("-------------------------" + errorMessage);
				}
			});
		} catch (RennException e) {
			e.printStackTrace();
		}
	}
}
