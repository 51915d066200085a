/*
 * Lists anchors with a photo, name, audio and fan counts, and a follow button whose icon shows
 * whether the logged-in user already follows that anchor. Followed anchors are held in
 * mFocusArray, which QueryFansT fills from D_UserFans rows whose FanID is the current user and
 * which hasFocused reads during binding. Pressing the button runs FocusT, which follows or
 * unfollows and then updates mFocusArray, either by editing it locally or by fetching it again.
 * Both tasks call notifyDataSetChanged so the icons match the new state.
 */
package com.landalin.jntv.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.activity.LoginActivity;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.task.CommonCallBackObject;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.LoginUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

public class AnchorListAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private ImageLoader mImageLoader;
	/**
	 * Anchor rows. Each row's RowKey is the anchor id used for follow checks.
	 */
	JSONArray mArray;
	/**
	 * D_UserFans rows for the logged-in user. It stays null until the first QueryFansT result
	 * arrives, and while it is null every anchor shows as not followed.
	 */
	private JSONArray mFocusArray;
	public AnchorListAdapter(Context ctx){
		mContext = ctx;
		mLayoutInflater = LayoutInflater.from(ctx);
		mImageLoader = ImageLoader.getInstance();
	}
	Context getContext(){
		return mContext;
	}
	
	public void setData(JSONArray arr){
		mArray = arr;
		notifyDataSetChanged();
		// Rows are drawn at once with the old follow state, then drawn again when the fan query
		// finishes.
		refreshFocusStatus();
	}
	
	/**
	 * Unlike setData, appending does not fetch follow status again, so new rows use the current
	 * mFocusArray.
	 */
	public void appendData(JSONArray arr){
		List<JSONArray> listArray = new ArrayList<JSONArray>();
		listArray.add(mArray);
		listArray.add(arr);
		mArray = FileUtil.jsonArrayJoin(listArray);
		notifyDataSetChanged();
	}

	public void refreshFocusStatus() {
		// With no logged-in user, or no user object on the application, the query is skipped and
		// mFocusArray keeps its last value.
		if(LoginUtils.isSomeoneLogin(mContext)){
			LoginUser user = ((JNTVApplication) JNTVApplication.getAppContext()).getLoginUser();
			if (user != null) {
				new QueryFansT(mContext).execute(user.getUserId());
			}
		}
	}
	
	/**
	 * Compares the given anchor id with each fan row's UserID and skips null entries. A null id or
	 * an empty list gives false.
	 */
	boolean hasFocused(String userId){
		if(userId!=null && mFocusArray!=null && mFocusArray.length()>0){
			for(int i = 0;i<mFocusArray.length();i++){
				JSONObject obj = mFocusArray.optJSONObject(i);
				if(obj==null) continue;
				if(userId.equals(obj.optString("UserID"))){
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public int getCount() {
		return mArray==null?0:mArray.length();
	}

	@Override
	public JSONObject getItem(int position) {
		return mArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		// Unlike the other adapters here, the id is the position itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VH holder;
		if(convertView==null){
			holder = new VH();
			convertView = mLayoutInflater.inflate(R.layout.listitem_anchor, null);
			holder.anchorPhoto = (ImageView) convertView.findViewById(R.id.iv_anchor_photo);
			holder.anchorName = (TextView) convertView.findViewById(R.id.tv_anchor_name);
			holder.anchorInfo = (TextView) convertView.findViewById(R.id.tv_anchor_info);
			holder.focusAnchorBtn = (ImageButton) convertView.findViewById(R.id.btn_focus_anchor);
			convertView.setTag(holder);
		}else{
			holder = (VH) convertView.getTag();
		}
		
		final JSONObject item = getItem(position);
		bindViews(holder, item,position);
		return convertView;
	}

	public void bindViews(final VH holder, final JSONObject item,int position) {
		if(item!=null){
			mImageLoader.displayImage(Dynamic.getPhotoUrl(item.optString("Profile")), holder.anchorPhoto,
					DisplayOptions.imageOpts());
			holder.anchorName.setText(item.optString("UserName"));
			holder.anchorInfo.setText(String.format("声音数:%s　粉丝数:%s", item.optString("AudioCount"),item.optString("FansCount")));
			final String anchorId = item.optString("RowKey");
			if(hasFocused(anchorId)){
				holder.focusAnchorBtn.setImageResource(R.drawable.ic_btn_focus);
			}else{
				holder.focusAnchorBtn.setImageResource(R.drawable.ic_btn_unfocus);
			}
			holder.focusAnchorBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A logged-out user is sent to LoginActivity. FLAG_ACTIVITY_NEW_TASK is needed
					// because starting an activity from a non-Activity context requires it.
					if(!LoginUtils.isSomeoneLogin(mContext)){
						Intent intent = new Intent(mContext,LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
						return;
					}
					LoginUser loginUser = ((JNTVApplication) JNTVApplication.getAppContext()).getLoginUser();
					if(loginUser!=null){
						String userId = loginUser.getUserId();
						// Following oneself is refused with a message, and the button is set to
						// the unfollowed icon.
						if(userId.equals(item.optString("RowKey"))){
							holder.focusAnchorBtn.setImageResource(R.drawable.ic_btn_unfocus);
							Toast.makeText(mContext,"暂不支持关注自己！！", Toast.LENGTH_SHORT).show();
						}else{
							// The third argument is 1 when the anchor is already followed, meaning
							// unfollow, and 0 otherwise, meaning follow. It reaches
							// JNTV.followUser as a string and also chooses the messages and the
							// state update.
							new FocusT(mContext).execute(userId,anchorId,hasFocused(anchorId)?1:0);
						}
					}
				}
			});
		}
	}
	
	class FocusT extends AsyncT{

		private String mUserId;
		private String mAnchorId;
		private int mFocusType;
		/**
		 * A cancelable wait dialog, shown before the request and dismissed in afterAll.
		 */
		private ProgressDialog mProgress;
		public FocusT(Context context) {
			super(context);
			mProgress = new ProgressDialog(context);
			mProgress.setMessage("请稍候");
			mProgress.setCancelable(true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress.show();
		}
		
		@Override
		public JSONObject doRequest(Object... params) {
			mUserId = (String) params[0];
			mAnchorId = (String) params[1];
			mFocusType = (Integer) params[2];
			return JNTV.followUser(mUserId,mAnchorId,String.valueOf(mFocusType));
		}

		CommonCallBackObject callback;
		public void setCallback(CommonCallBackObject callback){
			this.callback = callback;
		}
		@Override
		public void handleParsedResult(Object r) {
		}

		@Override
		public Object parseResultJSON(JSONObject r) {
			// After an unfollow, the fan row whose FanID is this user and whose UserID is the
			// anchor is removed locally. After a follow, the whole list is fetched again, since no
			// new row is built here.
			if(mFocusType!=0){
				JSONArray arr = new JSONArray();
				for (int i = 0; i < mFocusArray.length(); i++) {
					JSONObject obj = mFocusArray.optJSONObject(i);
					if(mUserId.equals(obj.optString("FanID"))
							&&mAnchorId.equals(obj.optString("UserID"))){
						//skip
					}else{
						arr.put(obj);
					}
				}
				mFocusArray = arr;
			} else {
				refreshFocusStatus();
			}
			// The message reads 关注成功 for a follow and 取消关注成功 for an unfollow. The redraw then sets
			// each button icon from mFocusArray.
			Toast.makeText(mContext,(mFocusType==0?"关注":"取消关注")+"成功",Toast.LENGTH_SHORT).show();
			notifyDataSetChanged();
			return null;
		}

		@Override
		public String getErrorMessage() {
			return (mFocusType==0?"关注":"取消关注")+"失败";
		}

		@Override
		public void afterAll() {
			mProgress.dismiss();
		}
		
	}
	
	public class VH{
		public ImageView anchorPhoto;
		public TextView anchorName;
		public TextView anchorInfo;
		public ImageButton focusAnchorBtn;
	}

	private class QueryFansT extends AsyncT{

		public QueryFansT(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			String userId = (String) params[0];
			// Fetches every D_UserFans row whose FanID is the given user, passing F_CRDATE and "1"
			// with a range of 0 to Integer.MAX_VALUE.
			return JNTV.queryCommon("D_UserFans", "FanID", userId, "F_CRDATE", "1", 0, Integer.MAX_VALUE);
		}

		@Override
		public void handleParsedResult(Object r) {
			// Only a JSONArray replaces mFocusArray. A missing ResponseObject or D_UserFans array
			// leaves the previous list in place.
			if (r != null && r instanceof JSONArray) {
				mFocusArray = (JSONArray) r;
				AnchorListAdapter.this.notifyDataSetChanged();
			}
		}

		@Override
		public Object parseResultJSON(JSONObject r) {
			JSONObject resObj = r.optJSONObject("ResponseObject");
			return resObj != null?resObj.optJSONArray("D_UserFans"):null;
		}

		@Override
		public String getErrorMessage() {
			// Null means this background query supplies no error text.
			return null;
		}

		@Override
		public void afterAll() {
		}
	}
}
