/*
 * Lists the albums a user has subscribed to and lets the owner drop a subscription. Two
 * independent tasks start when the view is created: QueryAlbumT fetches the subscribed albums into
 * mAlbumArray and the adapter, and QueryFavorT fetches the subscription records into mFavorArray.
 * Deleting needs both arrays, because the adapter row identifies only the album. The
 * D_AlbumSubscribe row to delete is found by matching its AlbumID to that album's RowKey.
 * DeleteMyFavorT then removes the row from the adapter, and showEmpty hides the list once it is
 * empty.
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
import com.landalin.jntv.activity.AlbumActivity;
import com.landalin.jntv.adapter.AlbumListAdapter;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;

import droid.juning.li.tools.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFavorAlbumFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private ListView mListView;

    private AlbumListAdapter mAdapter;

    private boolean mIsMe = false;

    private String mUserId;
    /**
     * mAlbumArray holds the albums shown; mFavorArray holds the D_AlbumSubscribe records, each
     * linking to an album through AlbumID.
     */
    private JSONArray mAlbumArray, mFavorArray;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mUserId = getArguments().getString("userId");
        mIsMe = getArguments().getBoolean("isMe");
        View view = inflater.inflate(R.layout.layout_list_with_empty, null);
        mAdapter = new AlbumListAdapter(inflater.getContext());
        mListView = (ListView) view.findViewById(R.id.lv_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Only the owner can long-press to unsubscribe; other viewers can only open albums.
        if (mIsMe) {
            mListView.setOnItemLongClickListener(this);
        }
        ((TextView) view.findViewById(R.id.empty_message)).setText("还没有收藏专辑哦\n快去发现自己喜爱的专辑吧~");
        // Both queries use the same user id and run separately, so neither waits for the other.
        new QueryAlbumT(getActivity()).execute(mUserId);
        new QueryFavorT(getActivity()).execute(mUserId);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JSONObject item = mAdapter.getItem(position);
        Intent intent = new Intent(getActivity(), AlbumActivity.class);
        intent.putExtra("rowkey", item.optString("RowKey"));
        intent.putExtra("creator", item.optString("F_CRUser"));
        intent.putExtra("title", item.optString("Name"));
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        popContextDialog(position);
        return true;
    }

    private void popContextDialog(final int position) {
        // There is a single item, so the listener ignores which and always goes to the
        // confirmation.
        String[] MORE_ITEMS = {"删除"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(MORE_ITEMS, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                confirmDelete(position);
                dialog.dismiss();
            }
        });
        builder.setCancelable(true).show();
    }

    private void confirmDelete(final int position) {
        final JSONObject item = mAdapter.getItem(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("确实要删除《" + item.optString("Name") + "》吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without subscription records there is no RowKey to delete, so confirming does
                // nothing until QueryFavorT has stored its array.
                if (mFavorArray == null) {
                    return;
                }
                // Linear scan for the subscription whose AlbumID equals the chosen album's RowKey.
                // For example, album RowKey "A7" matches the record with AlbumID "A7", and that
                // record's own RowKey is sent for deletion. Only the first match is used, and with
                // no match nothing is sent.
                for (int i = 0; i < mFavorArray.length(); i++) {
                    JSONObject jsonObject = mFavorArray.optJSONObject(i);
                    if (jsonObject.optString("AlbumID").equals(mAlbumArray.optJSONObject(position).optString("RowKey"))) {
                        new DeleteMyFavorT(getActivity()).execute(position, jsonObject.optString("RowKey"));
                        break;
                    }
                }
            }
        });
        builder.setNegativeButton("取消", null);
        builder.setCancelable(true);
        builder.show();
    }

    private void showEmpty() {
        // The list is hidden whenever the adapter holds no rows.
        AppUtils.setViewVisibility(mListView, mAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
    }

    private class QueryAlbumT extends AsyncT {
        public QueryAlbumT(Context context) {
            super(context);
        }

        @Override
        public JSONObject doRequest(Object... params) {
            // Requests D_Album rows for the user in params[0], passing "Favor" to
            // getFavorOrPublish.
            return JNTV.getFavorOrPublish("D_Album", (String) params[0], "Favor", 0, Integer.MAX_VALUE);
        }

        @Override
        public void handleParsedResult(Object result) {
            // A null or non-array result keeps the earlier data.
            if (null != result && result instanceof JSONArray) {
                mAlbumArray = (JSONArray) result;
                mAdapter.setData(mAlbumArray);
            }
        }

        @Override
        public Object parseResultJSON(JSONObject response) {
            // Null when ResponseObject is missing; otherwise its D_Album array, which may itself
            // be null.
            return response.optJSONObject("ResponseObject") != null ? response.optJSONObject("ResponseObject")
                    .optJSONArray("D_Album") : null;
        }

        @Override
        public String getErrorMessage() {
            return "查询订阅的专辑失败";
        }

        @Override
        public void afterAll() {
            showEmpty();
        }
    }

    private class QueryFavorT extends AsyncT {
        public QueryFavorT(Context context) {
            super(context);
        }

        @Override
        public JSONObject doRequest(Object... params) {
            String userId = (String) params[0];
            // Subscription records are the D_AlbumSubscribe rows whose F_CRUser is this user, read
            // with the same queryCommon call used for albums.
            return JNTV.queryCommon("D_AlbumSubscribe", "F_CRUser", userId, "F_CRDATE", "1", 0, Integer.MAX_VALUE);
        }

        @Override
        public void handleParsedResult(Object result) {
            if (null != result && result instanceof JSONArray) {
                // Stored only for the delete lookup; the adapter never shows these records.
                mFavorArray = (JSONArray) result;
            }
        }

        @Override
        public Object parseResultJSON(JSONObject response) {
            JSONObject resObj = response.optJSONObject("ResponseObject");
            return resObj != null ? resObj.optJSONArray("D_AlbumSubscribe") : null;
        }

        @Override
        public String getErrorMessage() {
            return "";
        }

        /**
         * Nothing to refresh here, because the visible list comes from QueryAlbumT alone.
         */
        @Override
        public void afterAll() {

        }
    }

    private class DeleteMyFavorT extends AsyncT {
        private ProgressDialog mProgress;
        /**
         * Adapter position to remove once the server delete responds.
         */
        private int position;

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
            // params[0] is the position boxed as Integer and params[1] is the subscription RowKey,
            // matching the execute call in confirmDelete.
            position = (Integer) params[0];
            String rowKey = (String) params[1];
            return JNTV.delete("D_AlbumSubscribe", rowKey, false);
        }

        @Override
        public void handleParsedResult(Object result) {

        }

        @Override
        public Object parseResultJSON(JSONObject response) {
            // Takes the row at position out of the adapter, then returns null, since
            // handleParsedResult is empty.
            mAdapter.remove(position);
            return null;
        }

        @Override
        public String getErrorMessage() {
            return "删除收藏专辑失败";
        }

        @Override
        public void afterAll() {
            // Hides the list if that was the last subscription, then closes the progress dialog.
            showEmpty();
            mProgress.dismiss();
        }
    }
}
