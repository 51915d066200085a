/*
 * Shows the audio items a user has published; editing, deleting and publishing are offered only
 * when the "isMe" argument is true. QueryMyAudioT loads the list when the view is created and
 * again on every RELEASE_DYNAMIC broadcast, whose receiver lives from onAttach to onDetach. A long
 * press offers edit or delete: edit starts ModifyVoiceActivity with request code 216 and swaps in
 * the returned JSON, while delete removes the D_Audio record by RowKey and then drops the row from
 * the adapter. mLastOperationPos carries the chosen row across these asynchronous steps.
 */
package com.landalin.jntv.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.activity.ModifyVoiceActivity;
import com.landalin.jntv.activity.PlayingNoLiveActivity;
import com.landalin.jntv.activity.ReleaseActivity;
import com.landalin.jntv.adapter.VoiceListAdapter;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;

import droid.juning.li.tools.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.interfaces.IAudioPlayer;

public class MyVoiceFragment extends Fragment implements IAudioPlayer,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {

    /**
     * Kept from onAttach so onDetach unregisters the receiver on the same activity it was
     * registered with.
     */
    private Activity mActivity;
    private ListView mListView;
    private VoiceListAdapter mAdapter;
    private String mUserId;
    /**
     * True when the list belongs to the logged-in user; decides whether the owner controls are
     * wired up.
     */
    private boolean mIsMe = false;
    /**
     * Row awaiting an edit result or a delete response, or -1 when none; each path resets it after
     * applying its change.
     */
    private int mLastOperationPos = -1;

    /**
     * Any broadcast matching the filter triggers a full reload of the list.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            load();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        IntentFilter fi = new IntentFilter();
        fi.addAction("com.landalin.jntv.activity.RELEASE_DYNAMIC");
        // Registered in onAttach and unregistered in onDetach, so reloads can happen whenever the
        // fragment is attached, even while paused.
        mActivity.registerReceiver(mBroadcastReceiver, fi);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity.unregisterReceiver(mBroadcastReceiver);
        mActivity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Both arguments are required; getArguments() must be non-null.
        mUserId = getArguments().getString("userId");
        mIsMe = getArguments().getBoolean("isMe");
        View view = inflater.inflate(R.layout.fragment_my_voice, null);

        mAdapter = new VoiceListAdapter(inflater.getContext());
        mListView = (ListView) view.findViewById(R.id.lv_list);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);
        // Only the owner gets the release button and the long-press menu; others can only tap a
        // row to play it.
        if (mIsMe) {
            AppUtils.setViewVisibility(view.findViewById(R.id.btn_release_voice), View.VISIBLE);
            mListView.setOnItemLongClickListener(this);
            view.findViewById(R.id.btn_release_voice).setOnClickListener(this);
        } else {
            AppUtils.setViewVisibility(view.findViewById(R.id.btn_release_voice), View.GONE);
        }
        if (mIsMe) {
            ((TextView) view.findViewById(R.id.empty_message)).setText("快去发布属于自己的声音吧~");
        } else {
            ((TextView) view.findViewById(R.id.empty_message)).setText("他还没有发布声音~");
        }
        // Initial load happens here, not in onResume; later refreshes come from the broadcast
        // receiver.
        load();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        AudioServiceController.getInstance().addAudioPlayer(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        AudioServiceController.getInstance().removeAudioPlayer(this);
    }

    private void load() {
        // Sends both the profile's user id and the logged-in user's id; requires a logged-in user
        // to be present.
        String loginUser = ((JNTVApplication)getActivity().getApplication())
                .getLoginUser().getUserId();
        new QueryMyAudioT(getActivity()).execute(mUserId, loginUser);
    }

    @Override
    public void onClick(View v) {
        // Only the release button is bound to this listener, so no view id check is needed.
        Intent intent = new Intent(getActivity(), ReleaseActivity.class);
        intent.putExtra("from", "new_voice");
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        try {
            // Builds the full queue of Media from every row and starts the player at the tapped
            // index; any exception drops the tap silently.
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
        // Returning true consumes the long press so the tap handler does not also run.
        return true;
    }

    private void popContextDialog(final int position) {
        String[] MORE_ITEMS = new String[] {
                "编辑", "删除"
        };
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setItems(MORE_ITEMS,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 and 1 match the order of MORE_ITEMS: edit, then delete.
                        if (which == 0) {
                            modifyVoice(position);
                        } else if (which == 1) {
                            deleteVoice(position);
                        }
                        dialog.dismiss();
                    }
                });
        b.setCancelable(true).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK answer to request code 216, the code modifyVoice uses, is handled; the
        // "json" extra must hold JSON text, and a parse error leaves the row unchanged.
        if (requestCode == 216  && resultCode == Activity.RESULT_OK) {//edit
            JSONObject obj;
            try {
                obj = new JSONObject(data.getStringExtra("json"));
                if (mLastOperationPos >= 0) {
                    mAdapter.replace(mLastOperationPos, obj);
                    mLastOperationPos = -1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void modifyVoice(final int position) {
        // Saved before the editor starts so onActivityResult knows which row to replace.
        mLastOperationPos = position;
        Intent intent = new Intent(getActivity(), ModifyVoiceActivity.class);
        // The row is passed as JSON text and comes back the same way in the "json" result extra.
        intent.putExtra("json", mAdapter.getItem(position).toString());
        startActivityForResult(intent, 216);
    }

    private void deleteVoice(final int position) {
        // Saved before confirmation; DeleteMyAudioT's result step removes this row.
        mLastOperationPos = position;

        final JSONObject item = mAdapter.getItem(position);
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setMessage("确实要删除《" + item.optString("Name") + "》吗？");
        b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletes by the RowKey captured when the dialog was built.
                new DeleteMyAudioT(getActivity()).execute(item.optString("RowKey"));
            }
        });
        b.setNegativeButton("取消", null);
        b.setCancelable(true);
        b.show();
    }

    @Override
    public void update() {
        // Called by the audio service controller while registered; redraws the rows from current
        // adapter data.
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
     * 获取我的声音列表
     */
    private class QueryMyAudioT extends AsyncT {

        public QueryMyAudioT(Context context) {
            super(context);
        }

        @Override
        public JSONObject doRequest(Object... params) {
            // params are (profile user id, logged-in user id); offset 0 with Integer.MAX_VALUE as
            // the count requests all published audio at once.
            return JNTV.getFavorOrPublish("D_Audio", (String) params[0], "Publish", (String) params[1], 0 , Integer.MAX_VALUE);
        }

        @Override
        public void handleParsedResult(Object r) {
            if (r != null && r instanceof JSONArray) {
                mAdapter.setData((JSONArray) r);
            }
        }

        @Override
        public Object parseResultJSON(JSONObject r) {
            // A response without ResponseObject yields null, which handleParsedResult ignores.
            return r.optJSONObject("ResponseObject") != null ? r.optJSONObject("ResponseObject").optJSONArray(
                    "D_Audio") : null;
        }

        @Override
        public String getErrorMessage() {
            return "查询我的声音列表失败";
        }

        @Override
        public void afterAll() {
            // Rechecks list visibility after every load, empty or not.
            showEmpty();
        }
    }

    /**
     *
     * 删除我的声音
     */
    private class DeleteMyAudioT extends AsyncT {
        private ProgressDialog mProgress;

        public DeleteMyAudioT(Context context) {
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
            // The single parameter is the audio row's RowKey.
            String rowkey = (String) params[0];
            return JNTV.delete("D_Audio", rowkey, false);
        }

        @Override
        public void handleParsedResult(Object r) {
        }

        @Override
        public Object parseResultJSON(JSONObject r) {
            // Confirms success and removes the row locally instead of reloading; the reset to -1
            // keeps a later result from removing another row.
            Toast.makeText(getActivity(), "删除声音成功", Toast.LENGTH_SHORT).show();
            if (mLastOperationPos >= 0) {
                mAdapter.remove(mLastOperationPos);
                mLastOperationPos = -1;
            }
            return null;
        }

        @Override
        public String getErrorMessage() {
            return "删除声音失败";
        }

        @Override
        public void afterAll() {
            // Rechecks visibility so deleting the last row hides the list, then closes the
            // progress dialog.
            showEmpty();
            mProgress.dismiss();
        }
    }
}
