/*
 * Shows up to four recommended albums in a grid for the logged-in user's categories, plus a button
 * that opens the full recommended list. The category list is read once when the view is created,
 * while the user id is reread and the albums fetched again on every resume. GetYouxuanAlbumT takes
 * the "D_Album" array out of its map result and puts it into the adapter. Tapping a tile opens
 * AlbumActivity for that album.
 */
package com.landalin.jntv.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.activity.AlbumActivity;
import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.activity.RecommendAlbumActivity;
import com.landalin.jntv.adapter.AlbumAdapter;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.task.GetYouxuanT;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class YouxuanAlbumsFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private AlbumAdapter mAdapter;
    private GridView mGridView;
    private TextView mTitle;
    private Button mMoreButton;
    private String userId;
    private String categoryList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_youxuan_albums, null);
        mTitle = (TextView) rootView.findViewById(R.id.tv_title);
        mTitle.setText("优选专辑");
        mMoreButton = (Button) rootView.findViewById(R.id.btn_more);
        mMoreButton.setOnClickListener(this);
        mAdapter = new AlbumAdapter(getActivity());
        mGridView = (GridView) rootView.findViewById(R.id.gv_noscroll);
        mGridView.setOnItemClickListener(this);
        mGridView.setAdapter(mAdapter);
        // Read once per view creation; a change to the user's categories shows only after the view
        // is rebuilt.
        categoryList = ((JNTVApplication) getActivity().getApplication()).getLoginUser().getCategoryList();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        LoginUser loginUser = ((JNTVApplication) getActivity().getApplication())
                .getLoginUser();
        userId = loginUser.getUserId();
        // Arguments are the table, the category list, 0 and 4 as the range, and the user id; this
        // refetch runs on every resume.
        new GetYouxuanAlbumT(getActivity()).execute("D_Album", categoryList, 0, 4, userId);
    }

    /**
     * Has an effect only once onCreateView has set mTitle; an earlier call is ignored, and
     * onCreateView sets the default title anyway.
     */
    public void setTitle(CharSequence title) {
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_more:
                // "查看更多"
                ((JNTVApplication) getActivity().getApplication()).getLoginUser().getCategoryList();
                // The request goes as a method name plus numbered arguments under keys "01" to
                // "04", with Integer.MAX_VALUE as the last one.
                Intent intent = new Intent(getActivity(), RecommendAlbumActivity.class);
                intent.putExtra("title", "优选专辑");
                intent.putExtra("method", "getRecommands");
                intent.putExtra("01", "D_Album");
                intent.putExtra("02", 1);
                intent.putExtra("03", 0);
                intent.putExtra("04", Integer.MAX_VALUE);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The album's RowKey, Name and F_CRUser become the extras that identify it to
        // AlbumActivity.
        JSONObject item = mAdapter.getItem(position);
        Intent intent = new Intent(getActivity(), AlbumActivity.class);
        intent.putExtra("rowkey", item.optString("RowKey"));
        intent.putExtra("title", item.optString("Name"));
        intent.putExtra("creator", item.optString("F_CRUser"));
        startActivity(intent);
    }

    private class GetYouxuanAlbumT extends GetYouxuanT {
        public GetYouxuanAlbumT(Context context) {
            super(context);
        }

        @Override
        public void handleParsedResult(Object r) {
            // The result is a HashMap keyed by table name, and its "D_Album" entry is cast to
            // JSONArray before it is handed to the adapter.
            if (r != null && r instanceof HashMap) {
                JSONArray albumArr = (JSONArray) ((HashMap) r).get("D_Album");
                mAdapter.setData(albumArr);
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public String getErrorMessage() {
            return "获取优选专辑失败";
        }
    }
}
