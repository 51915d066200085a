/*
 * Lists the audio items a user has favorited and lets the user play one or remove it from
 * favorites. On each resume two tasks run side by side: QueryFavorT fills mFavorArray with the
 * user's favorite records (D_AudioFavor), and QueryAudioT fills mAudioArray and the adapter with
 * the favorited audio rows (D_Audio). Tapping a row hands the whole list to PlayingNoLiveActivity.
 * A long press leads to a confirm dialog that finds the favorite record whose AudioID equals the
 * audio's RowKey and has DeleteMyFavorT delete that record by its own RowKey. The fragment is
 * registered with the audio service only between onResume and onPause.
 */
package com.landalin.jntv.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.activity.PlayingNoLiveActivity;
import com.landalin.jntv.adapter.VoiceListAdapter;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;

import droid.juning.li.tools.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.interfaces.IAudioPlayer;

public class MyFavoriteVoiceFragment extends Fragment implements
        IAudioPlayer, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private VoiceListAdapter mAdapter;
    /**
     * Audio rows from the last QueryAudioT result, the same array handed to the adapter; the
     * delete confirm step indexes it by list position to get the audio's RowKey.
     */
    private JSONArray mAudioArray;
    //D_AudioFavor收藏表rowkey保存好,删除的时候有用
    private JSONArray mFavorArray;
    /**
     * Read from the "userId" fragment argument; both query tasks filter by it.
     */
    private String mUserId;
    private ListView mListView;
    /**
     * Row chosen for deletion, or -1 when no delete is pending; DeleteMyFavorT removes this row
     * and resets it to -1.
     */
    private int mLastOperationPos = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // getArguments() must be non-null and carry "userId", or view creation fails here.
        mUserId = getArguments().getString("userId");

        View view = inflater.inflate(R.layout.layout_list_with_empty, null);
        mAdapter = new VoiceListAdapter(inflater.getContext());
        mListView = (ListView) view.findViewById(R.id.lv_list);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mListView.setAdapter(mAdapter);
        ((TextView) view.findViewById(R.id.empty_message)).setText("还没有收藏声音哦\n快去发现自己喜爱的声音吧~");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with removeAudioPlayer in onPause, so the service calls update() only while this
        // fragment is resumed.
        AudioServiceController.getInstance().addAudioPlayer(this);

        // The two queries finish independently, so mFavorArray can still be null when a delete is
        // confirmed; the confirm handler then returns without sending anything.
        new QueryFavorT(getActivity()).execute();
        new QueryAudioT(getActivity()).execute();
    }

    @Override
    public void onPause() {
        super.onPause();

        AudioServiceController.getInstance().removeAudioPlayer(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // If any row fails to convert or the activity cannot start, the exception is swallowed and
        // the tap does nothing.
        try {
            // Every row becomes a Media, not just the tapped one, so the player gets the full
            // queue plus a start index; tapping the third of five rows sends five items with index
            // 2.
            ArrayList<Media> list = new ArrayList<Media>();
            JSONArray array = mAdapter.getData();
            if (array == null || array.length() <= 0)
                return;
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                Media media = Media.fromJSON(item);
                list.add(media);
            }
            Intent intent = new Intent();
            intent.putExtra("media", list);
            intent.putExtra("index", position);
            intent.setClass(getActivity(), PlayingNoLiveActivity.class);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        popContextDialog(position);
        // Returning true consumes the long press so the same touch does not also count as a tap.
        return true;
    }

    /**
     * The menu has a single entry, so the handler ignores which and always goes to the delete
     * confirmation.
     */
    private void popContextDialog(final int position) {
        String[] MORE_ITEMS = new String[] {
            "删除"
        };
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setItems(MORE_ITEMS,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteFaovrVoice(position);
                        dialog.dismiss();
                    }
                });
        b.setCancelable(true).show();
    }

    private void deleteFaovrVoice(final int position) {
        // Saved before the dialog appears because DeleteMyFavorT's result step uses this field,
        // not its own position, to pick the row to remove.
        mLastOperationPos = position;
        final JSONObject item = mAdapter.getItem(position);
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setMessage("确实要删除《" + item.optString("Name") + "》吗？");
        b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mFavorArray == null)
                    return;
                // Scans favorite records for the first one whose AudioID equals the chosen audio's
                // RowKey; that record's own RowKey is what gets deleted, and if no record matches
                // nothing is sent.
                for (int i = 0; i < mFavorArray.length(); i++) {
                    JSONObject jsonObject = mFavorArray.optJSONObject(i);
                    if (jsonObject.optString("AudioID").equals(mAudioArray.optJSONObject(position).optString("RowKey"))) {
                        new DeleteMyFavorT(getActivity()).execute(position, jsonObject.optString("RowKey"));//RowKey,收藏id，删除用
                        break;
                    }
                }
            }
        });
        b.setNegativeButton("取消", null);
        b.setCancelable(true);
        b.show();
    }

    @Override
    public void update() {
        // Called by the audio service controller while registered; redraws the rows from the
        // current adapter data.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateProgress() {
    }

    private void showEmpty() {
        // Hides the list when the adapter holds no rows and shows it otherwise.
        AppUtils.setViewVisibility(mListView, mAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     *
     * 取消收藏
     */
    private class DeleteMyFavorT extends AsyncT {
        private ProgressDialog mProgress;
        /**
         * Set from params but not read; removal goes by mLastOperationPos.
         */
        int position = 0;

        public DeleteMyFavorT(Context context) {
            super(context);

            mProgress = new ProgressDialog(context);
            mProgress.setMessage("删除中，请稍候");
            mProgress.setCancelable(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress.show();
        }

        @Override
        public JSONObject doRequest(Object... params) {
            // Expects params in the order (Integer position, String favorite RowKey), as passed by
            // the confirm handler.
            position = (Integer)params[0];
            String rowKey = (String) params[1];//params[1]为收藏id
            return JNTV.delete("D_AudioFavor", rowKey, false);
        }

        @Override
        public void handleParsedResult(Object r) {
        }

        @Override
        public Object parseResultJSON(JSONObject r) {
            // Removes the row locally instead of reloading; the guard and the reset to -1 keep a
            // second result from removing another row.
            if (mLastOperationPos >= 0) {
                mAdapter.remove(mLastOperationPos);
                mLastOperationPos = -1;
            }
            return null;
        }

        @Override
        public String getErrorMessage() {
            return "删除收藏声音失败";
        }

        @Override
        public void afterAll() {
            mProgress.dismiss();
        }
    }

    /**
     *
     * 声音数据
     */
    private class QueryAudioT extends AsyncT {

        public QueryAudioT(Context context) {
            super(context);
        }

        @Override
        public JSONObject doRequest(Object... params) {
            // Offset 0 with Integer.MAX_VALUE as the count asks for all of the user's favorited
            // audio in one request.
            return JNTV.getFavorOrPublish("D_Audio", mUserId, "Favor", 0, Integer.MAX_VALUE);
        }

        @Override
        public Object parseResultJSON(JSONObject r) {
            JSONObject resObj = r.optJSONObject("ResponseObject");
            // A response without ResponseObject yields null, which handleParsedResult ignores,
            // leaving the previous list shown.
            return resObj != null ? resObj.optJSONArray("D_Audio") : null;
        }

        @Override
        public void handleParsedResult(Object r) {
            if (r != null && r instanceof JSONArray) {
                mAudioArray = (JSONArray)r;
                mAdapter.setData((JSONArray)r);
            }
        }

        @Override
        public String getErrorMessage() {
            return null;
        }

        @Override
        public void afterAll() {
            // Rechecks list visibility whether the query produced rows or not.
            showEmpty();
        }
    }

    /**
     *
     * 收藏数据
     */
    private class QueryFavorT extends AsyncT {

        public QueryFavorT(Context context) {
            super(context);
        }

        @Override
        public JSONObject doRequest(Object... params) {
            // Fetches every D_AudioFavor record whose F_CRUser is this user, with F_CRDATE and "1"
            // as the remaining query arguments.
            return JNTV.queryCommon("D_AudioFavor", "F_CRUser", mUserId, "F_CRDATE", "1", 0, Integer.MAX_VALUE);
        }

        @Override
        public void handleParsedResult(Object r) {
            if (r != null && r instanceof JSONArray) {
                // A non-array result leaves any earlier mFavorArray in place.
                mFavorArray = (JSONArray)r;
            }
        }

        @Override
        public Object parseResultJSON(JSONObject r) {
            JSONObject resObj = r.optJSONObject("ResponseObject");
            return resObj != null ? resObj.optJSONArray("D_AudioFavor") : null;
        }

        @Override
        public String getErrorMessage() {
            return "";
        }

        @Override
        public void afterAll() {
        }
    }
}
