/*
 * Shows a fixed list of seven ranking rows and opens a detail screen for the row that is tapped.
 * onCreate builds the list, and RankingAdapter draws each row from two parallel static arrays, one
 * of titles and one of icons. mSpacingPositions marks the rows that start a group and so show a
 * spacer view. onItemClick maps the tapped position to a target activity and a set of extras.
 * Positions 0–2 open RecommendAnchorActivity, 3–4 open RecommendAlbumActivity, and 5–6 open
 * RecommendAudioActivity.
 */
package com.landalin.jntv.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.landalin.dingdongfm.R;

import droid.juning.li.tools.AppUtils;
import droid.juning.li.tools.activity.NoTitleActivity;

import java.util.ArrayList;

public class Find_RankingActivity extends NoTitleActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * RANKING_ITEMS and RANKING_ITEM_ICONS are read by the same position, so both must keep the
	 * same length and order, and that order must match the cases in onItemClick.
	 */
	private static final String[] RANKING_ITEMS = { "热门主播", "推荐主播", "新晋主播",
			"热门专辑", "推荐专辑", "热门声音", "推荐声音" };
	private static final int[] RANKING_ITEM_ICONS = { R.drawable.ic_rmzb,
			R.drawable.ic_tjzb, R.drawable.ic_xjzb, R.drawable.ic_rmzj,
			R.drawable.ic_tjzj, R.drawable.ic_rmsy, R.drawable.ic_tjsy };
	private TextView mTitle;
	private ListView mRankingList;
	private ArrayList<Integer> mSpacingPositions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_ranking);
		// The positions 0, 3 and 5 are the first rows of the anchor, album and audio groups, which
		// are the targets chosen in onItemClick. getView shows the spacer only on these rows.
		mSpacingPositions = new ArrayList<Integer>();
		mSpacingPositions.add(0);
		mSpacingPositions.add(3);
		mSpacingPositions.add(5);

		mTitle = (TextView) findViewById(R.id.tv_num1_title);
		mTitle.setText("排行榜");
		mRankingList = (ListView) findViewById(R.id.lv_ranking);
		// A transparent selector means a pressed row shows no highlight colour from the list.
		mRankingList.setSelector(new ColorDrawable(Color.TRANSPARENT));
		findViewById(R.id.iv_back).setOnClickListener(this);
		RankingAdapter adapter = new RankingAdapter(this);
		mRankingList.setAdapter(adapter);
		mRankingList.setOnItemClickListener(this);
		// INVISIBLE hides the broadcast view but keeps its space in the layout, unlike GONE.
		AppUtils.setViewVisibility(findViewById(R.id.tv_broadcast),
				View.INVISIBLE);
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
	 * Each case passes a title, a method name and four numbered extras. "01" is a table name. "02"
	 * is a String ("Top" or "Lastest") for getLatestTop but the int 1 for getRecommands, so a
	 * receiver must read it with the matching type. "03" and "04" are 0 and Integer.MAX_VALUE. A
	 * position outside 0–6 does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (position) {
		case 0:
            Intent intent01 = new Intent(this,RecommendAnchorActivity.class);
            intent01.putExtra("title","热门主播");
            intent01.putExtra("method","getLatestTop");
            intent01.putExtra("01","UserTable");
            intent01.putExtra("02","Top");
            intent01.putExtra("03", 0);
            intent01.putExtra("04", Integer.MAX_VALUE);
			startActivity(intent01);
			break;
		case 1:
            Intent intent02 = new Intent(this,RecommendAnchorActivity.class);
            intent02.putExtra("title","推荐主播");
            intent02.putExtra("method","getRecommands");
            intent02.putExtra("01","UserTable");
            intent02.putExtra("02",1);
            intent02.putExtra("03", 0);
            intent02.putExtra("04", Integer.MAX_VALUE);
			startActivity(intent02);
			break;
		case 2:
            Intent intent03 = new Intent(this,RecommendAnchorActivity.class);
            intent03.putExtra("title","新晋主播");
            intent03.putExtra("method","getLatestTop");
            intent03.putExtra("01","UserTable");
            intent03.putExtra("02","Lastest");
            intent03.putExtra("03", 0);
            intent03.putExtra("04", Integer.MAX_VALUE);
			startActivity(intent03);
			break;
		case 3:
            Intent intent04 = new Intent(this,RecommendAlbumActivity.class);
            intent04.putExtra("title","热门专辑");
            intent04.putExtra("method","getLatestTop");
            intent04.putExtra("01","D_Album");
            intent04.putExtra("02","Top");
            intent04.putExtra("03", 0);
            intent04.putExtra("04", Integer.MAX_VALUE);
			startActivity(intent04);
			break;
		case 4:
            Intent intent05 = new Intent(this,RecommendAlbumActivity.class);
            intent05.putExtra("title","推荐专辑");
            intent05.putExtra("method","getRecommands");
            intent05.putExtra("01","D_Album");
            intent05.putExtra("02",1);
            intent05.putExtra("03", 0);
            intent05.putExtra("04", Integer.MAX_VALUE);
			startActivity(intent05);
			break;
		case 5:
            Intent intent06 = new Intent(this,RecommendAudioActivity.class);
            intent06.putExtra("title","热门声音");
            intent06.putExtra("method","getLatestTop");
            intent06.putExtra("01","D_Audio");
            intent06.putExtra("02","Top");
            intent06.putExtra("03", 0);
            intent06.putExtra("04", Integer.MAX_VALUE);
			startActivity(intent06);
			break;
		case 6:
            Intent intent07 = new Intent(this,RecommendAudioActivity.class);
            intent07.putExtra("title","推荐声音");
            intent07.putExtra("method","getRecommands");
            intent07.putExtra("01","D_Audio");
            intent07.putExtra("02",1);
            intent07.putExtra("03", 0);
            intent07.putExtra("04", Integer.MAX_VALUE);
			startActivity(intent07);
			break;
		}
	}

	/**
	 * The adapter is backed only by the static arrays, so its row count is always seven and its
	 * content never changes at run time.
	 */
	private class RankingAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;

		private RankingAdapter(Context context) {
			this.layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return RANKING_ITEMS.length;
		}

		@Override
		public String getItem(int position) {
			return RANKING_ITEMS[position];
		}

		/**
		 * getItemId returns 0 for every row, so the id passed to onItemClick cannot tell rows
		 * apart; the switch there relies on position instead.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row view is inflated only when the list has none to recycle. Its child views
			// are cached in a ViewHolder stored as the tag, so later calls skip findViewById.
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.listitem_ranking_list, null);
				holder = new ViewHolder();
				holder.space = convertView.findViewById(R.id.v_empty);
				holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The spacer must be set in both branches because a recycled view keeps its old
			// visibility. For example, row 4 reusing row 3's view would otherwise still show the
			// spacer.
			if (mSpacingPositions.contains(position)) {
				AppUtils.setViewVisibility(holder.space, View.VISIBLE);
			} else {
				AppUtils.setViewVisibility(holder.space, View.GONE);
			}
			holder.name.setText(getItem(position));
			holder.icon.setImageResource(RANKING_ITEM_ICONS[position]);
			return convertView;
		}

		private class ViewHolder {
			private ImageView icon;
			private TextView name;
			private View space;
		}
	}
}
