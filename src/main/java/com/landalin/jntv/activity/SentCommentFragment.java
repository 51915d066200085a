/*
 * Shows the logged-in user's sent comments in a pull-to-refresh list that loads 20 rows per
 * request. Pulling down reloads from row 0 and replaces the adapter data, while pulling up moves
 * mStartRow forward one page and appends. Each load runs a SendCommentTask, which carries the
 * append flag from execute into its callbacks. The task then fills the adapter, rolls mStartRow
 * back when an append fails, ends the refresh animation and shows the empty view when no rows are
 * left.
 */
package com.landalin.jntv.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.adapter.SentCommentAdapter;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.task.CommentAndGoodTask;

import droid.juning.li.tools.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SentCommentFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Page size, and also the step by which mStartRow moves forward on an append and back after a
     * failed one.
     */
    private final static int ITEMS_PER_PAGE = 20;

    private PullToRefreshListView mListView;
    private SentCommentAdapter mAdapter;

    /**
     * First row of the latest request: 0 for a fresh load, then 20, 40 and so on for each later
     * append.
     */
    private int mStartRow = 0;
    private View mEmptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.layout_refreshlist_with_empty, null);

        mAdapter = new SentCommentAdapter(getActivity());
        mAdapter.setFragmentType("0");

        mListView = (PullToRefreshListView) content.findViewById(R.id.lv_list);
        mListView.setOnRefreshListener(this);
        // BOTH enables the pull-down gesture (onPullDownToRefresh) and the pull-up gesture
        // (onPullUpToRefresh).
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        ((ListView) mListView.getRefreshableView()).setAdapter(mAdapter);
        ((ListView) mListView.getRefreshableView()).setCacheColorHint(0x00000000);
        // The divider height casts density to int before multiplying, so a density of 2.75 becomes
        // 2 and gives a 16 px gap.
        mListView.setBackgroundColor(getResources().getColor(R.color.light_grey));
        ((ListView) mListView.getRefreshableView()).setDivider(new ColorDrawable(0x00000000));
        ((ListView) mListView.getRefreshableView()).setDividerHeight((int) getResources().getDisplayMetrics().density * 8);

        mEmptyView = content.findViewById(R.id.empty_view);
        ((TextView) content.findViewById(R.id.empty_message)).setText("暂无评论~");

        // The first page is requested as soon as the view is built, so the list fills without any
        // user action.
        load(false);
        return content;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        load(false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        load(true);
    }

    /**
     * Sets the row window and starts the request. A reload asks for rows 0 to 20 and the next
     * append for 20 to 40, with the end always passed as start plus ITEMS_PER_PAGE.
     */
    private void load(boolean append) {
        if (!append) mStartRow = 0;
        else mStartRow += ITEMS_PER_PAGE;

        // A logged-in user is required, because getLoginUser() is used without a null check.
        LoginUser loginUser = ((JNTVApplication)getActivity().getApplication()).getLoginUser();
        new SendCommentTask(getActivity()).execute(loginUser.getUserId(), "0", "0", "2", mStartRow, mStartRow + ITEMS_PER_PAGE, append);
    }

    private class SendCommentTask extends CommentAndGoodTask {

        private boolean _append = false;

        public SendCommentTask(Context context) {
            super(context);
        }

        /**
         * Stores the seventh execute argument, the append flag, so handleParsedResult and afterAll
         * can choose between appending and replacing. It stays false until this method runs.
         */
        @Override
        public JSONObject doRequest(Object... params) {
            _append = (Boolean) params[6];
            return super.doRequest(params);
        }

        /**
         * Only a JSONArray result reaches the adapter, so a null or other result leaves the list
         * unchanged.
         */
        @Override
        public void handleParsedResult(Object r) {
            if (r != null && r instanceof JSONArray) {
                JSONArray _array = (JSONArray) r;
                if (_append) mAdapter.appendData(_array);
                else mAdapter.setData(_array);
            }
        }

        @Override
        public void afterAll() {
            super.afterAll();
            // A failed append undoes the advance made in load, so the next pull-up asks for the
            // same page again. A failed reload needs no rollback because load has already reset
            // mStartRow to 0.
            if (_append && !isResultOK()) mStartRow -= ITEMS_PER_PAGE;
            mListView.onRefreshComplete();
            // The empty view follows the adapter's total count, so it is shown only when no rows
            // remain after this request.
            AppUtils.setViewVisibility(mEmptyView, mAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
        }
    }
}
