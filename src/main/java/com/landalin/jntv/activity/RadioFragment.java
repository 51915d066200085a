/*
 * Lists live radio stations of one media type, fetched page by page from the server, and opens a
 * player screen when a row is clicked. onCreateView reads the media type from the arguments, wires
 * the pull-to-refresh list to RadioAdapter and loads the first page; pulling down or up calls
 * load, which moves mStartRow and starts GetMediaT. The task's callbacks replace or extend
 * mJsonArray and hand it to the adapter. While the fragment is resumed, a minute tick receiver and
 * the shared audio controller both trigger redraws, so each row's play/pause icon follows
 * playback.
 */
package com.landalin.jntv.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.DialogUtil;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.VLCTool;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.interfaces.IAudioPlayer;

import uk.co.senab.photoview.DisplayOptions;

public final class RadioFragment extends Fragment implements AdapterView.OnItemClickListener, IAudioPlayer, PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Page size: each request passes start and start plus this value as the row bounds.
     */
    private static final int ITEMS_PER_PAGE = 20;

    private JSONArray mJsonArray;
    private String mMediaType;
    /**
     * Start row of the most recent request; load moves it forward one page or back to 0, and
     * GetMediaT.afterAll steps it back one page when a later page fails.
     */
    private int mStartRow = 0;

    /** 滚动栏 */
    private PullToRefreshListView mListView;
    private Dialog mProgressDialog;
    /** 数据存储适配器 */
    private RadioAdapter mAdapter;
    /**
     * Shared controller instance; this fragment is registered with it as an audio player only
     * between onResume and onPause.
     */
    private AudioServiceController mController = AudioServiceController.getInstance();

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        load(false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        load(true);
    }

    /**
     * Pulling up from the first page sets mStartRow to 20 and queries rows 20 to 40, the next pull
     * 40 to 60; pulling down resets it to 0 and queries 0 to 20. The task gets the application
     * context rather than the activity.
     */
    private void load(boolean loadMore) {
        if (loadMore) {
            mStartRow += ITEMS_PER_PAGE;
        } else {
            mStartRow = 0;
        }
        new GetMediaT(JNTVApplication.getAppContext()).execute(mMediaType, mStartRow, mStartRow + ITEMS_PER_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_ptr_list, null);
        // This loading dialog is cancelled in parseResultJSON once a response arrives.
        mProgressDialog = DialogUtil.createLoadingDialog(getActivity());
        mProgressDialog.show();
        mAdapter = new RadioAdapter(getActivity());
        mListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);
        // The click listener and adapter are set both on the pull-to-refresh wrapper and on its
        // inner ListView.
        mListView.getRefreshableView().setOnItemClickListener(this);
        mListView.getRefreshableView().setAdapter(mAdapter);
        ((TextView) rootView.findViewById(R.id.empty_message)).setText("还没有电台哦，敬请期待!");
        // Requires arguments holding a mediaId string; it is the query filter, and the value "0"
        // also makes every response replace the list after reordering.
        mMediaType = this.getArguments().getString("mediaId");
        // load media list from server
        load(false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // ACTION_TIME_TICK arrives each minute while registered, and the receiver redraws the
        // rows; both this registration and the audio player listener are undone in onPause, so
        // neither stays active while the fragment is paused.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        getActivity().registerReceiver(mReceiver, filter);
        mController.addAudioPlayer(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mController.removeAudioPlayer(this);
        getActivity().unregisterReceiver(mReceiver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position should -1
        JSONObject media = mAdapter.getItem(position - 1);
        schedulePlayLiveMedia(media);
    }

    private void schedulePlayLiveMedia(JSONObject media) {
        Intent mIntent = new Intent(getActivity(), PlayingLiveActivity.class);
        // Media.fromJSON turns the clicked row's JSON into a Media object, which is passed to
        // PlayingLiveActivity as the media extra.
        Media liveMedia = Media.fromJSON(media, true);
        String url = liveMedia.getNotes();
        System.out.println("=============" + url);

        mIntent.putExtra("media", liveMedia);
        startActivity(mIntent);
    }

    private boolean isMediaPlaying(String mediaLocation) {
        String cm = mController.getCurrentMediaLocation();
        // True only when the controller's current location equals the given URL and the controller
        // is playing; a null current location yields false.
        return cm != null && cm.equals(mediaLocation) && mController.isPlaying();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            mAdapter.notifyDataSetChanged();
        }

    };

    private class GetMediaT extends AsyncT {

        private int startRow = 0;
        
        GetMediaT(Context context) {
            super(context);
        }

        @Override
        public void afterAll() {
            // When a later page (startRow above 0) fails, mStartRow is stepped back one page so
            // the next pull up asks for the same rows again; a failed first page leaves it at 0.
            if (startRow > 0 && !isResultOK()) mStartRow -= ITEMS_PER_PAGE;
        }

        @Override
        public JSONObject doRequest(Object... params) {
            // startRow is kept on the task so that handleParsedResult and afterAll can tell
            // whether this request was for the first page.
            startRow = (Integer) params[1];
            int endRow = (Integer) params[2];
            return JNTV.queryCommon("D_Media", "MediaType", (String) params[0], "", "", startRow, endRow);
        }

        @Override
        public String getErrorMessage() {
            return null;
        }

        @Override
        public void handleParsedResult(Object rspObj) {
            if (rspObj != null && rspObj instanceof JSONArray) {
                // Media type "0" replaces the list with the reordered response whatever the start
                // row; other types replace it on the first page and append the new array after the
                // held one on later pages. An empty array leaves the list unchanged.
                if (mMediaType.equals("0")) {
                    if (((JSONArray) rspObj).length() > 0) {
                        JSONArray jsonArray = FileUtil.order2PropreOrder((JSONArray) rspObj);
                        mJsonArray = jsonArray;
                        mAdapter.setData(mJsonArray);
                    }
                } else {
                    if (((JSONArray) rspObj).length() > 0) {
                        if (startRow == 0) {
                            mJsonArray = (JSONArray) rspObj;
                            mAdapter.setData(mJsonArray);
                        } else if (startRow > 0) {
                            List<JSONArray> list = new ArrayList<JSONArray>();
                            list.add(mJsonArray);
                            list.add((JSONArray) rspObj);
                            JSONArray jsonArray = FileUtil.jsonArrayJoin(list);
                            mJsonArray = jsonArray;
                            mAdapter.setData(mJsonArray);
                        }
                    }
                }
                // Hides the list whenever the adapter ends up empty, for example when the first
                // response is an empty array and nothing was held before.
                mListView.setVisibility(mAdapter.getCount() <= 0 ? View.GONE : View.VISIBLE);
            }
        }

        @Override
        public Object parseResultJSON(JSONObject jsonObject) {
            // Ends the refresh indicator and closes the loading dialog before parsing, then
            // returns the D_Media array inside ResponseObject, or null when either is absent;
            // handleParsedResult ignores anything that is not a JSONArray.
            mListView.onRefreshComplete();
            if(mProgressDialog.isShowing()) {
                mProgressDialog.cancel();
            }
            JSONObject response = jsonObject.optJSONObject("ResponseObject");
            return response != null ? response.optJSONArray("D_Media") : null;
        }

    }

    private class RadioAdapter extends BaseAdapter {

        private class ViewHolder {
            private TextView txtTitle;
            private TextView txtType;
            private ImageView mImageView;
            private ImageButton playPause;
            private TextView txtCount;
        }

        private JSONArray mMediaList;
        private LayoutInflater mInflater;

        private RadioAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Reports zero until setData has supplied an array.
            return mMediaList != null ? mMediaList.length() : 0;
        }

        public void setData(JSONArray mediaList) {
            this.mMediaList = mediaList;
            this.notifyDataSetChanged();
        }

        @Override
        public JSONObject getItem(int position) {
            return mMediaList.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_live, null);

                viewHolder.playPause = (ImageButton) convertView.findViewById(R.id.btn_play_pause);
                viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.iv_image);
                viewHolder.txtType = (TextView) convertView.findViewById(R.id.tv_type_title);
                viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.txtCount = (TextView) convertView.findViewById(R.id.txt_count);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // populate item
            JSONObject media = getItem(position);
            // The icon compares the row's MediaUrl with the controller's state, so a
            // notifyDataSetChanged from the time tick or from update() refreshes it.
            viewHolder.playPause.setImageResource(isMediaPlaying(media.optString("MediaUrl")) ? R.drawable.ic_suspend : R.drawable.ic_play);
            viewHolder.playPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks up the row again by the position captured when this row was bound, and
                    // lets VLCTool toggle playback through the shared controller.
                    VLCTool.playPauseLiveMedia(mController, getItem(position));
                }
            });
            ImageLoader.getInstance().displayImage(Dynamic.getPhotoUrl(media.optString("Icon")), viewHolder.mImageView, DisplayOptions.musicOpts());
            viewHolder.txtType.setText(media.optString("Name"));
            // get the listeners count
            String listener = media.optString("NumberOfListener");
            // Listener counts are shown in units of ten thousand with one decimal: 25000 gives
            // "2.5 万" and 12345 gives "1.2 万"; a count of 1000 or less, or an empty value, shows
            // 0.1. A non-numeric value makes Integer.parseInt throw NumberFormatException.
            double counts = 0.1;
            if (!TextUtils.isEmpty(listener) && Integer.parseInt(listener) > 1000) {
                counts = Integer.parseInt(listener) / 10000.0;
            }
            String count = new DecimalFormat("#0.0").format(counts);
            viewHolder.txtCount.setText(count + " 万");
            viewHolder.txtTitle.setText(media.optString("CurrentProgram"));
            return convertView;
        }

    }

    @Override
    public void update() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateProgress() {

    }
}
