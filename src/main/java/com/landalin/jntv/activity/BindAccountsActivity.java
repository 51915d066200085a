/*
 * Shows the logged-in user's phone and third-party (WeiBo, QQ, RenRen) bindings in a four-row
 * list, and lets the user bind or unbind each one. Each time the activity resumes,
 * QueryMeBindInfoT loads the user's UserTable row into mUserInfoObj, and parseThirdBindMsg turns
 * it into the mBindName labels that BindAdapter draws. Tapping an unbound third-party row starts
 * that SDK's login. The login callback fills the m3 fields and posts to mHandler, which runs
 * Query3Bind to check that the token is not already stored before SaveBindInfoT writes it.
 * Unbinding writes empty values through SaveBindInfoT, which then patches mUserInfoObj and redraws
 * the list.
 */
package com.landalin.jntv.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.AccessTokenKeeper;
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

import droid.juning.li.tools.AppUtils;
import droid.juning.li.tools.activity.NoTitleActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindAccountsActivity extends NoTitleActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String KEY_SINA = "WeiBo";
	private static final String KEY_QQ = "QQ";
	private static final String KEY_RENREN = "RenRen";
	/**
	 * Order matters: index i here backs list row i+1, mBindName[i+1] and the bindType string "0",
	 * "1" or "2" passed to bindUnbindAccount and thirdAuthReq.
	 */
	private static final String[] KEY_ARRAY = { KEY_SINA, KEY_QQ, KEY_RENREN };
	private static final String ID = "ID";
	private static final String TOKEN = "Token";
	private String mUserId;
	private ListView mAllBindListView;
	/**
	 * Index 0 holds the bound phone number and indexes 1 to 3 hold the bound account names in
	 * KEY_ARRAY order; an empty string means the row is unbound, and BindAdapter and onItemClick
	 * both test for that.
	 */
	private String[] mBindName = {
			"", "", "", ""
	};
	private BindAdapter mBindAdapter;
	/**
	 * The latest UserTable row. It stays null until the first query succeeds, and while it is null
	 * bindUnbindAccount does nothing.
	 */
	private JSONObject mUserInfoObj;
	
	
	/**
	 * The token, avatar path and user name come from whichever login callback ran last; mHandler
	 * reads the token and name, along with m3LoginType, when it starts Query3Bind.
	 */
	private String m3LoginTokenString;
	private String m3ProfilePath;
	private String m3LoginUserName;
	private String m3LoginType="";
	/**
	 * Each login callback sends message 0 only after setting the token and name. The Handler is
	 * created with the activity, so Query3Bind is started on that thread rather than inside the
	 * SDK callback.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			//根据第三方登录得到的token，再判断是否绑定，如果没有就绑定
			new Query3Bind()
			.execute(m3LoginTokenString,
					m3LoginType,
					m3LoginUserName);
		}};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires a logged-in user; mUserId is the RowKey for every UserTable read and write
		// here.
		mUserId = ((JNTVApplication) getApplication()).getLoginUser().getUserId();
		setContentView(R.layout.activity_bind_accounts);
		findViewById(R.id.iv_back).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_num1_title)).setText(R.string.bind_third);
		AppUtils.setViewVisibility(findViewById(R.id.tv_broadcast), View.INVISIBLE);
		mAllBindListView = (ListView) findViewById(R.id.lv_bind);
		mBindAdapter = new BindAdapter();
		mAllBindListView.setAdapter(mBindAdapter);
		mAllBindListView.setOnItemClickListener(this);
		
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		
		// 初始化人人
		mRennClient = RennClient.getInstance(this);
		mRennClient.init("YOUR_RENREN_APP_ID", "YOUR_RENREN_API_KEY", "YOUR_RENREN_SECRET_KEY");
		mRennClient.setScope("read_user_blog read_user_photo read_user_status read_user_album " + "read_user_comment read_user_share publish_blog publish_share "
				+ "send_notification photo_upload status_update create_album " + "publish_comment publish_feed");
		mRennClient.setTokenType("bearer");
		
		// 初始化新浪微博
		AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// mSsoHandler must exist before onActivityResult, which forwards SSO results to it.
		mSsoHandler = new SsoHandler(BindAccountsActivity.this, authInfo);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		}
	}

	/**
	 * Maps an account key to its dialog label; an unknown key yields an empty string.
	 */
	private String getNameByKey(String key) {
		return KEY_SINA.equals(key)?"新浪微博账号":(KEY_QQ.equals(key)?"QQ账号":(KEY_RENREN.equals(key)?"人人网账号":""));
	}
	
	/**
	 * A stored token decides the action. For example, accountKey "QQ" reads column "QQToken"; if
	 * it is non-empty the user confirms an unbind, otherwise the QQ login starts.
	 */
	private void bindUnbindAccount(final String accountKey, final String bindType) {
		if (mUserInfoObj != null) {
			String token;
			// "WeiBoToken" is the same string that KEY_SINA plus TOKEN builds, so both branches
			// read the same column.
			if (bindType.equals("0")) {
				token = mUserInfoObj.optString("WeiBoToken");
			} else {
				token = mUserInfoObj.optString(new StringBuilder(accountKey).append(TOKEN).toString());
			}
			if (!TextUtils.isEmpty(token)) {
				AlertDialog.Builder b = new AlertDialog.Builder(BindAccountsActivity.this);
				b.setMessage("确认要解绑"+getNameByKey(accountKey)+"吗？");
				b.setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The five-argument form is userId, field1, value1, field2, value2; the
						// empty values make SaveBindInfoT clear both the ID and the Token columns.
						if (bindType.equals("0")) {
							// 保存
							new SaveBindInfoT(BindAccountsActivity.this).execute(
									mUserId,
									new StringBuilder(accountKey).append(ID).toString(),
									"",
									"WeiBoToken", "");
						} else {
							// 保存
							new SaveBindInfoT(BindAccountsActivity.this).execute(
									mUserId,
									new StringBuilder(accountKey).append(ID).toString(), 
									"",
									new StringBuilder(accountKey).append(TOKEN).toString(),
									"");
						}
					}
				});
				b.setNegativeButton("否", null);
				b.setCancelable(true);
				b.show();
			} else {
				// 发起第三方请求
				thirdAuthReq(bindType);
			}
		}
	}
	
	/**
	 * The login type is recorded right after the login request starts; only the later callback's
	 * message to mHandler reads it.
	 */
	private void thirdAuthReq(String bindType) {
		switch (bindType) {
		case "0":
			onSinaLogin();
			m3LoginType="0";
			break;
		case "1":
			onQQLogin();
			m3LoginType="1";
			break;
		case "2":
			onRenrenLogin();
			m3LoginType="2";
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the mUserInfoObj field rather than the argument; both callers pass that same object.
	 */
	public void parseThirdBindMsg(JSONObject jsonObject) {
		String phoneNumber = mUserInfoObj.optString("Phone");
		if (!TextUtils.isEmpty(phoneNumber)) {
			mBindName[0] = phoneNumber;
		} else {
			mBindName[0] = "";
		}
		// A row counts as bound only when both columns are non-empty. For example,
		// {"QQToken":"abc","QQID":"nick"} sets mBindName[2] to "nick", while a token with no ID
		// leaves it "".
		for (int i = 1; i < 4; i++) {
			String userToken = mUserInfoObj.optString(new StringBuilder(KEY_ARRAY[i - 1]).append(TOKEN).toString(), "");
			String userName = mUserInfoObj.optString(new StringBuilder(KEY_ARRAY[i - 1]).append(ID).toString(), "");
			if (!TextUtils.isEmpty(userToken) && !TextUtils.isEmpty(userName)) {
				mBindName[i] = userName;
			} else {
				mBindName[i] = "";
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The query runs on every resume, so returning from PhoneBindActivity or from an SDK login
		// screen reloads the row.
		new QueryMeBindInfoT(this).execute();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// Positions follow BindAdapter's fixed order: phone, then KEY_ARRAY.
		switch (position) {
		case 0:
			// With no phone bound, the tap opens PhoneBindActivity. Otherwise, after confirmation,
			// the three-argument save clears the "Phone" column.
			if ("".equals(mBindName[0])) {
				// 绑定手机号
				startActivity(new Intent(BindAccountsActivity.this, PhoneBindActivity.class));
			} else {
				AlertDialog.Builder b = new AlertDialog.Builder(BindAccountsActivity.this);
				b.setMessage("确认要解绑手机号吗？");
				b.setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 保存
						new SaveBindInfoT(BindAccountsActivity.this).execute(
								mUserId,
								"Phone",
								"");
					}
				});
				b.setNegativeButton("否", null);
				b.setCancelable(true);
				b.show();
			}
			break;
		case 1:
			bindUnbindAccount(KEY_SINA, "0");
			break;
		case 2:
			bindUnbindAccount(KEY_QQ, "1");
			break;
		case 3:
			bindUnbindAccount(KEY_RENREN, "2");
			break;
		}
	}

	/**
	 * Draws exactly four fixed rows; mBindIcon and mBindInfo must keep the same length and order
	 * as mBindName. getItem and getItemId are not used by this screen.
	 */
	private class BindAdapter extends BaseAdapter {
		private int[] mBindIcon = {
				R.drawable.bind_shouji, R.drawable.bind_weibo, R.drawable.bind_qq, R.drawable.bind_renren
		};
		private String[] mBindInfo = {
				"手机号", "新浪微博", "QQ", "人人网"
		};

		@Override
		public int getCount() {
			return mBindIcon.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				// Views are inflated once per recycled row, and their children are cached in a
				// ViewHolder stored as the tag.
				convertView = LayoutInflater.from(BindAccountsActivity.this).inflate(R.layout.listitem_bind, null);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				viewHolder.info = (TextView) convertView.findViewById(R.id.tv_info);
				viewHolder.goBind = (TextView) convertView.findViewById(R.id.tv_go_bind);
				viewHolder.divide = convertView.findViewById(R.id.view_divide);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.icon.setImageResource(mBindIcon[position]);
			// A bound row shows the label and name through bind_format and clears the prompt; an
			// unbound row shows the label with the bind suffix and the go_bind prompt.
			if (!"".equals(mBindName[position]) && !mBindName[position].equals("")) {
				viewHolder.info.setText(String.format(getString(R.string.bind_format), mBindInfo[position], mBindName[position]));
				viewHolder.goBind.setText("");
			} else {
				viewHolder.info.setText(new StringBuilder(mBindInfo[position]).append(getString(R.string.bind)).toString());
				viewHolder.goBind.setText(R.string.go_bind);
			}
			// Hides the divider under the last row only.
			if (position == mBindIcon.length - 1) {
				viewHolder.divide.setVisibility(View.GONE);
			} else {
				viewHolder.divide.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView info;
			TextView goBind;
			View divide;
		}
	}

	/**
	 * Fetches the user's row by primary key. parseResultJSON takes ResponseObject.UserTable and
	 * returns null when either part is missing, and handleParsedResult stores the row and redraws.
	 * afterAll closes the activity when isResultOK() reports false.
	 */
	private class QueryMeBindInfoT extends AsyncT {
		public QueryMeBindInfoT(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			return JNTV.queryByPrimarykey("UserTable", mUserId);
		}

		@Override
		public void handleParsedResult(Object result) {
			if (result != null && result instanceof JSONObject) {
				mUserInfoObj = (JSONObject) result;
				parseThirdBindMsg(mUserInfoObj);
				mBindAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public Object parseResultJSON(JSONObject response) {
			JSONObject resObj = response.optJSONObject("ResponseObject");
			return resObj!=null? resObj.optJSONObject("UserTable"):null;
		}

		@Override
		public String getErrorMessage() {
			return null;
		}

		@Override
		public void afterAll() {
			if (!isResultOK()) {
				finish();
			}
		}
	}

	/**
	 * Takes either three parameters (userId, field, value) or five (userId, field1, value1,
	 * field2, value2). It sends {"UserTable":{"RowKey":userId, field:value...}} through
	 * JNTV.insertOrUpdate and then mirrors the same change into mUserInfoObj.
	 */
	private class SaveBindInfoT extends AsyncT {
		private int paramsLength;
		private String _f1;
		private String _f2;
		private String _v1;
		private String _v2;
		public SaveBindInfoT(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			String userId = (String) params[0];
			JSONObject object = null;
			// Kept so that parseResultJSON knows whether a second field was sent.
			paramsLength = params.length;
			if (params.length == 3) {
				_f1 = (String) params[1];
				_v1 = (String) params[2];
			} else {
				_f1 = (String) params[1];
				_v1 = (String) params[2];
				_f2 = (String) params[3];
				_v2 = (String) params[4];
			}
			try {
				JSONObject usrObj = new JSONObject();
				JSONObject paramObj = new JSONObject();
				paramObj.put("RowKey", userId);
				if (paramsLength == 3) {
					paramObj.put(_f1, _v1);
				} else {
					paramObj.put(_f1, _v1);
					paramObj.put(_f2, _v2);
				}
				usrObj.put("UserTable", paramObj);
				object = JNTV.insertOrUpdate(usrObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		public void handleParsedResult(Object result) {
		}

		@Override
		public Object parseResultJSON(JSONObject response) {
			// The toast and the local update depend only on _v1: an empty first value counts as an
			// unbind, even though the five-argument unbind also sends an empty second value.
			Toast.makeText(BindAccountsActivity.this, !TextUtils.isEmpty(_v1)? "绑定成功 ":"解绑成功", Toast.LENGTH_SHORT).show();
			if (mUserInfoObj == null) {
				mUserInfoObj = new JSONObject();
			}
			// For example, an unbind of ("QQID","", "QQToken","") removes both keys, and
			// parseThirdBindMsg then resets mBindName[2] to "".
			if (TextUtils.isEmpty(_v1)) {
				// 解绑成功
				if (paramsLength==3) {
					mUserInfoObj.remove(_f1);
				} else {
					mUserInfoObj.remove(_f1);
					mUserInfoObj.remove(_f2);
				}
			} else {
				try {
					// 绑定成功
					if (paramsLength==3) {
						mUserInfoObj.put(_f1,_v1);
					} else {
						mUserInfoObj.put(_f1,_v1);
						mUserInfoObj.put(_f2,_v2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Recomputes the labels from the patched row, so the list updates without a new query.
			parseThirdBindMsg(mUserInfoObj);
			mBindAdapter.notifyDataSetChanged();
			return null;
		}

		@Override
		public String getErrorMessage() {
			return null;
		}

		@Override
		public void afterAll() {
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The Weibo SSO flow reports back through this activity result, and mWeiboAuthListener
		// fires only after this forwarding.
		super.onActivityResult(requestCode, resultCode, data);
		/** 使用SSO授权必须添加如下代码 */
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	
	/**
	 * Static because the static initOpenidAndToken writes to it; onCreate replaces it each time
	 * the activity is created.
	 */
	private static Tencent mTencent;
	private RennClient mRennClient;
	private UserInfo mQQUserInfo;
	private SsoHandler mSsoHandler;
	
	/*
	 * 调用新浪微博登录授权
	 */
	private void onSinaLogin() {
		mSsoHandler.authorize(mWeiboAuthListener);
	}
	
	/*
	 * 调用人人登录授权
	 */
	private void onRenrenLogin() {
		// Cancelling does nothing; success fetches the profile, and that fetch continues the bind.
		mRennClient.setLoginListener(new RennClient.LoginListener() {
			
			@Override
			public void onLoginSuccess() {
				Toast.makeText(BindAccountsActivity.this, R.string.login_success, Toast.LENGTH_SHORT).show();
				
				getRenRenUserInfo();
				
			}
			
			@Override
			public void onLoginCanceled() {
			}
		});
		mRennClient.login(this);
	}
	
	/*
	 * 调用QQ登录授权
	 */
	private void onQQLogin() {
		// The QQ openid becomes the token to be stored. The session is set before getQQUserInfo,
		// which needs a valid session.
		mTencent.login(BindAccountsActivity.this, "all", new BaseUiListener(){
			@Override
			protected void doComplete(JSONObject values) {
				m3LoginTokenString = values.optString("openid");
				initOpenidAndToken(values);
				getQQUserInfo();
			}
		});
	}
	
	/*
     * 获取QQ用户信息
     */
    private void getQQUserInfo() {
        // Without a valid session nothing is fetched, so no bind follows.
        if (mTencent != null && mTencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onError(UiError e) {
					System.err.println("---------------" + e.errorDetail);
                }
                @Override
                public void onComplete(final Object response) {
					// If either key is missing, getString throws, no message is sent and the bind
					// stops.
					JSONObject resultObject = (JSONObject) response;
					try {
						m3LoginUserName = resultObject.getString("nickname");
						System.out.println("------------------------"+m3LoginUserName);
						m3ProfilePath = resultObject.getString("figureurl_qq_2");
						System.out.println("------------------------"+m3ProfilePath);
						mHandler.sendEmptyMessage(0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
                }
                @Override
                public void onCancel() {
                    
                }
            };
            mQQUserInfo = new UserInfo(this, mTencent.getQQToken());
            mQQUserInfo.getUserInfo(listener);
        }
    }
	
	/**
	 * Filters out null or empty login responses with a failure toast; only a non-empty JSON object
	 * reaches doComplete, which subclasses override.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			if (null == response) {
				Toast.makeText(BindAccountsActivity.this, R.string.login_fail, Toast.LENGTH_SHORT).show();
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				Toast.makeText(BindAccountsActivity.this, R.string.login_fail, Toast.LENGTH_SHORT).show();
				return;
			}
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			System.err.println("-----------------------e.error" + e.errorDetail);
		}

		@Override
		public void onCancel() {
			Toast.makeText(BindAccountsActivity.this, R.string.login_cancel, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * All three keys must exist and be non-empty. A missing key throws, and the catch leaves
	 * mTencent unchanged.
	 */
	public static void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
			}
		} catch (Exception e) {
		}
	}
	
	/*
	 * 新浪微博授权回调，授权成功后获取用户信息
	 */
	WeiboAuthListener mWeiboAuthListener = new WeiboAuthListener() {
		@Override
		public void onWeiboException(WeiboException arg0) {
			arg0.printStackTrace();
		}
		
		@Override
		public void onComplete(Bundle bundle) {
			Toast.makeText(BindAccountsActivity.this, R.string.login_success, Toast.LENGTH_SHORT).show();
			System.out.println("------------------------"+m3LoginTokenString);
			
			// The numeric uid, turned back into a string, becomes the stored token, for example
			// uid 12345 becomes "12345". The token is also saved through AccessTokenKeeper, and
			// the profile request continues in mSinaUserMsgListener.
			Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(bundle);
			if (accessToken != null && accessToken.isSessionValid()) {
				UsersAPI usersAPI = new UsersAPI(getApplicationContext(), "YOUR_WEIBO_APP_KEY", accessToken);
				long uid = Long.parseLong(accessToken.getUid());
				m3LoginTokenString = uid+"";
				usersAPI.show(uid, mSinaUserMsgListener);
				AccessTokenKeeper.writeAccessToken(getApplicationContext(), accessToken);
			}
		}
		
		@Override
		public void onCancel() {
			Toast.makeText(BindAccountsActivity.this, R.string.login_cancel, Toast.LENGTH_SHORT).show();
		}
	};
	
	/*
	 * 获取新浪微博用户的头像和用户名
	 */
	private RequestListener mSinaUserMsgListener = new RequestListener() {

		@Override
		public void onComplete(String response) {
			// An empty response is ignored, so no bind is attempted.
			if (!TextUtils.isEmpty(response)) {
				User user = User.parse(response);
				m3ProfilePath=user.profile_image_url;
				System.out.println("------------------------"+m3ProfilePath);
				m3LoginUserName=user.name;
				System.out.println("------------------------"+m3LoginUserName);
				mHandler.sendEmptyMessage(0);
			}
		}

		@Override
		public void onWeiboException(WeiboException arg0) {
			arg0.printStackTrace();
		}
	};


	/*
	 * 获取人人网用户的ID，头像和用户名
	 */
	public void getRenRenUserInfo() {

		// 人人网Open API 调用（SDK 版本）
		GetUserParam param = new GetUserParam();
		// Requests the profile of the account that has just logged in.
		param.setUserId(mRennClient.getUid());

		try {

			mRennClient.getRennService().sendAsynRequest(param, new RennExecutor.CallBack() {
				@Override
				public void onSuccess(RennResponse response) {
					try {
						JSONObject resultObject = response.getResponseObject();
						// The RenRen uid is the token that is stored and checked.
						m3LoginTokenString=mRennClient.getUid()+"";
						System.out.println("------------------------"+m3LoginTokenString);
						m3LoginUserName = resultObject.getString("name");
						System.out.println("------------------------"+m3LoginUserName);
							JSONArray imgs = resultObject.getJSONArray("avatar");
							String iconPath = null;
							// Starts at the last entry and breaks after one pass, so it takes the
							// last avatar. With fewer than two entries the body never runs and the
							// path stays null.
							for (int i = imgs.length() - 1; i > 0; i--) {
								iconPath = ((JSONObject) imgs.get(i)).get("url").toString();
								break;
							}
							m3ProfilePath=iconPath;
							System.out.println("------------------------"+m3ProfilePath);
							mHandler.sendEmptyMessage(0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailed(String errorCode, String errorMessage) {
					System.err.println("-------------------------" + errorMessage.toString());
				}
			});
		} catch (RennException e) {
				
			e.printStackTrace();
		}
	}
	
	/**
	 * Checks whether any UserTable row already holds this token in the matching column. If none
	 * does, it saves the name and token for the current user; otherwise it shows info_unbind.
	 */
	class Query3Bind extends AsyncTask<Object, Void, Object> {
		String accountType = null;
		String tokenString = null;
		String userNameString = null;
		@Override
		protected Object doInBackground(Object... params) {
			// Parameters arrive in the order token, type, user name, as mHandler passes them.
			tokenString = params[0].toString();
			accountType = params[1].toString();
			userNameString = params[2].toString();
			String columnName = null;
			switch (accountType) {
			case "0":
				columnName = "WeiBoToken";
				break;
			case "1":
				columnName = "QQToken";
				break;
			case "2":
				columnName = "RenRenToken";
				break;
			default:
				break;
			}
			// For example, type "1" queries column "QQToken" for the QQ openid.
			return JNTV.queryCommon("UserTable", columnName, tokenString, columnName, "0", 0, 1);
		}

		@Override
		protected void onPostExecute(Object result) {
			if (result != null) {
				JSONObject response = (JSONObject) result;
				String errorCode = response.optString("ErrorCode");
				// Only a non-null result with ErrorCode "0" goes further; any other result does
				// nothing.
				if ("0".equals(errorCode)) {
					JSONObject jsonObject = response.optJSONObject("ResponseObject");
					JSONArray jsonArray = null;
					try {
						jsonArray = jsonObject.getJSONArray("UserTable");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					boolean isBinded;
					// A missing or empty UserTable array means the token is free.
					isBinded = (jsonArray != null && jsonArray.length()>0);
					if (!isBinded) {
						// 绑定未被使用
						// 保存其他信息
						String accountKey = null;
						// For example, type "2" becomes key "RenRen", so "RenRenID" gets the user
						// name and "RenRenToken" gets the uid string.
						switch (accountType) {
						case "0":
							accountKey = "WeiBo";
							break;
						case "1":
							accountKey = "QQ";
							break;
						case "2":
							accountKey = "RenRen";
							break;
						default:
							break;
						}
						// 执行绑定
						new SaveBindInfoT(BindAccountsActivity.this).execute(
								mUserId,
								new StringBuilder(String.valueOf(accountKey)).append(ID).toString(), 
								userNameString,
								new StringBuilder(String.valueOf(accountKey)).append(TOKEN).toString(),
								tokenString);
					} else {
						Toast.makeText(BindAccountsActivity.this, R.string.info_unbind, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
}
