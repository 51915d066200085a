/*
 * Lists the private letters the logged-in user has sent, in a pull-to-refresh list paged 20 rows
 * at a time. Tapping a letter opens AnchorPrivateMsgActivity for that letter's recipient. Loading
 * works through SentAtTask: a pull-down or first load replaces the data from row 0, and a pull-up
 * appends the next window. When the task finishes it rolls the offset back if an append failed,
 * stops the refresh indicator and shows the empty view when the adapter is empty.
 */
package com.landalin.jntv.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.adapter.PrivateMsgAdapter;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.task.PrivateLetterAtMeTask;

import droid.juning.li.tools.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SentPrivateLetterFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

    /**
     * Page size, and the amount mStartRow moves on append or rollback.
     */
    private final static int ITEMS_PER_PAGE = 20;

    private PullToRefreshListView mListView;
    private PrivateMsgAdapter mAdapter;

    /**
     * Start row of the latest request: 0 after a reload, then 20, 40 and so on for each append.
     */
    private int mStartRow = 0;
    private View mEmptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.layout_refreshlist_with_empty, null);

        mAdapter = new PrivateMsgAdapter(getActivity(), 1);

        mListView = (PullToRefreshListView) content.findViewById(R.id.lv_list);
        mListView.setOnRefreshListener(this);
        mListView.setId(android.R.id.list);
        // BOTH routes pull-down to a reload and pull-up to an append.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        ((ListView) mListView.getRefreshableView()).setOnItemClickListener(this);
        ((ListView) mListView.getRefreshableView()).setAdapter(mAdapter);
        ((ListView) mListView.getRefreshableView()).setCacheColorHint(0x00000000);
        // The divider height below truncates density to int first, so density 3.5 gives 3 * 8 = 24
        // px.
        mListView.setBackgroundColor(getResources().getColor(R.color.light_grey));
        ((ListView) mListView.getRefreshableView()).setDivider(new ColorDrawable(0x00000000));
        ((ListView) mListView.getRefreshableView()).setDividerHeight((int) getResources().getDisplayMetrics().density * 8);

        mEmptyView = content.findViewById(R.id.empty_view);
        ((TextView) content.findViewById(R.id.empty_message)).setText("信箱里空空如也~");

        // Requests the first page as soon as the view exists.
        load(false);
        return content;
    }

    /**
     * Opens AnchorPrivateMsgActivity for the recipient of the tapped letter, passing ToUserID,
     * ToUserName and ToUserIcon as the id, name and icon extras. optString returns an empty string
     * for a missing key instead of throwing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Click positions include the list's leading header row, so one is subtracted to get the
        // adapter index. Tapping the first letter arrives as position 1 and reads item 0.
        JSONObject jsonObj = mAdapter.getItem(position - 1);
        Intent intent = new Intent(getActivity(), AnchorPrivateMsgActivity.class);
        intent.putExtra("id", jsonObj.optString("ToUserID"));
        intent.putExtra("name", jsonObj.optString("ToUserName"));
        intent.putExtra("icon", jsonObj.optString("ToUserIcon"));
        startActivity(intent);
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
     * A reload requests rows 0 to 20, and each append moves the window forward by 20.
     */
    private void load(boolean append) {
        if (!append) mStartRow = 0;
        else mStartRow += ITEMS_PER_PAGE;

        // A logged-in user is required, because the result of getLoginUser() is not null-checked.
        LoginUser loginUser = ((JNTVApplication)getActivity().getApplication()).getLoginUser();
        // This task takes six arguments, one fewer than the comment and like tasks, so the append
        // flag sits at index 5.
        new SentAtTask(getActivity()).execute(loginUser.getUserId(), "0", "1", mStartRow, mStartRow + ITEMS_PER_PAGE, append);
    }

    private class SentAtTask extends PrivateLetterAtMeTask {

        private boolean _append = false;

        public SentAtTask(Context context) {
            super(context);
        }

        /**
         * Captures the append flag from execute's sixth argument so the later callbacks can tell
         * an append from a replace. It is false until this method runs.
         */
        @Override
        public JSONObject doRequest(Object... params) {
            _append = (Boolean) params[5];
            return super.doRequest(params);
        }

        /**
         * Only a JSONArray result is applied, and anything else leaves the displayed letters as
         * they were.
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
            // A failed append reverts the offset, so the next pull-up retries the same page
            // instead of skipping it.
            if (_append && !isResultOK()) mStartRow -= ITEMS_PER_PAGE;
            mListView.onRefreshComplete();
            // The empty view shows only when the adapter has no rows after this request.
            AppUtils.setViewVisibility(mEmptyView, mAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
        }
    }
}
