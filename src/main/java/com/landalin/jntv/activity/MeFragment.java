/*
 * Shows the logged-in user's profile: avatar, nickname, signature, four counters, and a fixed menu
 * list that opens other screens. Each resume runs QueryUserTask for the user's record; its parse
 * step stores the JSON in mUserObject and fills the header. For a new avatar, a gallery or camera
 * image is downsampled into DEST_IMG_PATH and sent to a crop screen. The crop result is uploaded
 * with FileUploadTask, and the returned GUID is written to the user record by UpdateUserMessage.
 * That task then updates mLoginUser, saves it to preferences and refreshes the header.
 */
package com.landalin.jntv.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.task.FileInfo;
import com.landalin.jntv.task.FileUploadTask;
import com.landalin.jntv.task.GUID;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.ViewUtil;
import com.landalin.jntv.view.CircleImageView;

import droid.juning.li.tools.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

/**
 * 我的界面
 *
 */

public class MeFragment extends Fragment implements OnClickListener, OnItemClickListener {
	/**
	 * Request codes used to tell apart the results arriving in onActivityResult.
	 */
	static final int IMAGE_MEDIA = 1;
	static final int IMAGE_CROP = 2;
	static final int IMAGE_CAPTURE = 3;
	/**
	 * A single scratch file shared by the gallery, camera, crop and upload steps. Each new pick
	 * overwrites it.
	 */
	static final String DEST_IMG_PATH = Environment.getExternalStorageDirectory().toString() + File.separator + "dingdong.png";

	private CircleImageView mUserIcon;
	private TextView mUserNickname;
	private TextView mUserTextSignature;
	private TextView mAudioNum;
	private TextView mAlbumNum;
	private TextView mFocusNum;
	private TextView mFansNum;
	private ListView mListView;
	private ImageLoader mImageLoader;
	private MenuAdapter mAdapter;
	private FileInfo mFileInfo;
	private LoginUser mLoginUser;
	private JSONObject mUserObject;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflating with a null parent means the layout params of the layout's root element are
		// not applied.
		View rootView = inflater.inflate(R.layout.fragment_me, null);
		mListView = (ListView) rootView.findViewById(R.id.expandable_lv);
		mListView.setOnItemClickListener(this);
		rootView.findViewById(R.id.iv_edit).setOnClickListener(this);
		rootView.findViewById(R.id.iv_setting).setOnClickListener(this);
		mUserIcon = (CircleImageView) rootView.findViewById(R.id.civ_user_icon);
		mUserIcon.setOnClickListener(this);
		mUserNickname = (TextView) rootView.findViewById(R.id.tv_nickname);
		mUserTextSignature = (TextView) rootView.findViewById(R.id.tv_signature);
		rootView.findViewById(R.id.iv_sound_signature).setOnClickListener(this);
		rootView.findViewById(R.id.ll_voice).setOnClickListener(this);
		mAudioNum = (TextView) rootView.findViewById(R.id.tv_voice);
		rootView.findViewById(R.id.ll_album).setOnClickListener(this);
		mAlbumNum = (TextView) rootView.findViewById(R.id.tv_album);
		rootView.findViewById(R.id.ll_focus).setOnClickListener(this);
		mFocusNum = (TextView) rootView.findViewById(R.id.tv_focus);
		rootView.findViewById(R.id.ll_fans).setOnClickListener(this);
		mFansNum = (TextView) rootView.findViewById(R.id.tv_fans);

		mImageLoader = ImageLoader.getInstance();

		mAdapter = new MenuAdapter();
		// The menu is built once per view creation. The adapter reports 0 rows until setMenu runs.
		mAdapter.setMenu(prepareMenus());
		mListView.setAdapter(mAdapter);

		return rootView;
	}

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume lets counters or profile changes made on other screens appear
        // when the user returns.
        reloadUserInfo();
    }

    private void reloadUserInfo() {
		// The login user is re-read from the application each time, so a different login is picked
		// up on the next resume.
		mLoginUser = ((JNTVApplication) getActivity().getApplication()).getLoginUser();
		if(!"".equals(mLoginUser.getUserId()) && !mLoginUser.getUserId().equals("")){
			// Arguments are the table name and the primary key, in the order
			// QueryUserTask.doRequest reads them.
			new QueryUserTask(getActivity()).execute("UserTable", mLoginUser.getUserId());
		}
	}

	/**
	 * Requires mUserObject to be set; it is called after a query or an avatar update. The stored
	 * Profile value goes through Dynamic.getPhotoUrl to get the image URL, and missing counters
	 * display as 0.
	 */
	private void updateShowMsg() {
		mImageLoader.displayImage(Dynamic.getPhotoUrl(mUserObject.optString("Profile", "")),
				mUserIcon, DisplayOptions.photoOpts());
		mUserNickname.setText(mLoginUser.getUserName());
		mUserTextSignature.setText(mUserObject.optString("UserLabel"));
		mFocusNum.setText(mUserObject.optInt("FollowingCount", 0) + "");
		mFansNum.setText(mUserObject.optInt("FansCount", 0) + "");
		mAlbumNum.setText(mUserObject.optInt("AlbumCount", 0) + "");
		mAudioNum.setText(mUserObject.optInt("AudioCount", 0) + "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.civ_user_icon:
				Dialog dialog = ViewUtil.choseImageDialogInFragment(getActivity(), this);
				dialog.show();
				break;
			case R.id.ll_voice:
				Intent intent = new Intent(getActivity(), VoiceActivity.class);
				// The user id is read from the application at click time rather than from
				// mLoginUser.
				intent.putExtra("userId", ((JNTVApplication)getActivity().getApplication()).getLoginUser().getUserId());
				startActivity(intent);
				break;
			case R.id.ll_album:
				Intent intent2 = new Intent(getActivity(), MyFragmentAlbumActivity.class);
				intent2.putExtra("userId", ((JNTVApplication)getActivity().getApplication()).getLoginUser().getUserId());
				startActivity(intent2);
				break;
			case R.id.ll_focus:
				startActivity(new Intent(getActivity(), FocusActivity.class));
				break;
			case R.id.ll_fans:
				startActivity(new Intent(getActivity(), FansActivity.class));
				break;
			case R.id.iv_edit:
				startActivity(new Intent(getActivity(), PrivateMessageActivity.class));
				break;
			case R.id.iv_setting:
				startActivity(new Intent(getActivity(), SettingActivity.class));
				break;
			case R.id.iv_sound_signature:
				startActivity(new Intent(getActivity(), VoiceRecordActivity.class));
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Item item = mAdapter.getItem(position);
		// Row 0 is the first menu entry, which maps to FragmentContainer. It is the only row
		// started with extras: a fixed title string and the user id.
		if (position == 0) {
			Intent intent = new Intent(getActivity(), item.activity);
			intent.putExtra("title", "活动");
			intent.putExtra("userId",mLoginUser.getUserId());
			startActivity(intent);
			return;
		}

		// The remaining rows are started without extras through AppUtils.
		if (item.activity != null) {
			AppUtils.startActivity(getActivity(), item.activity);
		}
	}

	/**
	 * 列表显示的菜单项
	 */
	private List<Item> prepareMenus() {
		// titles, icons and activities are parallel arrays: index i of each describes one row, and
		// the loop runs over titles.length. A shorter icons or activities array would throw, so
		// all three must keep the same length and order.
		int[] titles = { R.string.activity, R.string.topic,
				R.string.private_msg, R.string.comment, R.string.at_me,
				R.string.good, R.string.play_record, R.string.download,
				R.string.bind_accounts};
		int[] icons = { R.drawable.me_activity, R.drawable.me_topic,
				R.drawable.me_private_msg, R.drawable.me_comment,
				R.drawable.me_at_me, R.drawable.me_good,
				R.drawable.me_playing_record, R.drawable.me_download,
				R.drawable.me_bind_account};

		Class<?>[] activities = { FragmentContainer.class, Find_TopicActivity.class, PrivateLetterActivity.class,
				CommentActivity.class, AtMeActivity.class, GoodActivity.class,
				PlayRecordActivity.class, DownloadActivity.class,
				BindAccountsActivity.class};
		List<Item> list = new ArrayList<Item>();
		for (int i = 0; i < titles.length; i++) {
			Item menu = new Item();
			menu.icon = icons[i];
			menu.title = getString(titles[i]);
			menu.activity = activities[i];
			// Only the private message and play record rows get a divider, which groups the menu
			// visually.
			if (activities[i] == PrivateLetterActivity.class || activities[i] == PlayRecordActivity.class) {
				menu.hasDivider = true;
			} else {
				menu.hasDivider = false;
			}
			list.add(menu);
		}
		return list;
	}


	/**
	 * 获取Intent，上传头像到盘服务器
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The image is decoded in two passes. The first, with inJustDecodeBounds, reads only the
		// dimensions so inSampleSize can be chosen. The second decodes the scaled bitmap; for
		// example, a 4000x3000 image with inSampleSize 4 decodes to 1000x750. The stream is opened
		// twice because the first decode consumes it.
		if (resultCode == Activity.RESULT_OK && requestCode == IMAGE_MEDIA) {  //相册
			try {
				Uri uri = data.getData();
				ContentResolver cr = getActivity().getContentResolver();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(cr.openInputStream(uri),null, options);
				options.inSampleSize = FileUtil.calculateInSampleSize(getActivity(),options);
				options.inJustDecodeBounds = false;
				Bitmap bm = BitmapFactory.decodeStream(cr.openInputStream(uri),null, options);
				FileUtil.saveFile(bm,DEST_IMG_PATH); //保存缩放图片

				Intent newIntent = new Intent(getActivity(),CropImageViewActivity.class);
				newIntent.putExtra("ImgPath",DEST_IMG_PATH);
				startActivityForResult(newIntent, IMAGE_CROP);
				// The crop screen receives only the path, so the bitmap can be recycled once it is
				// saved.
				bm.recycle();
			}catch (Exception e){
				// On any failure the message is printed and no crop screen is started.
				System.out.println(e.getMessage());
			}
		}else if (resultCode == Activity.RESULT_OK && requestCode == IMAGE_CROP) { //裁切
			// The upload reads whatever file is at DEST_IMG_PATH when the crop returns.
			updateIcon2Pan(DEST_IMG_PATH);
		}else if(resultCode == Activity.RESULT_OK && requestCode == IMAGE_CAPTURE){ //相机
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(DEST_IMG_PATH,options);
				options.inSampleSize = FileUtil.calculateInSampleSize(getActivity(),options);
				options.inJustDecodeBounds = false;
				Bitmap bm = BitmapFactory.decodeFile(DEST_IMG_PATH,options);
				FileUtil.saveFile(bm,DEST_IMG_PATH);
				bm.recycle();
				Intent newIntent = new Intent(getActivity(), CropImageViewActivity.class);
				newIntent.putExtra("ImgPath", DEST_IMG_PATH);
				startActivityForResult(newIntent, IMAGE_CROP);
			} catch (Exception e){
				e.printStackTrace();
			}
		}else {
			// Results that are not OK, and unknown request codes, go to the superclass.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Splits the path at its last '/'. For example, "/sdcard/a.png" gives fileName "a.png" and
	 * fileDirPath "/sdcard/". The server-side name is a fresh GUID plus ".png", and the file is
	 * placed under the user's root directory GUID.
	 */
	public void updateIcon2Pan(String imgPath) {
		int index = imgPath.lastIndexOf("/");
		String fileName = imgPath.substring(index + 1);
		String fileDirPath = imgPath.substring(0, index + 1);
		mFileInfo = new FileInfo();
		String guid = GUID.randomGUID().toString();
		mFileInfo.setGuid(guid);
		mFileInfo.setLocalName(fileName);
		mFileInfo.setDisplayName(guid + ".png");
		mFileInfo.setDescribe("用户头像文件");
		mFileInfo.setPath(fileDirPath);
		mFileInfo.setParentGuid(mLoginUser.getRootDirGUID());
		FileUploadTask upLoadTask = new FileUploadTask(getActivity());
		upLoadTask.setOnCompleteListener(mTaskCompleteListener);
		// The user id and password are passed to the upload task along with the file info.
		upLoadTask.execute(mFileInfo, mLoginUser.getUserId(),
				mLoginUser.getPassword());
	}

	/**
	 * On success, builds {"UserTable":{"RowKey":userId,"Profile":fileGuid}} and hands it to
	 * UpdateUserMessage so the user record points at the uploaded file.
	 */
	private FileUploadTask.OnCompleteListener mTaskCompleteListener = new FileUploadTask.OnCompleteListener() {
		@Override
		public void onSuccess(FileInfo result) {
			try {
				JSONObject jsonObj1 = new JSONObject();
				JSONObject jsonObj2 = new JSONObject();
				jsonObj2.put("RowKey", mLoginUser.getUserId());
				jsonObj2.put("Profile", result.getGuid());
				jsonObj1.put("UserTable", jsonObj2);
				new UpdateUserMessage().execute(jsonObj1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onProgressUpdate(long fileSize, long fileReadPosition) {

		}

		@Override
		public void onFailure(FileInfo result, String message) {
			// getActivity() returns null once the fragment is detached, so the toast is shown only
			// while it is still attached.
			Context context = MeFragment.this.getActivity();
			if (context != null) {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		}
	};


	/**
	 * Fetches one user record by table name and primary key. parseResultJSON does the work: it
	 * stores the UserTable object and refreshes the header. It returns null, so handleParsedResult
	 * has nothing to process.
	 */
	private class QueryUserTask extends AsyncT {

		public QueryUserTask(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... objects) {
			return JNTV.queryByPrimarykey((String)objects[0], (String)objects[1]);
		}

		@Override
		public Object parseResultJSON(JSONObject resultJSONObj) {
			try {
				// A response without ResponseObject or UserTable throws JSONException. mUserObject
				// then keeps its previous value and the header is not refreshed.
				JSONObject userjson = resultJSONObj.getJSONObject("ResponseObject").getJSONObject("UserTable");
				mUserObject = userjson;
				updateShowMsg();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void handleParsedResult(Object parsedResult) {

		}

		@Override
		public String getErrorMessage() {
			return null;
		}

		@Override
		public void afterAll() {

		}
	}

	/**
	 * Sends the update JSON with JNTV.insertOrUpdate on a background thread. onPostExecute runs on
	 * the main thread and applies the returned Profile to the UI.
	 */
	private class UpdateUserMessage extends AsyncTask<Object, Object, JSONObject>{

		@Override
		protected JSONObject doInBackground(Object... params) {
			return JNTV.insertOrUpdate((JSONObject) params[0]);
		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			try {
				JSONObject userObj = jsonObject.getJSONObject("ResponseObject").getJSONObject("UserTable");
				if( userObj != null){
					// The new Profile is copied into both mLoginUser and mUserObject. It is then
					// persisted to the "login" preferences so later sessions see the new avatar.
					mLoginUser.setUserPhoto(userObj.getString("Profile"));
					if (mUserObject == null) {
						// Created here in case the user query has not completed yet, so
						// updateShowMsg has an object to read.
						mUserObject = new JSONObject();
					}
					mUserObject.put("Profile",userObj.getString("Profile"));
					SharedPreferences sp = JNTVApplication.getAppContext().getSharedPreferences("login", Context.MODE_PRIVATE);
					LoginUser.saveToLocal(sp, mLoginUser);
					Context context = MeFragment.this.getActivity();
					if (context != null) {
						Toast.makeText(context,"头像修改成功！！",Toast.LENGTH_SHORT).show();
					}
				} else {
					Context context = MeFragment.this.getActivity();
					if (context != null) {
						Toast.makeText(context,"头像修改失败！！",Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The header is refreshed in every outcome, including after a JSON error.
			updateShowMsg();
		}
	}

	private class MenuAdapter extends BaseAdapter {
		private List<Item> mMenus;

		/**
		 * notifyDataSetChanged makes the list redraw with the new items.
		 */
		public void setMenu(List<Item> menus) {
			mMenus = menus;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mMenus == null ? 0 : mMenus.size();
		}

		@Override
		public Item getItem(int position) {
			// Throws if no menu has been set or the position is out of range.
			return mMenus.get(position);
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
				// Rows are inflated only when no recycled view is supplied. The holder kept in the
				// tag lets reused rows skip the lookups.
				convertView = LinearLayout.inflate(getActivity().getBaseContext(),
						R.layout.listitem_me, null);
				viewHolder.indicator = (ImageView) convertView
						.findViewById(R.id.iv_indicator);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.tv_title);
				viewHolder.number = (TextView) convertView
						.findViewById(R.id.tv_msg_num);
				viewHolder.divider = convertView.findViewById(R.id.v_divider);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Item menu = getItem(position);
			viewHolder.indicator.setImageResource(menu.icon);
			viewHolder.title.setText(menu.title);
			AppUtils.setViewVisibility(viewHolder.divider,
					menu.hasDivider ? View.VISIBLE : View.GONE);

			// The message count is hidden on every row.
			AppUtils.setViewVisibility(viewHolder.number, View.INVISIBLE);

			return convertView;
		}

		private class ViewHolder {
			private ImageView indicator;
			private TextView title;
			private TextView number;
			private View divider;
		}
	}

	/**
	 * A plain holder for one menu row: icon resource, resolved title, target activity class, and
	 * whether a divider is shown.
	 */
	private class Item{
		private int icon;
		private String title;
		private Class<?> activity;
		private boolean hasDivider;
	}
}
