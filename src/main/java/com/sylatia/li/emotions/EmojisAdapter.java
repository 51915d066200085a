/*
 * Supplies grid cells for one page of emoji file names and adds a final backspace cell. Each cell
 * decodes its bitmap through the shared EmojiUtils.
 */
package com.sylatia.li.emotions;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.landalin.dingdongfm.R;

public class EmojisAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private String[] mEmojiArray;
	private EmojiUtils mEmojiUtils;

	public EmojisAdapter(Context context, String[] emojiArray) {

		mEmojiArray = emojiArray;
		mInflater = LayoutInflater.from(context);
		mEmojiUtils = EmojiUtils.getInstance(context);
	}

	@Override
	public int getCount() {

		// A null array gives an empty grid with no backspace cell; otherwise there is one extra
		// cell for backspace.
		return mEmojiArray == null ? 0 : mEmojiArray.length + 1;
	}

	@Override
	public String getItem(int position) {

		// The last cell is always the backspace key
		if (position < getCount() - 1)
			return mEmojiArray[position];
		else
			return EmojiUtils.BACKSPACE;
	}

	@Override
	public long getItemId(int id) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// The ImageView is stored as the tag so recycled views skip the findViewById lookup.
			convertView = mInflater.inflate(R.layout.grid_item_emoji, null);
			ImageView iv_emoji = (ImageView) convertView
					.findViewById(R.id.iv_emoji);
			convertView.setTag(iv_emoji);
		}
		// Items are asset file names, and backspace.png is also loaded from the emoji folder.
		String emojiName = getItem(position);
		if (!TextUtils.isEmpty(emojiName)) {
			((ImageView) convertView.getTag())
					.setImageBitmap(mEmojiUtils.getBitmapByEmojiFile(emojiName));
		}
		return convertView;
	}
}
