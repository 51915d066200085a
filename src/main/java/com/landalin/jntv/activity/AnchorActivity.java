/*
 * Shows one user's profile page: a header with avatar and counts, a two-tab pager of intro and
 * dynamics, a follow toggle, private message, sharing and a "more" dialog. The user id comes from
 * the launching intent, and every request, child fragment and launched screen is keyed by it.
 * QueryAnchorTask fetches the UserTable row, fills the header views and keeps the row in
 * mJsonObject for the message and share actions. On each resume with a logged-in user, HasFocusT
 * sets mIsFocused. FocusT reads that flag to choose between follow and unfollow, then rewrites it
 * after a successful request.
 */
package com.landalin.jntv.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.fragment.Anchor_DynamicsFragment;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.LoginUtils;
import com.landalin.jntv.tool.ShareUtil;
import com.landalin.jntv.view.CircleImageView;
import com.viewpagerindicator.TabPageIndicator;

import droid.juning.li.tools.AppUtils;
import droid.juning.li.tools.activity.NoTitleFragmentActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

/**
 * 此页面：主页
 */
public class AnchorActivity extends NoTitleFragmentActivity implements View.OnClickListener
{
	private TextView mNickname;
	private CircleImageView mUserIcon;
	private TextView mSignature;
	
	private TextView mFocusTextView;
	private TextView mFansTextView;
	private TextView mAlbumTextView;
	private TextView mAudioTextView;
	private RadioButton mFocusRadio;
	
	private ViewPager mViewPager;
	private TabPageIndicator mTabIndicator;
	
	/**
	 * UserTable row for this user. It stays null until QueryAnchorTask parses it, and the message
	 * and share actions check for that.
	 */
	private JSONObject mJsonObject;
	private Dialog mMoreDialog;
	private String mUserId;
	private final int REQ_FOCUS = 0;
	/**
	 * Whether the logged-in user follows this user. HasFocusT and FocusT set it, and the rb_focus
	 * click reads it to pick the request type.
	 */
	private boolean mIsFocused = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		String userIdString = getIntent().getDataString();
		// With a data URI, the id is cut from it after the first 12 characters. Otherwise the
		// "userId" extra is read, and if that is also absent, mUserId is null for every request
		// below.
		if (userIdString != null)
		{
			//跳过数据地址的前缀，剩下的是用户id
			mUserId = userIdString.substring(12); 
		}else 
		{
			mUserId = getIntent().getStringExtra("userId");
		}
		
		// Fetches the profile row keyed by the user id; its parse step writes into the header
		// views found below.
		new QueryAnchorTask(this).execute("UserTable", mUserId);
		
		setTheme(R.style.StyledIndicators);
		
		setContentView(R.layout.activity_anchor);
		mUserIcon = (CircleImageView) findViewById(R.id.civ_user_icon);
		mNickname = (TextView) findViewById(R.id.tv_nickname);
		mSignature = (TextView) findViewById(R.id.tv_signature);
		
		mFocusTextView = (TextView) findViewById(R.id.tv_focus);   
		mFansTextView = (TextView) findViewById(R.id.tv_fans);
		mAlbumTextView = (TextView) findViewById(R.id.tv_album);
		mAudioTextView = (TextView) findViewById(R.id.tv_voice);
		
		mFocusRadio = (RadioButton) findViewById(R.id.rb_focus);
		mFocusRadio.setOnClickListener(this);
		
		findViewById(R.id.tv_private_msg).setOnClickListener(this);
		findViewById(R.id.tv_share).setOnClickListener(this);
		findViewById(R.id.tv_more).setOnClickListener(this);
		
		// Titles and fragments share keys 0 and 1. The pager's count comes from mPageTitles, so
		// every title key needs a fragment under the same key.
		mPageTitles.put(0, "简介");
		SimpleIntroFragment introFragment = new SimpleIntroFragment();
		
		// The intro page is given the table name and the row key to look up, here UserTable and
		// this user's id.
		Bundle bundle2 = new Bundle();
		bundle2.putCharSequence("objName", "UserTable");
		bundle2.putCharSequence("rowKey", mUserId);
		introFragment.setArguments(bundle2);
		mPages.put(0, introFragment);
		
		mPageTitles.put(1, "动态");
		
		Bundle bundle = new Bundle();
		bundle.putString("userId", mUserId);
		Anchor_DynamicsFragment f2 = new Anchor_DynamicsFragment();
		f2.setArguments(bundle);
		
		mPages.put(1, f2);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager()));
		
		mTabIndicator = (TabPageIndicator) findViewById(R.id.tabindicator);
		mTabIndicator.setViewPager(mViewPager);
		
		findViewById(R.id.ll_voice).setOnClickListener(this);
		findViewById(R.id.ll_album).setOnClickListener(this);
		findViewById(R.id.ll_focus).setOnClickListener(this);
		findViewById(R.id.ll_fans).setOnClickListener(this);
	}
	
	
	@Override
	protected void onResume()
	{
		//在onResume()中检测用户是否已经登录，然后检测当前用户是否已经关注此主播，然后决定是否显示已经关注的状态。
		super.onResume();
		// Without a logged-in user no check runs, and mIsFocused keeps its previous value.
		if (LoginUtils.isSomeoneLogin(this))
		{
			String meId = ((JNTVApplication) getApplication()).getLoginUser().getUserId();
			new HasFocusT(this).execute(meId, mUserId);
		}
	}
	
	private class MyFragmentPagerAdapter extends FragmentPagerAdapter
	{

		public MyFragmentPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int index)
		{
			// Returns the fragment built in onCreate; FragmentPagerAdapter calls this only when it
			// holds no fragment for that position yet.
			return mPages.get(index);
		}

		@Override
		public int getCount()
		{
			return mPageTitles.size();
		}
		
		@Override
		public CharSequence getPageTitle(int position)
		{
			return mPageTitles.get(position);
		}
		
	}

	private class QueryAnchorTask extends AsyncT {

		public QueryAnchorTask(Context context)
		{
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params)
		{
			
			return JNTV.queryByPrimarykey((String) params[0], (String) params[1]);
		}


		@Override
		public Object parseResultJSON(JSONObject jsonObject)
		{
			JSONObject response;
			try
			{
				// Both ResponseObject and UserTable must be present. If either is missing, the
				// exception is only logged, and the header and mJsonObject stay as they were.
				response = jsonObject.getJSONObject("ResponseObject").getJSONObject("UserTable");
				
				mJsonObject = response;
				
				ImageLoader mImageLoader = ImageLoader.getInstance();
				// The avatar URL is built by Dynamic.getPhotoUrl from Profile. Counts default to 0
				// and the name to empty text when a field is absent.
				mImageLoader.displayImage(Dynamic.getPhotoUrl(response.optString("Profile", "")), mUserIcon, DisplayOptions.photoOpts());
				mNickname.setText(response.optString("UserName", ""));
				mFocusTextView.setText(response.optInt("FollowingCount", 0) + "");
				mFansTextView.setText(response.optInt("FansCount", 0) + "");
				mAlbumTextView.setText(response.optInt("AlbumCount", 0) + "");
				mAudioTextView.setText(response.optInt("AudioCount", 0) + "");
				mSignature.setText(response.optString("UserLabel"));
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			
			// All the work happens above, so null is returned and handleParsedResult is left
			// empty.
			return null;
		}
		
		@Override
		public void handleParsedResult(Object result)
		{
			
		}

		@Override
		public String getErrorMessage()
		{
			return null;
		}

		@Override
		public void afterAll()
		{
			
			
		}
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = null;
		switch (v.getId())
		{
			case R.id.tv_more:
				initMoreDialog();    //初始化更多选项的dialog
				mMoreDialog.show();
				break;
			case R.id.ll_voice:     //声音
				intent = new Intent(this, VoiceActivity.class);
				intent.putExtra("userId", mUserId);
				startActivity(intent);
				break;
			case R.id.ll_album:    //专辑
				intent = new Intent(this, MyFragmentAlbumActivity.class);
				intent.putExtra("userId", mUserId);
				startActivity(intent);
				break;
			case R.id.ll_focus:    //关注
				intent = new Intent(this, FocusActivity.class);
				intent.putExtra("userId", mUserId);
				startActivity(intent);
				break;
			case R.id.ll_fans:     //粉丝
				intent = new Intent(this, FansActivity.class);
				intent.putExtra("userId", mUserId);
				startActivity(intent);
				break;
			case R.id.rb_focus:
				// Continues only when LoginUtils.loginToDo returns true. Following one's own
				// account is refused, and the button is unchecked.
				if (LoginUtils.loginToDo(this))
				{
					String meId = ((JNTVApplication) getApplication()).getLoginUser().getUserId();
					if (meId.equals(mUserId))
					{
						((RadioButton) v).setChecked(false);
						Toast.makeText(this, "暂不支持关注自己哦!", Toast.LENGTH_SHORT).show();
						mFocusRadio.setChecked(false);
						break;
					}
					// Sends "1" when already following and "0" otherwise. FocusT treats "0" as
					// follow, so with mIsFocused false the tap sends "0", and on success
					// mIsFocused becomes true.
					new FocusT(this).execute(meId, mUserId, mIsFocused ? "1" : "0");   //调用关注的异步类
					
				}
				break;
			case R.id.tv_private_msg:  //私信
				// Without a login, LoginActivity opens instead. With one, nothing happens until
				// the profile row has loaded.
				if (!LoginUtils.isSomeoneLogin(this))
				{
					AppUtils.startActivity(AnchorActivity.this, LoginActivity.class);
					break;
				}
				if (mJsonObject != null)   //不为空的时候，就进入相应的Activity
				{
					intent = new Intent(this, AnchorPrivateMsgActivity.class);
					intent.putExtra("id", mJsonObject.optString("RowKey"));
					intent.putExtra("name", mJsonObject.optString("UserName"));
					intent.putExtra("icon", mJsonObject.optString("Profile"));
				
					startActivity(intent);
				}
				break;
		
			case R.id.tv_share:  //分享
				String contentString = "这是“"+ mNickname.getText().toString() + "”的叮咚FM个人电台，很不错哦，推荐你关注! ";
				intent = new Intent(this, ShareListActivity.class);
				intent.putExtra("shareType", "typeNoPlay");
				
				// The current avatar drawable is converted to bytes and passed alongside the image
				// URL.
				byte[] bitmapByte = ShareUtil.bmpToByteArray(ShareUtil.drawableToBitmap(mUserIcon.getDrawable()), false);
				intent.putExtra("bitmapInByte", bitmapByte);
				
				// The image URL comes from Profile when the row is loaded and getPhotoUrl returns
				// non-null; otherwise a fixed image URL is used.
				if (mJsonObject != null)
				{
					String iconPathString = Dynamic.getPhotoUrl(mJsonObject.optString("Profile", ""));
					
					if(iconPathString != null)
					{
						intent.putExtra("imageUrl", iconPathString);
					}else 
					{
						intent.putExtra("imageUrl","http://g.hiphotos.baidu.com/image/pic/item/c2fdfc039245d688928e0339a0c27d1ed31b249a.jpg");
					}
				}else 
				{
					intent.putExtra("imageUrl","http://g.hiphotos.baidu.com/image/pic/item/c2fdfc039245d688928e0339a0c27d1ed31b249a.jpg");
				}
				
				intent.putExtra("title", mNickname.getText().toString());
				intent.putExtra("content", contentString);
				intent.putExtra("redirectUrl", "http://www.radio-site.example/");
				startActivity(intent);
				break;
		}
		
	}
	
	/**
	 * Builds a new dialog on every call, so each tap on tv_more inflates the layout again. Both
	 * buttons dismiss it.
	 */
	public void initMoreDialog()
	{
		mMoreDialog = new Dialog(this, R.style.Translucent_NoTitle);
		
		View view = getLayoutInflater().inflate(R.layout.layout_anchor_more, null);
		mMoreDialog.setContentView(view);

		mMoreDialog.setCancelable(true);
		mMoreDialog.setCanceledOnTouchOutside(true);
		View bt2 = view.findViewById(R.id.btn_activity);
		bt2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Opens FragmentContainer titled "活动" for this user's id, using the slide
				// animations from the photo module's resources.
				Intent intent = new Intent(AnchorActivity.this, FragmentContainer.class);
				intent.putExtra("title", "活动");
				intent.putExtra("userId", mUserId);
				startActivity(intent);
				overridePendingTransition(com.king.photo.R.anim.activity_translate_in, com.king.photo.R.anim.activity_translate_out);
				mMoreDialog.dismiss();
			}
		});
		
		View bt1 = view.findViewById(R.id.btn_cancel);
		bt1.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				mMoreDialog.dismiss();
			}
			
		});
	}
	
	/**
	 * Filled in onCreate before the pager adapter is set, since the adapter reads both arrays.
	 */
	private SparseArray<String> mPageTitles = new SparseArray<String>();
	private SparseArray<Fragment> mPages = new SparseArray<Fragment>();

	private class FocusT extends AsyncT
	{
		/**
		 * Set in doRequest from the third parameter; the later callbacks use them to word the
		 * toast and to update the follow state.
		 */
		private String mFocusType, mFocusAction;
		public FocusT(Context context)
		{
			super(context);
		}

		@Override
		protected void onPreExecute()
		{
			
		}

		@Override
		public JSONObject doRequest(Object... params)
		{
			mFocusType = (String) params[2];
			// Type "0" reads as following the user; any other value reads as unfollowing.
			mFocusAction = "0".equals(mFocusType) ? "关注用户" : "取消关注";
			return JNTV.followUser((String) params[0], (String) params[1], mFocusType);
		}

		@Override
		public Object parseResultJSON(JSONObject jsonObject)
		{
			return null;
		}
		
		@Override
		public void handleParsedResult(Object result)
		{
			Toast.makeText(AnchorActivity.this, mFocusAction + "成功", Toast.LENGTH_SHORT).show();
			// After success, the new state is the one just requested: follow gives true and
			// unfollow gives false. The radio button is then synced to it.
			mIsFocused = "0".equals(mFocusType);
			mFocusRadio.setChecked(mIsFocused);
		}
		@Override
		public String getErrorMessage()
		{
			return mFocusAction + "失败";
		}

		@Override
		public void afterAll()
		{
			
		}
	}
	
	private class HasFocusT extends AsyncT
	{

		public HasFocusT(Context context)
		{
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params)
		{
			String me = (String) params[0];
			String anchor = (String) params[1];
			// The filter pairs FanID with the logged-in user's id and UserID with this user's id,
			// each with operation "1", joined under "and". A failing put is only logged.
			JSONObject p1 = new JSONObject();
			try
			{
				p1.put("column", "FanID");
				p1.put("value", me);
				p1.put("operation", "1");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			JSONObject p2 = new JSONObject();
			try
			{
				p2.put("column", "UserID");
				p2.put("value", anchor);
				p2.put("operation", "1");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			JSONArray c = new JSONArray();
			c.put(p1);
			c.put(p2);
			JSONObject cObj = new JSONObject();
			try
			{
				cObj.put("and", c);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			
			// Queries D_UserFans with range arguments 0 and 1; handleParsedResult only checks
			// whether any row came back.
			return JNTV.queryCommonComplex("D_UserFans", cObj.toString(), "", "", 0, 1); 
		}

		@Override
		public void handleParsedResult(Object result)
		{
			if (result != null && result instanceof JSONArray)
			{
				// Any returned row means the logged-in user follows this user. A null or non-array
				// result counts as not following.
				mIsFocused = ((JSONArray) result).length() > 0;
			}else
			{
				mIsFocused = false;
			}
		}

		@Override
		public Object parseResultJSON(JSONObject jObject)
		{
			JSONObject resObj = jObject.optJSONObject("ResponseObject");
			return resObj != null ? resObj.optJSONArray("D_UserFans") :null;
		}

		@Override
		public String getErrorMessage()
		{
			return null;
		}

		@Override
		public void afterAll()
		{
			// The radio button is set from mIsFocused here whether or not the query returned a
			// result.
			mFocusRadio.setChecked(mIsFocused);
		}
		
	}
}
