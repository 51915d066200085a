/*
 * Shows one user's posts as a pull-to-refresh list grouped by calendar day, and redraws play/pause
 * icons when audio playback changes. load() builds a paged query from the "userId" argument and
 * runs it in a background task. The task's result goes to jsonArray2Content, which appends one
 * list of DynmicBean per day to mContent. DynamicAdapter then draws one row per day, with a child
 * view per post chosen by its PublishType. The fragment registers with AudioServiceController
 * while resumed so that update() can refresh the list.
 */
package com.landalin.jntv.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sylatia.li.emotions.EmojiUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.VLCTool;
import com.landalin.jntv.view.News;

import droid.juning.li.tools.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.interfaces.IAudioPlayer;

import uk.co.senab.photoview.DisplayOptions;

public class Anchor_DynamicsFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, IAudioPlayer {

	private PullToRefreshListView mListView;

	private DynamicAdapter mAdapter;

	/**
	 * One inner list per day, in the order the server returned the rows; the adapter's row count
	 * is the number of days, not the number of posts.
	 */
	public ArrayList<ArrayList<DynmicBean>> mContent;

	private AudioServiceController mController;
	private EmojiUtils mEmojiUtils;

	/**
	 * First row offset of the last page requested. It is advanced before a page-append request and
	 * rolled back in afterAll if that request fails.
	 */
	private int mStartRow = 0;

	private final int ITEMS_PER_PAGE = 10;

	/**
	 * A refresh resets the offset to 0 and asks for rows 0 to 10. An append moves the offset on by
	 * one page first, so the next request asks for rows 10 to 20, and so on.
	 */
	private void load(boolean append) {
		if (!append) {
			mStartRow = 0;
		} else {
			mStartRow += ITEMS_PER_PAGE;
		}
		// The eighth argument carries the append flag through to the task so that its result is
		// merged in the right way. doRequest reads the arguments by position, so their order must
		// match.
		new QueryAnchorDynamic(getActivity())
				.execute(
						"D_Dynamics",
						"F_CRUser",
						getArguments().getString("userId"),
						"F_CHDATE",
						"1",
						Integer.valueOf(mStartRow),
						Integer.valueOf(mStartRow + ITEMS_PER_PAGE),
						Boolean.valueOf(append));
	}

	private ImageLoader mImageLoader;

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		load(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		load(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEmojiUtils = EmojiUtils.getInstance(getActivity());
		mAdapter = new DynamicAdapter();
		mImageLoader = ImageLoader.getInstance();
		mController = AudioServiceController.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_ptr_list, null);
		mListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		mListView.setOnRefreshListener(this);
		// BOTH enables pull-down (reload from the first page) and pull-up (next page).
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.getRefreshableView().setAdapter(mAdapter);
		((TextView) view.findViewById(R.id.empty_message)).setText("最近静悄悄的~");
		// The first page is requested as soon as the view exists, so a recreated view reloads from
		// offset 0.
		load(false);
		return view;
	}

	/**
	 * 将数组分组 按天
	 */
	public void jsonArray2Content(JSONArray jsonArray, boolean isAppend) {
		// A refresh replaces the whole day list, while an append keeps the existing days and adds
		// after them. The grouping date restarts from the first new row, so a day that spans two
		// pages becomes two groups.
		if (!isAppend) {
			mContent = new ArrayList<ArrayList<DynmicBean>>();
		}
		try {
			// Only the first 10 characters of F_CRDATE are compared, so rows are grouped by date
			// and their time of day is ignored. An empty array throws here and is caught below,
			// leaving mContent unchanged.
			String lastDate = jsonArray.getJSONObject(0).getString("F_CRDATE")
					.substring(0, 10);
			ArrayList<DynmicBean> item = null;
			// i advances only inside the inner loop. When a row's date differs, the inner loop
			// breaks without consuming that row, and the outer loop opens a new group for it.
			for (int i = 0; i < jsonArray.length();) {
				// The group just finished is stored when a new day starts. On the first pass item
				// is still null, so nothing is added.
				if (i != 0 && item != null) {
					mContent.add(item);
				}
				item = new ArrayList<DynmicBean>();
				while (i < jsonArray.length()) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					DynmicBean bean = new DynmicBean();
					bean.setJson(jsonObject);
					bean.setContentString(jsonObject.getString("Content"));
					String typeString = jsonObject.optString("PublishType");
					if (TextUtils.isEmpty(typeString)) {
						bean.setPublishType(0);
					} else {
						bean.setPublishType(Integer.parseInt(typeString));
					}
					String dateString = jsonObject.getString("F_CRDATE")
							.substring(0, 10);
					// Example: rows dated on days A, A, B give i=0 and i=1 in the first group. At
					// i=2 the date changes, the loop breaks, and the first group is stored. The
					// final group [B] is added after the loop.
					if (!dateString.equals(lastDate)) {
						lastDate = dateString;
						break;
					} else {
						// Assumes a yyyy-MM-dd prefix: characters 5 to 7 hold the month and 8 to
						// 10 hold the day.
						bean.setMonth(dateString.substring(5, 7));
						bean.setDay(dateString.substring(8, 10));
						item.add(bean);
						i++;
					}
				}
			}
			// The last group is never stored inside the loop, so it is added here.
			mContent.add(item);
			mAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs the dynamics query off the UI thread. The override order (doRequest, then
	 * parseResultJSON, handleParsedResult and afterAll) is set by AsyncT.
	 */
	private class QueryAnchorDynamic extends AsyncT {

		public QueryAnchorDynamic(Context context) {
			super(context);
		}

		private boolean isAppend = false;

		@Override
		public JSONObject doRequest(Object... params) {
			// Index 7 is the append flag that load() passed in. It is kept in a field so that
			// handleParsedResult and afterAll can use it later.
			isAppend = (Boolean) params[7];
			return JNTV.queryCommon((String) params[0], (String) params[1],
					(String) params[2], (String) params[3], (String) params[4],
					(Integer) params[5], (Integer) params[6]);
		}

		@Override
		public Object parseResultJSON(JSONObject response) {
			// The refresh indicator is stopped before parsing, so it ends even when the response
			// lacks the expected keys and null is returned.
			mListView.onRefreshComplete();
			JSONArray jsonArray = null;
			try {
				jsonArray = response.getJSONObject("ResponseObject")
						.getJSONArray("D_Dynamics");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonArray;
		}

		@SuppressLint("NewApi")
		@Override
		public void handleParsedResult(Object result) {
			// An empty or missing result leaves mContent as it was, so a refresh that returns
			// nothing keeps the old rows on screen.
			if (result == null || ((JSONArray) result).length() <= 0) {
				return;
			}
			try {
				jsonArray2Content((JSONArray) result, isAppend);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public String getErrorMessage() {
			return null;
		}

		@Override
		public void afterAll() {
			// A failed page-append undoes the offset change made in load(), so the next pull-up
			// asks for the same page again.
			if (isAppend && !isResultOK()) mStartRow -= ITEMS_PER_PAGE;
			AppUtils.setViewVisibility(mListView,
					mAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Adapter over mContent in which each position is one day. getItem and getItemId are not used
	 * by this list.
	 */
	private class DynamicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mContent == null ? 0 : mContent.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A fresh row is inflated on every call and convertView is ignored, because each day
			// holds a different number of child posts.
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.listitem_anchor_dynamics, null);
			LinearLayout border = (LinearLayout) view
					.findViewById(R.id.ll_add_location);
			TextView tv = (TextView) view.findViewById(R.id.tv_day);
			// The day and month labels come from the first post of the group. Every post in a
			// group shares that date, and a group built by jsonArray2Content is never empty.
			tv.setText(mContent.get(position).get(0).getDay());
			tv = (TextView) view.findViewById(R.id.tv_month);
			tv.setText(mContent.get(position).get(0).getMonth());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// One LayoutParams instance, with 8-pixel margins, is shared by every child post in
			// this row.
			params.setMargins(8, 8, 8, 8);
			for (int i = 0; i < mContent.get(position).size(); i++) {
				final DynmicBean bean = mContent.get(position).get(i);
				View item = null;
				TextView content = null;
				// 0 is a text post with its image hidden, 1 is a forwarded audio post with a play
				// button, and 2 is a post showing media images. Any other type adds no view for
				// that post.
				switch (bean.getPublishType()) {
				case 0:
					item = LayoutInflater
							.from(getActivity())
							.inflate(
									R.layout.fragment_album_dynamic_item_type0,
									null);
					ImageView Iv = (ImageView) item
							.findViewById(R.id.iv_content);
					Iv.setVisibility(View.GONE);
					content = (TextView) item.findViewById(R.id.tv_content);
					content.setText(mEmojiUtils.convert(getActivity(),
							bean.getContentString()));
					break;
				case 1:
					item = LayoutInflater
							.from(getActivity())
							.inflate(
									R.layout.fragment_album_dynamic_item_type1,
									null);
					Iv = (ImageView) item.findViewById(R.id.iv_content);
					String iconGuid = bean.getJson().optString("ForwardAudioIcon");
					String fowrodAudioGUID = bean.getJson().optString("ForwardAudioGUID");
					mImageLoader.displayImage(Dynamic.getPhotoUrl(iconGuid), Iv,
							DisplayOptions.photoOpts());
					ImageView play = (ImageView) item.findViewById(R.id.iv_play);
					// The icon shows pause only when the controller is playing this post's
					// forwarded audio URL. Later playback changes reach the icon through update()
					// and refresh().
					play.setImageResource(VLCTool.isMediaPlaying(mController, Dynamic.formURL(fowrodAudioGUID)) ? R.drawable.ic_suspend : R.drawable.ic_play);
					play.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// A one-item playlist is built from the post JSON and handed to the
							// controller to toggle play and pause.
							Media media = Media.fromDynamic(bean.getJson());
							ArrayList<Media> list = new ArrayList<Media>();
							list.add(media);
							VLCTool.playPauseLiveMedia(mController, list, 0);
						}
					});
					content = (TextView) item.findViewById(R.id.tv_content);
					content.setText(mEmojiUtils.convert(getActivity(),
							bean.getContentString()));
					break;
				case 2:
					item = LayoutInflater
							.from(getActivity())
							.inflate(
									R.layout.fragment_album_dynamic_item_type2,
									null);
					FrameLayout fl = (FrameLayout) item
							.findViewById(R.id.fl_include);
					fl.addView(News.getMediaImages(getActivity(),
							bean.getJson(), 36, 4));
					content = (TextView) item.findViewById(R.id.tv_content);
					content.setText(mEmojiUtils.convert(getActivity(),
							bean.getContentString()));
					break;
				default:
					break;
				}
				// Stays null for an unknown PublishType, so such posts are skipped.
				if (item != null) {
					item.setLayoutParams(params);
					border.addView(item);
				}

			}
			return view;
		}

	}

	/**
	 * Holds one parsed post. The raw JSON is kept for the fields that only certain post types
	 * need.
	 */
	private class DynmicBean {
		private String contentString;
		private String month;
		private String day;
		private JSONObject json;
		private int publishType;

		public int getPublishType() {
			return publishType;
		}

		public void setPublishType(int publishType) {
			this.publishType = publishType;
		}

		public String getMonth() {
			return month;
		}

		public void setMonth(String month) {
			this.month = month;
		}

		public String getDay() {
			return day;
		}

		public void setDay(String day) {
			this.day = day;
		}

		public String getContentString() {
			return contentString;
		}

		public void setContentString(String contentString) {
			this.contentString = contentString;
		}

		public DynmicBean() {
		}

		public JSONObject getJson() {
			return json;
		}

		public void setJson(JSONObject json) {
			this.json = json;
		}

	}

	private void refresh() {
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registration happens only while the fragment is resumed and is undone in onPause. The
		// adapter is refreshed on resume to catch playback changes that happened while paused.
		mController.addAudioPlayer(this);
		refresh();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mController.removeAudioPlayer(this);
	} 
	
	/**
	 * Called by the audio controller when playback state changes. The list is redrawn so that the
	 * play/pause icons match the current media.
	 */
	@Override
	public void update() {
		refresh();
	}

	@Override
	public void updateProgress() {
		
	}

}
