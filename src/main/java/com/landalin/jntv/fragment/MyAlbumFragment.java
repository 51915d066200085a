/*
 * Shows the albums created by one user, read from the D_Album table by creator, and lets that user
 * create, edit and delete them when viewing their own page. The fragment arguments give the user
 * id and the isMe flag, and isMe decides whether the long-click menu and the create button are
 * active. QueryMyAlbumT fills mJsonArray and hands it to the adapter. An edit writes the returned
 * JSON back into mJsonArray at mModifyPosition, a create reloads the whole list, and
 * DeleteMyAlbumT changes mJsonArray and resets the adapter. showEmpty runs in each task's
 * afterAll, so the list hides when no album remains.
 */
package com.landalin.jntv.fragment;

import android.app.Activity;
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
import android.widget.Toast;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.activity.AlbumActivity;
import com.landalin.jntv.activity.CreateAlbumActivity;
import com.landalin.jntv.activity.ModifyAlbumActivity;
import com.landalin.jntv.adapter.AlbumListAdapter;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.FileUtil;

import droid.juning.li.tools.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAlbumFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell an edit result,
     * which replaces one row, from a create result, which reloads all rows.
     */
    private static final int REQ_CODE_LABEL = 0, REQ_CODE_CREATE = 1;

    private ListView mListView;

    private AlbumListAdapter mAdapter;

    private View mReleaseAlbum;
    private boolean mIsMe = false;

    private String mUserId;

    /**
     * Row index of the album sent to ModifyAlbumActivity; it is -1 until modifyAlbum runs and is
     * read back when the edited JSON returns.
     */
    private int mModifyPosition = -1;
    /**
     * The array from the last query, also given to the adapter; edits and deletes change it in
     * place and then refresh the adapter.
     */
    private JSONArray mJsonArray;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must be set before the view is built; userId is the creator whose albums
        // are listed.
        mUserId = getArguments().getString("userId");
        mIsMe = getArguments().getBoolean("isMe");
        View view = inflater.inflate(R.layout.fragment_my_album, null);
        mAdapter = new AlbumListAdapter(inflater.getContext());
        mListView = (ListView) view.findViewById(R.id.lv_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        mReleaseAlbum = view.findViewById(R.id.btn_release_album);
        // The long-click menu and the create button exist only for the owner, so other viewers can
        // only open albums.
        if (mIsMe) {
            mListView.setOnItemLongClickListener(this);
            AppUtils.setViewVisibility(mReleaseAlbum, View.VISIBLE);
            mReleaseAlbum.setOnClickListener(this);
        } else {
            AppUtils.setViewVisibility(mReleaseAlbum, View.GONE);
        }

        if (mIsMe) {
            ((TextView) view.findViewById(R.id.empty_message)).setText("快去发布属于自己的专辑吧~");
        } else {
            ((TextView) view.findViewById(R.id.empty_message)).setText("他还没有发布专辑~");
        }
        // The list is queried again every time the view is created.
        load();
        return view;
    }

    private void load() {
        new QueryMyAlbumT(getActivity()).execute(mUserId);
    }

    @Override
    public void onClick(View v) {
        // The result comes back under REQ_CODE_CREATE and triggers a full reload.
        Intent intent = new Intent(getActivity(), CreateAlbumActivity.class);
        startActivityForResult(intent, REQ_CODE_CREATE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // optString does not throw for a missing key, so a row lacking RowKey, F_CRUser or Name
        // still opens AlbumActivity.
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
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    private void popContextDialog(final int position) {
        String[] MORE_ITEMS = {"编辑", "删除"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(MORE_ITEMS, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which is the index in MORE_ITEMS: 0 opens the edit screen, 1 the delete
                // confirmation.
                if (which == 0) {
                    modifyAlbum(position);
                } else if (which == 1) {
                    confirmDelete(position);
                }
                dialog.dismiss();
            }
        });
        builder.setCancelable(true).show();
    }

    private void showEmpty() {
        // With 0 adapter rows the list becomes GONE, for example right after the last album is
        // deleted.
        AppUtils.setViewVisibility(mListView, mAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
    }

    private void modifyAlbum(int position) {
        mModifyPosition = position;
        Intent intent = new Intent(getActivity(), ModifyAlbumActivity.class);
        // The whole album row travels as a JSON string, and the edited row comes back the same way
        // under the "json" extra.
        intent.putExtra("json", mAdapter.getItem(position).toString());
        startActivityForResult(intent, REQ_CODE_LABEL);
    }

    private void confirmDelete(final int position) {
        final JSONObject item = mAdapter.getItem(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("确实要删除《" + item.optString("Name") + "》以及其下面的所有声音吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both the RowKey and the adapter position go to the task, with the position boxed
                // to Integer in the varargs.
                new DeleteMyAlbumT(getActivity()).execute(item.optString("RowKey"), position);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.setCancelable(true);
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_CODE_LABEL && resultCode == Activity.RESULT_OK) {
            String jsonString = data.getStringExtra("json");
            try {
                // JSONArray.put(index, value) replaces the element at that index, so editing row 2
                // swaps element 2 for the returned object. A malformed string is only logged and
                // the list stays unchanged.
                mJsonArray.put(mModifyPosition, new JSONObject(jsonString));
                mAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestCode == REQ_CODE_CREATE && resultCode == Activity.RESULT_OK) {
            // The place of a new album in the list is not known here, so the full list is fetched
            // again.
            load();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private class QueryMyAlbumT extends AsyncT {
        public QueryMyAlbumT(Context context) {
            super(context);
        }

        @Override
        public JSONObject doRequest(Object... params) {
            // params[0] is the user id passed by load, used as the F_CRUser value for the D_Album
            // query.
            return JNTV.queryCommon("D_Album", "F_CRUser", (String) params[0], "F_CRDATE", "1", 0, Integer.MAX_VALUE);
        }

        @Override
        public void handleParsedResult(Object result) {
            // A null or non-array result leaves the previous mJsonArray and adapter data in place.
            if (null != result && result instanceof JSONArray) {
                mJsonArray = (JSONArray) result;
                mAdapter.setData(mJsonArray);
            }
        }

        @Override
        public Object parseResultJSON(JSONObject response) {
            // Null when ResponseObject is absent; otherwise its D_Album array, which optJSONArray
            // also returns as null if that key is missing.
            return response.optJSONObject("ResponseObject") != null ? response.optJSONObject("ResponseObject")
                    .optJSONArray("D_Album") : null;
        }

        @Override
        public String getErrorMessage() {
            return "查询专辑列表失败";
        }

        @Override
        public void afterAll() {
            showEmpty();
        }
    }

    private class DeleteMyAlbumT extends AsyncT {
        /**
         * Built in the constructor so it can be shown in onPreExecute and dismissed in afterAll.
         */
        private ProgressDialog mProgress;

        public DeleteMyAlbumT(Context context) {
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

        /**
         * Set from params[1] in doRequest and read in parseResultJSON, so both refer to the same
         * row.
         */
        private int deleteIndex;

        @Override
        public JSONObject doRequest(Object... params) {
            String rowkey = (String) params[0];
            // params[1] is the boxed position; String.valueOf then parseInt turns Integer 3 into
            // "3" and back into 3.
            deleteIndex = Integer.parseInt(String.valueOf(params[1]));
            return JNTV.delete("D_Album", rowkey, false);
        }

        @Override
        public void handleParsedResult(Object result) {

        }

        @Override
        public Object parseResultJSON(JSONObject response) {
            Toast.makeText(getActivity(), "删除专辑成功", Toast.LENGTH_SHORT).show();
            // FileUtil.jsonRemove receives deleteIndex and the shared array, and the adapter then
            // gets the array again. Returning null leaves the empty handleParsedResult nothing to
            // do.
            FileUtil.jsonRemove(deleteIndex, mJsonArray);
            mAdapter.setData(mJsonArray);
            return null;
        }

        @Override
        public String getErrorMessage() {
            return "删除专辑失败";
        }

        @Override
        public void afterAll() {
            // Rechecks the row count so deleting the last album hides the list, then closes the
            // progress dialog.
            showEmpty();
            mProgress.dismiss();
        }
    }
}
