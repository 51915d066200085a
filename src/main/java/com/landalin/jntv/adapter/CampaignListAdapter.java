/*
 * Feeds campaign entries held in one JSONArray into rows built from the listitem_fragment_campaign
 * layout. setData replaces the array, and the two appendData overloads add to its end; all three
 * call notifyDataSetChanged so the list redraws. getView reuses rows through a ViewHolder kept in
 * the row's tag. It then passes the entry and its cover, icon, name and time views to
 * ActivityTool, and passes the entry's Status value with the status, hot and new badge views.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.tool.ActivityTool;

import org.json.JSONArray;
import org.json.JSONObject;

public class CampaignListAdapter extends BaseAdapter {
	
	private JSONArray mArray = new JSONArray();
	private Context mContext;
	

	public CampaignListAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}

	/**
	 * The array is used as given. A null argument makes getCount report zero, and a later append
	 * starts a fresh array.
	 */
	public void setData(JSONArray array){
		mArray = array;
    	notifyDataSetChanged();
	}
	
	public void appendData(JSONObject bean){
		if(mArray==null){
			mArray = new JSONArray();
		}
		mArray.put(bean);
		notifyDataSetChanged();
	}

    /**
     * optJSONObject yields null for an element that is not an object, so such an element is still
     * added and counts as a row. Example: appending [{...}, 5] grows the count by two, and getView
     * leaves the second row's views unbound.
     */
    public void appendData(JSONArray jsonArray){
        if(mArray==null){
            mArray = new JSONArray();
        }
        if(jsonArray != null){
            for(int i = 0;i < jsonArray.length();i ++){
                mArray.put(jsonArray.optJSONObject(i));
            }
        }
        notifyDataSetChanged();
    }
	
	@Override
	public int getCount() {
		return mArray == null ? 0 : mArray.length();
	}

	@Override
	public JSONObject getItem(int position) {
		return mArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever entries are replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder h;
		// Child views are looked up once per new row and cached in the tag, and recycled rows
		// reuse those references.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_fragment_campaign, null);
            h = new ViewHolder();
            h.isNew = (ImageView)convertView.findViewById(R.id.iv_new);
			h.coverView = (ImageView)convertView.findViewById(R.id.iv_cover);
			h.iconView = (ImageView)convertView.findViewById(R.id.civ_user_icon);
			h.nameView = (TextView)convertView.findViewById(R.id.tv_name);
            h.hot = (ImageView)convertView.findViewById(R.id.iv_hot);
            h.status = (ImageView)convertView.findViewById(R.id.iv_status);
			h.dateView = (TextView)convertView.findViewById(R.id.tv_time);
			convertView.setTag(h);
		}else{
			h = (ViewHolder)convertView.getTag();
		}
		final JSONObject obj = getItem(position);
		if(obj != null){
			ActivityTool.setActivityOtherMsg(obj,h.coverView,h.iconView,h.nameView,h.dateView);
            // An entry without a Status key is treated as status "2".
            String activityStatus = obj.optString("Status","2");
            ActivityTool.setActivitySmallIcon(activityStatus,h.status,h.hot,h.isNew);
		}
		return convertView;
	}
	private class ViewHolder{
        private ImageView isNew,coverView,hot;
		private ImageView iconView, status;
		private TextView nameView,dateView;
	}
}
