/*
 * Shows chat messages from a JSONArray, one row per message, using the left-side text layout for
 * every row. setData swaps the array and redraws. getView reuses rows through a tagged ViewHolder,
 * sets the sender's name and the content, and asks the shared ImageLoader for the sender's icon
 * after passing it through Dynamic.getPhotoUrl.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.db.Dynamic;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

public class ChatMsgViewAdapter extends BaseAdapter {

	private JSONArray data;
	private LayoutInflater mInflater;

	public ChatMsgViewAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Passing null empties the list, since getCount then reports zero.
	 */
	public void setData(JSONArray d) {
		data = d;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.length();
	}

	@Override
	public JSONObject getItem(int position) {
		return data.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();

			// Every message, whatever its sender, uses the same layout, so one view type is
			// enough.
			view = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
			holder.usericon = (ImageView) view.findViewById(R.id.iv_userhead);
			holder.userName = (TextView) view.findViewById(R.id.tv_username);
			holder.content = (TextView) view.findViewById(R.id.tv_chatcontent);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		JSONObject item = getItem(position);
		// optString gives an empty string for a missing key, so absent fields show as blank text.
		holder.userName.setText(item.optString("F_CRUserName"));
		holder.content.setText(item.optString("Content"));
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The icon is requested on every bind, so a recycled row's image is replaced by the
		// current sender's.
		imageLoader.displayImage(Dynamic.getPhotoUrl(item.optString("F_CRUserIcon")),
				holder.usericon, DisplayOptions.photoOpts());

		return view;
	}

	private class ViewHolder {
		private ImageView usericon;
		private TextView userName;
		private TextView content;
	}

}
