/*
 * Shows one feed post as a reusable list row built from a JSONObject: author photo and name,
 * action text, body text, optional media (an image grid or an audio item), release time, likes and
 * comments. It also lets the logged-in user like or unlike the post, comment, reply, and delete
 * their own post or comments. setData splits the post's D_Comment array into likes (CommentType
 * "1") and comments or replies ("2" or "3"), held in mZanData and mCommentData next to the full
 * list mAllComments. The AsyncT subclasses send requests through JNTV, then patch those arrays in
 * parseResultJSON and redraw. Every click handler reads mData and mLoginUser, so setData must run
 * before any of them fire.
 */
package com.landalin.jntv.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sylatia.li.emotions.EmojiUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.adapter.CommentAdapter;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.VLCTool;

import droid.juning.li.tools.AppUtils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;

import uk.co.senab.photoview.DisplayOptions;
import uk.co.senab.photoview.demo.image.ImagePagerActivity;

public class News extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener, ReplyDialog.OnCommentListener{
	private ImageLoader mImageLoader;
	private LayoutInflater mInflater;
	private TextView mName;
	private CircleImageView mPhoto;
	private TextView mAction;
	private TextView mTextContent;
	private FrameLayout mMediaContent;
	private EmojiUtils mEmojiUtils;
	private TextView mZan;
	private ListView mCommentList;
	private ImageButton mCommentBtn;
	private PopupWindow mPopup;
	private Button mDeleteDynamic;
	
	/**
	 * Likes split out of D_Comment by setData; hasZan, getZanSequence and the like tasks all work
	 * on this array.
	 */
	private JSONArray mZanData;
	/**
	 * Comments and replies (CommentType "2" or "3"), the rows handed to the comment list adapter.
	 */
	private JSONArray mCommentData;
	private JSONObject mData;
	private LoginUser mLoginUser;
	private ReplyDialog mReplyDialog;
	private TextView mReleaseTime;
	/**
	 * Reference time for the relative release-time text; it is renewed on every setData so a
	 * reused row is not measured against an old time.
	 */
	private Date mDate = new Date();
	private CommentAdapter mCommentAdapter;
	
	/**
	 * The whole D_Comment list. Each task that adds or removes a row updates it together with
	 * mZanData or mCommentData, so the three arrays stay consistent.
	 */
	private JSONArray mAllComments;
	
	/**
	 * Broadcast when the user deletes the whole post; the post's RowKey goes in the "RowKey"
	 * extra, and whoever holds the list must remove the row.
	 */
	public static final String ACTION_DELETE_DYNAMIC = "com.landalin.jntv.activity.DELETE_DYNAMIC";
	public static final String ACTION_RELEASE_DYNAMIC = "com.landalin.jntv.activity.RELEASE_DYNAMIC";

	private Context mContext;
	/**
	 * Passed to VLCTool both to check whether an audio post is playing and to start or pause it.
	 */
	private AudioServiceController mController;

	public News(Context context, AudioServiceController controller) {
		super(context);
		mContext = context;
		mController = controller;
		initial();
	}
	
	/**
	 * Inflates the row layout, adds it as the only child of this FrameLayout, and wires the click
	 * listeners; it runs once, from the constructor.
	 */
	private void initial(){
		mInflater = LayoutInflater.from(getContext());
		mImageLoader = ImageLoader.getInstance();
		mEmojiUtils = EmojiUtils.getInstance(getContext());
		mReplyDialog = new ReplyDialog(getContext());
		@SuppressLint("InflateParams")
		View v = mInflater.inflate(R.layout.layout_news_item, null);
		mPhoto = (CircleImageView) v.findViewById(R.id.iv_photo);
		
		mName = (TextView) v.findViewById(R.id.tv_name);
		mAction = (TextView) v.findViewById(R.id.tv_action);
		mTextContent = (TextView) v.findViewById(R.id.tv_text_content);
		mMediaContent = (FrameLayout) v.findViewById(R.id.fl_media_content);
		mReleaseTime = (TextView) v.findViewById(R.id.tv_release_time);
		mDeleteDynamic = (Button) v.findViewById(R.id.btn_delete_dynamic);
		mDeleteDynamic.setOnClickListener(this);
		mCommentBtn = (ImageButton) v.findViewById(R.id.btn_comment);
		mCommentBtn.setOnClickListener(this);
		mZan = (TextView) v.findViewById(R.id.tv_zan);
		// Without a movement method, the clickable user links that getZanSequence puts into this
		// TextView would not react to taps.
		mZan.setMovementMethod(LinkMovementMethod.getInstance());
		mCommentList = (ListView) v.findViewById(R.id.lv_comment);
		mCommentAdapter = new CommentAdapter(getContext());
		mCommentList.setAdapter(mCommentAdapter);
		mCommentList.setOnItemClickListener(this);
		this.addView(v);
	}
	
	/**
	 * 检查当前用户是否已经赞过
	 * @return 若已经赞过，返回该赞对应的rowkey，否则返回null
	 */
	private String hasZan(){
		// Matches each like's F_CRUser against the logged-in user's id and stops at the first
		// match. It returns null both before setData has run and when no user is logged in.
		String rowKey = null;
		if(mZanData != null && mLoginUser != null){
			for (int i = 0; i < mZanData.length(); i++) {
				JSONObject obj = mZanData.optJSONObject(i);
				if(mLoginUser.getUserId().equals(obj.optString("F_CRUser"))){
					rowKey = obj.optString("RowKey");
					break;
				}
			}
		}
		return rowKey;
	}
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_comment:
			// The popup is built on the first tap and reused afterwards. PopupWindow needs an
			// explicit size, so the content is measured with UNSPECIFIED specs to get its natural
			// width and height.
			if(mPopup == null){
				View popupView = LayoutInflater.from(getContext()).inflate(R.layout.popup_zan, null);
				popupView.findViewById(R.id.btn_do_zan).setOnClickListener(this);
				popupView.findViewById(R.id.btn_do_comment).setOnClickListener(this);
				popupView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				mPopup = new PopupWindow(popupView, popupView.getMeasuredWidth(), popupView.getMeasuredHeight());
				// Together with setOutsideTouchable, the background drawable lets a touch outside
				// the popup close it.
				mPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				mPopup.setFocusable(true);
				mPopup.setOutsideTouchable(true);
			}
			if(!mPopup.isShowing()){
				TextView zanText = (TextView) mPopup.getContentView().findViewById(R.id.tv_zan_text);
				// The label is recomputed every time the popup opens, so it follows likes added or
				// removed since the last tap.
				if(hasZan() != null){
					zanText.setText("取消");
				}else{
					zanText.setText(R.string.do_zan);
				}
				// showAsDropDown anchors at the button's bottom-left, so a negative popup width
				// minus 8 puts the popup entirely to the left of the button. Example for y: button
				// 48 px, popup 40 px gives |48−40|/2 = 4 and yoffset = −36, so the popup's top
				// sits 12 px below the button's top.
				int xoffset = -mPopup.getWidth() - 8;
				int yoffset = -(mPopup.getHeight() - Math.abs(mCommentBtn.getHeight() - mPopup.getHeight()) / 2);
				mPopup.showAsDropDown(mCommentBtn, xoffset, yoffset);
			}
			break;
		// The boolean true tells DeleteDynamicT to delete from the D_Dynamics table and broadcast,
		// rather than edit the local comment arrays.
		case R.id.btn_delete_dynamic:
			AlertDialog.Builder ab = new AlertDialog.Builder(getContext());
			ab.setMessage("确定要删除该条动态吗？");
			ab.setPositiveButton("是", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new DeleteDynamicT(getContext()).execute(mData.optString("RowKey"), true);
				}
			});
			ab.setNegativeButton("否", null);
			ab.setCancelable(true);
			ab.show();
			break;
		// Toggles the like: if hasZan finds this user's like, that like's RowKey is deleted;
		// otherwise a new like is posted. With no logged-in user, the tap only closes the popup.
		case R.id.btn_do_zan:
			if(mLoginUser != null){
				String zanRowkey = hasZan();
				if(zanRowkey != null){
					//取消点赞
					new UnZanT(getContext()).execute(zanRowkey);
				}else{
					//点赞
					new ZanT(getContext()).execute(mData.optString("RowKey"), mLoginUser.getUserId(), mLoginUser.getUserName(), mLoginUser.getUserPhoto(), mData.optString("F_CRUser"), mData.optString("F_CRUserName"), mData.optString("F_CRUserIcon"), mData.optString("Content"));
				}
			}
			mPopup.dismiss();
			break;
		// Opens the reply dialog aimed at the post and its author, with "2" and an empty target
		// key. Tapping a comment passes "3" and that comment's RowKey instead, and setData files
		// both values as comments.
		case R.id.btn_do_comment:
			mReplyDialog.setCommentListener(this);
			mReplyDialog.setData(mData.optString("RowKey"), mLoginUser.getUserId(), mLoginUser.getUserName(), mLoginUser.getUserPhoto(), "1", "2", "", mData.optString("F_CRUser"), mData.optString("F_CRUserName"), mData.optString("F_CRUserIcon"));
			mReplyDialog.show();
			mPopup.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Tapping your own comment offers to delete it (false selects the D_Comment table). Tapping
	 * anyone else's opens a reply addressed to that comment's author, under the comment's
	 * SubjectID.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		JSONObject item = mCommentAdapter.getItem(position);
		if(mLoginUser.getUserId().equals(item.optString("F_CRUser"))){
			final String rowkey = item.optString("RowKey");
			AlertDialog.Builder ab = new AlertDialog.Builder(getContext());
			ab.setMessage("确定要删除该条回复吗？");
			ab.setPositiveButton("是", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new DeleteDynamicT(getContext()).execute(rowkey, false);
				}
			});
			ab.setNegativeButton("否", null);
			ab.setCancelable(true);
			ab.show();
		}else{
			mReplyDialog.setCommentListener(this);
			mReplyDialog.setData(item.optString("SubjectID"), mLoginUser.getUserId(), mLoginUser.getUserName(), mLoginUser.getUserPhoto(), "1", "3", item.optString("RowKey"), item.optString("F_CRUser"), item.optString("F_CRUserName"), item.optString("F_CRUserIcon"));
			mReplyDialog.show();
		}
	}
	
	/**
	 * Called back by ReplyDialog. A null result is ignored; otherwise the new row goes into both
	 * the full list and the comment list, and the list is redrawn.
	 */
	@Override
	public void onCommentSent(JSONObject commentData) {
		if(commentData != null){
			mAllComments.put(commentData);
			mCommentData.put(commentData);
			setComments(mCommentData);
		}
	}
	
	public CircleImageView getPhotoView() {
		return mPhoto;
	}
	
	/**
	 * Called each time the row is bound to a post, so every view is reset to match the new post.
	 * The login user is read again here, so a change of user shows up on the next bind.
	 */
	public void setData(JSONObject data) {
		mLoginUser = ((JNTVApplication) JNTVApplication.getAppContext()).getLoginUser();
		mDate = new Date();
		mData = data;
		if(mData != null){
			final String userId = mData.optString("F_CRUser");
			String userName = mData.optString("F_CRUserName");
			String userIcon = mData.optString("F_CRUserIcon");
			View.OnClickListener l = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("innerUser://" + userId));
					getContext().startActivity(intent);
				}
			};
			mName.setText(userName);
			
			// The tag holds the URL being loaded, so MyImageLoadingListener can drop a result that
			// arrives after this row has been rebound to another post.
			getPhotoView().setTag(Dynamic.getPhotoUrl(userIcon));
			mImageLoader.displayImage(Dynamic.getPhotoUrl(userIcon),getPhotoView(), DisplayOptions.photoOpts(), new MyImageLoadingListener(getPhotoView()));
			mPhoto.setOnClickListener(l);
			mName.setOnClickListener(l);
			//已做和回复的内容的显示，已使用handletype字段
			setAction(Dynamic.getAction(mData.optString("HandleType", "0")));
			
			setTextContent(mEmojiUtils.convert(getContext(), mData.optString("Content")));
			setReleaseTime(Dynamic.formatReleaseTime(mDate, mData.optString("F_CRDATE")));
			// The delete button appears only on the logged-in user's own posts.
			if(mLoginUser.getUserId().equals(userId)){
				mDeleteDynamic.setVisibility(View.VISIBLE);
			}else{
				mDeleteDynamic.setVisibility(View.GONE);
			}
			//媒体显示，已使用publishtype字段
			switch (Integer.parseInt(mData.optString("PublishType", "0"))) {
			case 2:
				// 图片
				setMediaContent(getMediaImages(getContext(), mData, 72, 8));
				break;
			// Types 3 and 4 have no media, so the media area is cleared for reused rows.
			case 3:
			case 4:
				setMediaContent(null);
				break;
			// Types 1 and 5 show an audio item with a cover, a title and a play/pause button. The
			// icon is chosen only when the row is bound, by asking whether this post's
			// ForwardAudioGUID URL is the one playing.
			case 1:
			case 5:
				//音频直播
				View view = mInflater.inflate(R.layout.listitem_news_1, null);
				//要显示新闻直播的封面
				ImageView coverView = (ImageView) view.findViewById(R.id.iv_audio_cover);
				String coverUrl = Dynamic.getPhotoUrl(mData.optString("ForwardAudioIcon"));
				mImageLoader.displayImage(coverUrl, coverView,DisplayOptions.imageOpts());
				ImageButton playPause = (ImageButton) view.findViewById(R.id.btn_play_pause);
				playPause.setImageResource(VLCTool.isMediaPlaying(mController, Dynamic.formURL(mData.optString("ForwardAudioGUID"))) ? R.drawable.ic_suspend : R.drawable.ic_play);
				playPause.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Builds a one-item playlist from the post and lets VLCTool toggle
						// playback of item 0.
						Media m = Media.fromDynamic(mData);
						ArrayList<Media> list = new ArrayList<Media>();
						list.add(m);
						VLCTool.playPauseLiveMedia(mController, list, 0);
					}
				});
				TextView content = (TextView) view.findViewById(R.id.tv_content);
				content.setText(mData.optString("ForwardAudioName"));
				setMediaContent(view);
				break;
			default:
				setMediaContent(null);
				break;
			}
			
			//设置赞和评论
			/**
			 * 1点赞
			 * 2评论
			 * 3回复
			 */
			mAllComments = data.optJSONArray("D_Comment");
			// A post with no D_Comment array starts from an empty list, so later appends from the
			// tasks and onCommentSent have something to add to.
			if(mAllComments == null)
				mAllComments = new JSONArray();
			mZanData = new JSONArray();
			mCommentData = new JSONArray();
			if(mAllComments != null && mAllComments.length() > 0){
				for (int i = 0; i < mAllComments.length(); i++) {
					JSONObject obj = mAllComments.optJSONObject(i);
					String commentType = obj.optString("CommentType");
					if("1".equals(commentType))
						mZanData.put(obj);
					else if("2".equals(commentType) || "3".equals(commentType))
						mCommentData.put(obj);
				}
			}
			setZan(getZanSequence());
			setComments(mCommentData);
		}
	}
	
	public void setName(CharSequence name) {
		mName.setText(name);
	}

	public void setAction(CharSequence action) {
		mAction.setText(action);
	}

	/**
	 * Empty content hides the view, so a post without text takes no space.
	 */
	public void setTextContent(CharSequence content) {
		AppUtils.setViewVisibility(mTextContent, TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
		mTextContent.setText(content);
	}

	public void setReleaseTime(CharSequence releaseTime) {
		mReleaseTime.setText(releaseTime);
	}

	/**
	 * With no likes, getZanSequence returns an empty builder, which hides the like line.
	 */
	public void setZan(CharSequence zan) {
		AppUtils.setViewVisibility(mZan, TextUtils.isEmpty(zan) ? View.GONE : View.VISIBLE);
		mZan.setText(zan);
	}
	
	/**
	 * The image list is stored as one comma-separated string in ForwardAudioGUID. For example "a,
	 * b ,c" gives ["a","b","c"]. String.split on an empty value gives one empty element.
	 */
	private static String[] getImageContent(JSONObject data){
		String[] splitted = data.optString("ForwardAudioGUID").split(",");
		String[] images = new String[splitted.length];
		for (int i = 0; i < splitted.length; i++) {
			images[i] = splitted[i].trim();
		}
		return images;
	}
	
	/**
	 * Static so it needs no row instance. Cell width is converted from dp to px: size 72 at
	 * density 2.0 gives 144 px. Exactly 4 images use 2 columns (2×2); any other count uses 3. It
	 * returns null only when the array is empty.
	 */
	public static View getMediaImages(final Context context,JSONObject data, int size, int spacing){
		View imageView = null;
		final String[] images = getImageContent(data);
		if(images != null && images.length > 0){
			int columnWidth = (int)(size * context.getResources().getDisplayMetrics().density);
			NoScrollGridView gv = new NoScrollGridView(context);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			gv.setLayoutParams(lp);
			// NO_STRETCH keeps every column at exactly columnWidth, matching the square cells that
			// DynamicImageAdapter creates.
			gv.setStretchMode(GridView.NO_STRETCH);
			gv.setColumnWidth(columnWidth);
			if(images.length == 4)
				gv.setNumColumns(2);
			else
				gv.setNumColumns(3);
			gv.setHorizontalSpacing(spacing);
			gv.setVerticalSpacing(spacing);
			// A fully transparent selector removes the default highlight drawn behind a tapped
			// image.
			gv.setSelector(new ColorDrawable(0));
			gv.setAdapter(new DynamicImageAdapter(context, images, columnWidth));
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The grid shows thumbnails, but the viewer gets the URLs from the
					// one-argument getPhotoUrl, opened at the tapped position.
					String[] imageUrls = new String[images.length];
					for(int i = 0; i < images.length; i++){
						imageUrls[i] = Dynamic.getPhotoUrl(images[i]);
					}
					imageBrower(context, position, imageUrls);
				}
			});
			imageView = gv;
		}
		return imageView;
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity, and starting an
	 * activity from such a context requires it.
	 */
	private static void imageBrower(Context context, int position, String[] urls) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}
	
	/**
	 * Shows image GUIDs as square cells mImageSize px wide; each cell loads the variant that
	 * getPhotoUrl returns for the extra argument "0.1".
	 */
	public static class DynamicImageAdapter extends BaseAdapter{
		private ImageLoader mImageLoader = ImageLoader.getInstance();
		private Context mContext;
		private String[] mImageUrls;
		private int mImageSize;
		
		public DynamicImageAdapter(Context context,String[] imageUrls, int imageSize) {
			this.mContext = context;
			this.mImageUrls = imageUrls;
			this.mImageSize = imageSize;
		}
		
		@Override
		public int getCount() {
			return mImageUrls == null ? 0 : mImageUrls.length;
		}

		@Override
		public String getItem(int position) {
			return mImageUrls[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A recycled view is reused as is; only a new ImageView needs its scale type and
			// square layout params.
			if(view == null){
				ImageView iv = new ImageView(mContext);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(mImageSize, mImageSize); 
				iv.setLayoutParams(lp);
				view = iv;
			}
			String imageGuid = getItem(position);
			mImageLoader.displayImage(Dynamic.getPhotoUrl(imageGuid,"0.1"), (ImageView) view, DisplayOptions.imageOpts());
			return view;
		}
	}
	
	/**
	 * Posts a like as a D_Comment row with ObjectType and CommentType "1". The parameter order is:
	 * post RowKey, liker id, name and photo, post author id, name and icon, post content. On a
	 * JSON error it returns null.
	 */
	private class ZanT extends AsyncT{
		
		public ZanT(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			JSONObject object = null;
			try {
				JSONObject obj = new JSONObject();
				JSONObject rows = new JSONObject();
				rows.put("SubjectID", (String)params[0]);
				rows.put("F_CRUser", (String)params[1]);
				rows.put("F_CRUserName", (String)params[2]);
				rows.put("F_CRUserIcon", (String)params[3]);
				rows.put("F_CRDATE", "");
				rows.put("ObjectType", "1");
				rows.put("CommentType", "1");
				rows.put("ToUserID", (String)params[4]);
				rows.put("ToUserName", (String)params[5]);
				rows.put("ToUserIcon", (String)params[6]);
				rows.put("SubjectName", (String)params[7]);
				obj.put("D_Comment", rows);
				object = JNTV.insertOrUpdate(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		public void handleParsedResult(Object response) {
		}

		/**
		 * Appends the row the server returns under ResponseObject.D_Comment to both arrays and
		 * rebuilds the like line; no view changes if that object is absent.
		 */
		@Override
		public Object parseResultJSON(JSONObject response) {
			JSONObject resObj = response.optJSONObject("ResponseObject");
			if(resObj != null){
				if(resObj.optJSONObject("D_Comment") != null){
					JSONObject newZan = resObj.optJSONObject("D_Comment");
					if(newZan != null){
						mAllComments.put(newZan);
						mZanData.put(newZan);
						setZan(getZanSequence());
					}
				}
			}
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
	
	/**
	 * Removes one like by RowKey. doRequest keeps the key in mRowKey so parseResultJSON can filter
	 * the local arrays.
	 */
	private class UnZanT extends AsyncT{
		private String mRowKey;
		
		public UnZanT(Context context){
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			mRowKey = (String) params[0];
			return JNTV.delete("D_Comment", mRowKey, false);
		}

		@Override
		public void handleParsedResult(Object response) {
		}

		/**
		 * Rebuilds mZanData and mAllComments without the removed key. The result is also written
		 * back into mData, so binding the same JSONObject again does not bring the like back.
		 */
		@Override
		public Object parseResultJSON(JSONObject response) {
			JSONArray array1 = new JSONArray();
			for (int i = 0; i < mZanData.length(); i++) {
				JSONObject obj = mZanData.optJSONObject(i);
				String rowkey = obj.optString("RowKey");
				if(!mRowKey.equals(rowkey))
					array1.put(obj);
			}
			mZanData = array1;
			JSONArray array2 = new JSONArray();
			for (int i = 0; i < mAllComments.length(); i++) {
				JSONObject obj = mAllComments.optJSONObject(i);
				String rowkey = obj.optString("RowKey");
				if(!mRowKey.equals(rowkey))
					array2.put(obj);
			}
			mAllComments = array2;
			try {
				mData.put("D_Comment", mAllComments);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			setZan(getZanSequence());
			return null;
		}

		@Override
		public String getErrorMessage() {
			return "取消赞失败";
		}

		@Override
		public void afterAll() {
		}
	}
	
	/**
	 * Joins likers as user links separated by ", ". For example, two likes from A and B give "A,
	 * B", with no separator after the last name.
	 */
	private CharSequence getZanSequence(){
		if(mZanData.length() >= 0){
			SpannableStringBuilder builder = new SpannableStringBuilder();
			for (int i = 0; i < mZanData.length(); i++) {
				JSONObject obj = mZanData.optJSONObject(i);
				String zanUserId = obj.optString("F_CRUser");
				String zanUserName = obj.optString("F_CRUserName");
				builder.append(Dynamic.getUserlink(zanUserName, zanUserId));
				if(i < mZanData.length() - 1)
					builder.append(", ");
			}
			return builder;
		}
		return null;
	}
	
	/**
	 * Existing children are removed first because the row is reused. A null view collapses the
	 * media area.
	 */
	public void setMediaContent(View v){
		mMediaContent.removeAllViews();
		if(v != null){
			AppUtils.setViewVisibility(mMediaContent, View.VISIBLE);
			mMediaContent.addView(v);
		}else{
			AppUtils.setViewVisibility(mMediaContent, View.GONE);
		}
	}
	
	/**
	 * An empty array only hides the list and leaves the adapter's previous rows in place, which is
	 * why callers pass the full comment array each time.
	 */
	public void setComments(JSONArray comments){
		if(comments != null && comments.length() > 0){
			mCommentAdapter.applyData(comments);
			mCommentAdapter.notifyDataSetChanged();
			mCommentList.setAdapter(mCommentAdapter);
			AppUtils.setViewVisibility(mCommentList, View.VISIBLE);
		}else{
			AppUtils.setViewVisibility(mCommentList, View.GONE);
		}
	}
	
	/**
	 * Deletes a post (params[1] true, table D_Dynamics) or a comment (false, table D_Comment) by
	 * RowKey. The flag is kept so parseResultJSON knows which cleanup to do.
	 */
	private class DeleteDynamicT extends AsyncT{

		private String mRowkey;
		private boolean mIsDynamic = false;
		public DeleteDynamicT(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			mRowkey = (String) params[0];
			mIsDynamic = (Boolean) params[1];
			return JNTV.delete(mIsDynamic ? "D_Dynamics" : "D_Comment", mRowkey, false);
		}

		@Override
		public void handleParsedResult(Object response) {
		}

		@Override
		public Object parseResultJSON(JSONObject response) {
			// For a comment, the key is filtered out of the full list and the comment list, the
			// full list is written back into mData as D_Comment, and the list is redrawn. A post
			// is not removed here: its removal is left to receivers of the broadcast.
			if(!mIsDynamic){
				JSONArray allComments = new JSONArray();
				for (int i = 0; i < mAllComments.length(); i++) {
					JSONObject obj = mAllComments.optJSONObject(i);
					String rowkey = obj.optString("RowKey");
					if(!mRowkey.equals(rowkey))
						allComments.put(obj);
				}
				try {
					mData.put("D_Comment", allComments);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mAllComments = allComments;
				JSONArray comments = new JSONArray();
				for (int i = 0; i < mCommentData.length(); i++) {
					JSONObject obj = mCommentData.optJSONObject(i);
					String rowkey = obj.optString("RowKey");
					if(!mRowkey.equals(rowkey))
						comments.put(obj);
				}
				mCommentData = comments;
				setComments(mCommentData);
			}else{
				Intent intent = new Intent(ACTION_DELETE_DYNAMIC);
				intent.putExtra("RowKey", mRowkey);
				getContext().sendBroadcast(intent);
			}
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
	
	/**
	 * Applies the author photo only if the view's tag still equals the URI that finished; on
	 * failure it shows the bundled default icon. The default bitmap is decoded once for each
	 * listener, and setData creates one listener per bind.
	 */
	private class MyImageLoadingListener implements ImageLoadingListener{
		private CircleImageView photo;
		private Bitmap defaultbitmap;
		
		private MyImageLoadingListener(CircleImageView photo){
			this.photo = photo;
			defaultbitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_icon);
		}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
		@Override
		public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
			if(imageUri.equals(photo.getTag()))
				photo.setImageBitmap(loadedImage);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
			if(imageUri.equals(photo.getTag()))
				photo.setImageBitmap(defaultbitmap);
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}
		
	}
	
	
}
