/*
 * Backs a list of activity participants with a JSON array, where each row shows an avatar loaded
 * through the shared ImageLoader, a name and a vote count. Data arrives through setData, which
 * replaces the array and redraws, or through appendData, which merges a further page into the
 * current array. getCount, getItem and getView all read that one array field.
 */
package com.landalin.jntv.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.tool.FileUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

/**
 * 
 *活动 人员adapter
 */
@SuppressLint("HandlerLeak")
public class ActivityUserAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Source rows. This is null until the first setData or appendData, and getCount reports 0
	 * while it is null.
	 */
	private JSONArray activityUserArray; 
	
	public ActivityUserAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}
	/**
	 * 在现有基础上添加数组，用于加载后增加条目
	 * @param jsonArray
	 */
	public void appendData(JSONArray jsonArray){
		// When data already exists, the old and new arrays are combined through
		// FileUtil.jsonArrayJoin; on the first page the incoming array is used as is. No redraw is
		// requested here.
		if(activityUserArray!=null){
			List<JSONArray> jsonArrayList = new ArrayList<JSONArray>();
			jsonArrayList.add(activityUserArray);
			jsonArrayList.add(jsonArray);
			activityUserArray = FileUtil.jsonArrayJoin(jsonArrayList);
		}else{
			activityUserArray = jsonArray;
		}
	}
	
	/**
	 * 设置数据源
	 * @param jsonArray
	 */
	public void setData(JSONArray jsonArray){
		activityUserArray = jsonArray;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return activityUserArray == null ? 0 : activityUserArray.length();
	}

	@Override
	public JSONObject getItem(int position) {
		JSONObject jsonObject = null;
		
		// A JSONException from a bad index or a non-object entry is logged and null is returned,
		// and getView then leaves the row unbound.
		if(activityUserArray!=null){
			try {
				jsonObject = activityUserArray.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonObject;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A view is inflated only when the list has none to reuse. The holder kept in its tag
		// avoids repeating findViewById on recycled rows.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_activity_voting, parent,
					false);
			viewHolder = new ViewHolder();
			
			viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_icon);
			viewHolder.name = (TextView) convertView.findViewById(R.id.tv_num_name);
			viewHolder.votNum = (TextView) convertView.findViewById(R.id.tv_zan_num);
			
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		JSONObject object = getItem(position);
		if(object != null){
			ImageLoader.getInstance().displayImage(Dynamic.getPhotoUrl(object.optString("ActivityUserIcon")), viewHolder.image, 
					DisplayOptions.photoOpts());
			viewHolder.name.setText(object.optString("ActivityUserName"));
			// optString yields an empty string when VoteCount is absent, so a missing count is
			// shown as 0.
			String votNum = object.optString("VoteCount");
			if (TextUtils.isEmpty(votNum)) {
				votNum = "0";
			} 
			viewHolder.votNum.setText(votNum);
		}

		return convertView;
	}
	
	public class ViewHolder {
		/**
		 * 头像
		 */
		public ImageView image;
		/**
		 * 参赛选手名称
		 */
		public TextView name;
		/**
		 * 投票数
		 */
		public TextView votNum;

	}
}
