/*
 * Shows a fixed list of share targets and, when one is tapped, packs the title, content, image and
 * redirect link from the launching Intent into the matching request: WeChat chat or timeline, QQ
 * Zone, QQ friend, Sina Weibo, Renren, or an SMS draft. onCreate reads every share value from the
 * Intent extras into fields once, and onItemClick maps the list position to a share method, so the
 * adapter's row order and the switch cases must stay aligned. QQ shares close the activity at
 * once. Weibo and Renren set SHARE_TYPE, so the next onResume, when their client returns here,
 * finishes it.
 */
package com.landalin.jntv.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.tool.AccessTokenKeeper;
import com.landalin.jntv.tool.ShareConstant;
import com.landalin.jntv.tool.ShareUtil;
import com.landalin.jntv.view.AudioServiceViewAgency;
import com.renn.sharecomponent.MessageTarget;
import com.renn.sharecomponent.RennShareComponent;
import com.renn.sharecomponent.ShareMessageError;
import com.renn.sharecomponent.message.RennImgTextMessage;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class ShareListActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Picks between the audio and the plain QQ friend share; only "typePlay" and "typeNoPlay" lead
	 * to a share, and any other value makes that row do nothing.
	 */
	private String SHARE_BIG_TYPE;

	private MyAdapter mAdapter;
	private ListView mShareListView;
	private String SHARE_TITLE; // 标题
	private String SHARE_CONTENT;// 内容

	// for music
	private String SHARE_MUSIC_URL;// 音频url
	private String SHARE_MUSIC_AUTHOR;// 音频作者
	private String SHARE_MUSIC_TITLE;// 音频标题

	/**
	 * Set from the "bitmapInByte" extra, or from the app icon when that extra is missing or empty;
	 * the WeChat, Weibo and Renren shares use this bitmap, while the QQ shares use
	 * SHARE_BITMAP_PATH instead.
	 */
	private Bitmap SHARE_BITMAP;// 直播/节目图标
	private String SHARE_BITMAP_PATH;// 分享图片地址

	// for link
	private String SHARE_REDIRECT_URL;// 跳转的地址，例如直播间/节目页面

	/**
	 * Binds mLivePlayingState to the audio playback state on every onResume.
	 */
	private AudioServiceViewAgency mAgency;
	private ImageView mLivePlayingState;

	/** 微信缩略图的宽高 */
	private final int WX_THUMB_SIZE = 60;

	/**
	 * 分享类型，0表示微信分享，1表示微信朋友圈分享，2表示QQ空间分享，3表示QQ好友分享，
	 * 4表示SinaWeibo分享，5表示人人网分享,6表示手机短信分享，.........
	 */
	private int SHARE_TYPE = -1;

	/**
	 * Receives the result of any authorization started by init2WeiboData; on completion it parses
	 * the bundle into a token and stores it through AccessTokenKeeper, so later Weibo shares read
	 * it back and send it along.
	 */
	WeiboAuthListener mWeiboAuthListener = new WeiboAuthListener() {

		@Override
		public void onWeiboException(WeiboException e) {
			e.printStackTrace();
		}

		@Override
		public void onComplete(Bundle values) {
			Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(values);
			AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
			Toast.makeText(getApplicationContext(), "onAuthorizeComplete token = " + newToken.getToken(), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
		}
	};

	/**
	 * Shared by all three QQ share methods; each outcome shows one short toast from string
	 * resources.
	 */
	IUiListener simpleIUiListener = new IUiListener() {
		@Override
		public void onCancel() {
			Toast.makeText(ShareListActivity.this, R.string.share_cancel, Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onError(UiError uiError) {
			System.err.println("---------------error-message" + uiError);
			Toast.makeText(ShareListActivity.this, R.string.share_fail, Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onComplete(Object response) {
			Toast.makeText(ShareListActivity.this, R.string.share_success, Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_share);
		mAgency = new AudioServiceViewAgency();

		mShareListView = (ListView) findViewById(R.id.lv);
		mAdapter = new MyAdapter();
		mShareListView.setAdapter(mAdapter);
		mShareListView.setOnItemClickListener(this);

		((TextView) findViewById(R.id.tv_num1_title)).setText(R.string.share);
		findViewById(R.id.iv_back).setOnClickListener(this);
		mLivePlayingState = (ImageView) findViewById(R.id.tv_broadcast);

		// getExtras() is dereferenced here, so the launching Intent must carry extras or onCreate
		// throws.
		SHARE_BIG_TYPE = getIntent().getExtras().getString("shareType");

		// 分享所需图片
		byte[] bitmapByte = getIntent().getExtras().getByteArray("bitmapInByte");
		// A null or zero-length array falls back to the app icon drawable, so an Intent without
		// image bytes still yields a bitmap for the WeChat thumbnail.
		if (null != bitmapByte && bitmapByte.length != 0) {
			SHARE_BITMAP = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length);
		} else {
			SHARE_BITMAP = ShareUtil.drawableToBitmap(getResources().getDrawable(R.drawable.ic_dingdong));
		}
		// QQ shares send this image location as a string rather than bitmap bytes.
		SHARE_BITMAP_PATH = getIntent().getStringExtra("imageUrl");
		// 分享所需标题
		SHARE_TITLE = getIntent().getStringExtra("title");
		// 分享所需内容
		SHARE_CONTENT = getIntent().getStringExtra("content");
		// 分享所需跳转url
		SHARE_REDIRECT_URL = getIntent().getStringExtra("redirectUrl");

		// 分享所需跳转音频url
		SHARE_MUSIC_URL = getIntent().getStringExtra("musicUrl");
		// 分享所需音频作者
		SHARE_MUSIC_AUTHOR = getIntent().getStringExtra("musicAuthor");
		// 分享所需音频标题
		SHARE_MUSIC_TITLE = getIntent().getStringExtra("musicTitle");
	}

	/**
	 * Supplies one row per entry of ShareConstant.SHARE_TYPE_ARRAY; mIcons is indexed by the same
	 * position, so that array may hold at most seven entries, and both must follow the order that
	 * onItemClick switches on.
	 */
	private class MyAdapter extends BaseAdapter {

		String[] mTitles = ShareConstant.SHARE_TYPE_ARRAY;
		private int[] mIcons = { R.drawable.ic_weixin, R.drawable.ic_pengyouquan, R.drawable.ic_qqkongjian,
				R.drawable.ic_qqhaoyou, R.drawable.ic_xlweibo, R.drawable.ic_renrenwang, R.drawable.ic_duanxin };

		@Override
		public int getCount() {
			return mTitles.length;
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
		public View getView(int position, View convertView, ViewGroup container) {
			ViewHolder holder = null;
			// A row is inflated only when the list offers no recycled view; its child views are
			// kept in a ViewHolder tag so recycled rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ShareListActivity.this).inflate(R.layout.listitem_share, null);
				// 通过findviewbyid初始化这些组件
				holder.iconImageView = ((ImageView) convertView.findViewById(R.id.iv_image));
				holder.title = ((TextView) convertView.findViewById(R.id.tv_title));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();// 获取vh设置的标志，在这里进行重新获取，就是为了重新利用控件
			}
			// The position indexes both arrays; for example, position 4 gives ic_xlweibo and the
			// fifth title.
			holder.iconImageView.setImageResource(mIcons[position]);
			holder.title.setText(mTitles[position]);
			return convertView;
		}

		private class ViewHolder {
			ImageView iconImageView;
			TextView title;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// For example, tapping the fifth row gives position 4, which runs the Weibo share.
		switch (position) {
		case 0:// 微信好友分享
			share2WX(0, SHARE_BITMAP, SHARE_TITLE, SHARE_CONTENT, SHARE_REDIRECT_URL);
			break;
		case 1:// 微信朋友圈分享
			share2WX(1, SHARE_BITMAP, SHARE_TITLE, SHARE_CONTENT, SHARE_REDIRECT_URL);
			break;
		case 2:// QQ空间分享
			share2QZone(SHARE_BITMAP_PATH, SHARE_TITLE, SHARE_CONTENT, SHARE_REDIRECT_URL);
			break;
		case 3:// QQ好友分享
			// equals is called on SHARE_BIG_TYPE, so this row needs the "shareType" extra to be
			// present.
			if (SHARE_BIG_TYPE.equals("typePlay")) {
				share2QQPlay(SHARE_BITMAP_PATH, SHARE_TITLE, SHARE_CONTENT, SHARE_REDIRECT_URL, SHARE_MUSIC_URL);
			} else if (SHARE_BIG_TYPE.equals("typeNoPlay")) {
				share2QQNoPlay(SHARE_BITMAP_PATH, SHARE_TITLE, SHARE_CONTENT, SHARE_REDIRECT_URL);
			}
			break;
		case 4:// 新浪微博分享
			share2SinaWeiboNoPlay(SHARE_BITMAP, SHARE_CONTENT, SHARE_REDIRECT_URL);
			// Set after the call so that onResume, on return from the Weibo client, finishes this
			// activity.
			SHARE_TYPE = 4;
			break;
		case 5:// 人人网分享
			share2Renren(1, SHARE_BITMAP, SHARE_TITLE, SHARE_CONTENT, SHARE_REDIRECT_URL);
			// Lets onResume close the screen on return; the Renren listener shows its success and
			// cancel toasts only while SHARE_TYPE is still -1.
			SHARE_TYPE = 5;
			break;
		case 6:// 短信分享
			share2ShortMessage(SHARE_CONTENT, SHARE_REDIRECT_URL);
			break;

		default:
			break;
		}
	}

	private void share2ShortMessage(String content, String redirectUrl) {
		// The bare "smsto:" URI opens the messaging app with no recipient, and "sms_body" prefills
		// the content, a space, the redirect URL and a fixed attribution suffix.
		Uri smsToUri = Uri.parse("smsto:");
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
		sendIntent.putExtra("sms_body", content + String.format(" %s (分享自叮咚FM @叮咚FM)", redirectUrl));
		startActivity(sendIntent);
	}

	/**
	 * shareType 0 targets a Renren talk and 1 the Renren feed, while any other value leaves the
	 * target null; onItemClick always passes 1.
	 */
	private void share2Renren(int shareType, Bitmap bitmap, String title, String content, String redirectUrl) {
		MessageTarget mRenrenShareType = null;
		if (shareType == 0) {
			mRenrenShareType = MessageTarget.TO_TALK;
		} else if (shareType == 1) {
			mRenrenShareType = MessageTarget.TO_RENREN;
		}
		RennImgTextMessage message = new RennImgTextMessage();
		message.setThumbData(bitmap);
		message.setUrl(redirectUrl);
		message.setDescription(content);
		message.setTitle(title);
		// 初始化组件
		RennShareComponent shareComponent = RennShareComponent.getInstance(this);
		shareComponent.init("YOUR_RENREN_APP_ID", "YOUR_RENREN_API_KEY", "YOUR_RENREN_SECRET_KEY");
		shareComponent.setSendMessageListener(new RennShareComponent.SendMessageListener() {
			@Override
			public void onSendMessageSuccess(String messageKey, Bundle bundle) {
				if (SHARE_TYPE == -1)
					Toast.makeText(ShareListActivity.this, R.string.share_success, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSendMessageFailed(String messageKey, ShareMessageError error) {
				// Every failure is reported as a missing or outdated Renren client, whatever the
				// error says.
				System.err.println(error.getMessage());
				Toast.makeText(getApplicationContext(), "人人客户端不存在或现有版本不支持，请下载最新的人人客户端!!", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSendMessageCanceled(String messageKey) {
				if (SHARE_TYPE == -1)
					Toast.makeText(ShareListActivity.this, R.string.share_cancel, Toast.LENGTH_SHORT).show();
			}

		});
		shareComponent.sendMessage(message, mRenrenShareType);

	}

	/**
	 * Shares through the installed Weibo client; when it is absent, a toast is shown and the
	 * activity closes.
	 */
	private void share2SinaWeiboNoPlay(Bitmap bitmap, String content, String redirectUrl) {
		IWeiboShareAPI mWeiboAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		boolean isAppInstalled = mWeiboAPI.isWeiboAppInstalled();
		if (isAppInstalled) {
			mWeiboAPI.registerApp();

			int supportApi = mWeiboAPI.getWeiboAppSupportAPI();
			// Clients reporting a support level above 10351 get a multi-message with text and
			// image; others get a text-only message that holds just the content, without the
			// redirect URL.
			if (supportApi > 10351) {
				WeiboMultiMessage weiboMessage = new WeiboMultiMessage();// 初始化微博的分享消息

				TextObject textObject = new TextObject();
				// Appends a space, the redirect URL and the same attribution suffix as the SMS
				// share.
				textObject.text = content + String.format(" %s (分享自叮咚FM @叮咚FM)", redirectUrl);
				weiboMessage.textObject = textObject;

				ImageObject imageObject = new ImageObject();
				imageObject.setImageObject(bitmap);
				imageObject.actionUrl = redirectUrl;
				weiboMessage.imageObject = imageObject;

				init2WeiboData(mWeiboAPI, weiboMessage);

			} else {
				WeiboMessage weiboMessage = new WeiboMessage();
				TextObject textObject = new TextObject();
				textObject.text = content;
				weiboMessage.mediaObject = textObject;

				SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
				// The current time in milliseconds serves as the transaction id.
				request.transaction = String.valueOf(System.currentTimeMillis());
				request.message = weiboMessage;
				// 发送请求消息到微博，唤起微博分享界面
				mWeiboAPI.sendRequest(this, request);
			}
		} else {
			Toast.makeText(this, "请安装Sina微博客户端!", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Sends the multi-message with auth info so the SDK can authorize, passing the stored token,
	 * or "" when none is stored; mWeiboAuthListener receives any new token.
	 */
	private void init2WeiboData(IWeiboShareAPI mWeiboAPI, WeiboMultiMessage weiboMessage) {

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,"
						+ "statuses_to_me_read,follow_app_official_microblog," + "invitation_write");

		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
		String token = "";
		if (accessToken != null) {
			token = accessToken.getToken();
		}
		mWeiboAPI.sendRequest(this, request, authInfo, token, mWeiboAuthListener);
	}

	/*
	 * QQ空间图文链接分享
	 */
	private void share2QZone(String imagePath, String title, String content, String redirectUrl) {
		// Type 1 is the image-and-text link share; Qzone takes its images as a list, so the single
		// path is wrapped in an ArrayList.
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", content);
		params.putString("targetUrl", redirectUrl);
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(imagePath);
		params.putStringArrayList("imageUrl", imageUrls);
		Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		mTencent.shareToQzone(this, params, simpleIUiListener);
		// finish() runs as soon as the share call returns, not when simpleIUiListener reports a
		// result.
		finish();
	}

	/*
	 * QQ好友音频分享
	 */
	private void share2QQPlay(String imagePath, String title, String content, String redirectUrl, String musicUrl) {
		final Bundle params = new Bundle();
		// Type 2 with "audio_url" makes this the audio share, unlike share2QQNoPlay, which sends
		// type 1 and no audio URL.
		params.putInt("req_type", 2);
		params.putString("title", title);
		params.putString("summary", content);
		params.putString("targetUrl", redirectUrl);
		params.putString("imageUrl", imagePath);
		params.putString("audio_url", musicUrl);
		Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		mTencent.shareToQQ(this, params, simpleIUiListener);
		finish();
	}

	/*
	 * QQ好友图文分享
	 */
	private void share2QQNoPlay(String imagePath, String title, String content, String redirectUrl) {
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", content);
		params.putString("targetUrl", redirectUrl);
		params.putString("imageUrl", imagePath);
		Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		mTencent.shareToQQ(this, params, simpleIUiListener);
		finish();
	}

	/**
	 * Sends a webpage message with a thumbnail to WeChat; shareType 0 targets a chat and 1 the
	 * timeline. Without the client, only a toast is shown.
	 */
	public void share2WX(int shareType, Bitmap bitmap, String title, String content, String redirectUrl) {
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		boolean isWXInstalled = api.isWXAppInstalled();
		if (!isWXInstalled) {
			Toast.makeText(this, "请安装微信客户端！！", Toast.LENGTH_SHORT).show();
		} else {
			// 将该app注册到微信
			api.registerApp("YOUR_WX_APP_ID");

			// Scales the bitmap to a 60 by 60 thumbnail and turns it into bytes before the version
			// check, so this work runs even when nothing is sent.
			Bitmap thumbBmp = ShareUtil.matrixCompressBitmap(bitmap, WX_THUMB_SIZE, WX_THUMB_SIZE);
			byte[] thumbData = ShareUtil.bmpToByteArray(thumbBmp, false);

			// Only timeline shares check the client's support level; below that constant the user
			// sees a version-too-old toast and nothing is sent.
			if (shareType == 1 && api.getWXAppSupportAPI() < 0x21020001) {
				Toast.makeText(this, "对不起，您的微信版本太低，无法进行朋友圈分享！", Toast.LENGTH_SHORT).show();
			} else {
				WXMediaMessage msg = new WXMediaMessage();
				WXWebpageObject webpage = new WXWebpageObject();
				msg.thumbData = thumbData;
				msg.title = title;
				msg.description = content;
				webpage.webpageUrl = redirectUrl;
				msg.mediaObject = webpage;

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				// Any shareType other than 0 or 1 leaves scene at its default value.
				if (shareType == 0) {
					req.scene = SendMessageToWX.Req.WXSceneSession; // 微信好友
				} else if (shareType == 1) {
					req.scene = SendMessageToWX.Req.WXSceneTimeline; // 微信朋友圈
				}
				api.sendReq(req);
			}
		}
	}

	/**
	 * Prefixes the type to the current time in milliseconds; "webpage" at 1000 gives
	 * "webpage1000", and a null type gives "1000".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
				+ String.valueOf(System.currentTimeMillis());
	}

	protected void onResume() {
		super.onResume();
		// SHARE_TYPE is still -1 on the first resume; it becomes 4 or 5 only after a Weibo or
		// Renren share, so a resume after leaving for that client closes this screen.
		if (SHARE_TYPE == 4 || SHARE_TYPE == 5) {
			finish();
		}
		// 音频播放状态图标的绑定
		mAgency.bind(mLivePlayingState);
	}

	@Override
	public void onClick(View v) {
		// Only the back arrow is registered with this listener, in onCreate.
		switch (v.getId()) {
		case R.id.iv_back: // 返回键
			onBackPressed();
			break;
		default:
			break;
		}

	}
}
