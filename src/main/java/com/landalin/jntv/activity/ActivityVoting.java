/*
 * Shows the details of a voting activity passed in the intent as JSON, pages its entries into a
 * pull-to-refresh grid, and tracks whether the user follows it. Each resume reloads the first page
 * and, for a logged-in user, asks the server for an existing follow record. The initial follow
 * state and that record are kept in INIT_FOCUS_STSTUS and mFocusObject. onDestroy compares them
 * with the checkbox and either creates a follow or deletes the record. load() sets mStartRow and
 * starts QueryActivityUserTask, which replaces or appends both the adapter data and
 * mActivityUserArray, and steps mStartRow back when an append fails.
 */
package com.landalin.jntv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.adapter.ActivityUserAdapter;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.ActivityFavorDeleteTask;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.task.CommonCallBack;
import com.landalin.jntv.task.FocusT;
import com.landalin.jntv.task.QueryFocusT;
import com.landalin.jntv.tool.ActivityTool;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.LoginUtils;

import droid.juning.li.tools.activity.NoTitleFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投票活动详情
 */
public class ActivityVoting extends NoTitleFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<GridView> {

    /**
     * Each request asks for rows from mStartRow to mStartRow + 20, so the second page is rows 20
     * to 40.
     */
    private static final int ITEMS_PER_PAGE = 20;//每页条数
    private PullToRefreshGridView mGridView;
    private ImageView mCoverView;
    /**
     * Holds the same rows in the same order as the adapter, so onItemClick can turn a grid
     * position into its JSON row; it stays null until the first page arrives.
     */
    private JSONArray mActivityUserArray;
    private ActivityUserAdapter mAdapter;
    private CheckBox mFocusCheckBox;
    private JSONObject mActivityObject, mFocusObject;
    private LoginUser mLoginUser;
    /**
     * First row of the most recently requested page: reset to 0 on refresh and moved forward on
     * pull-up.
     */
    private int mStartRow = 0;
    /**
     * True once the follow query has found a record; onDestroy reads it to decide whether to
     * create or delete a follow.
     */
    private boolean INIT_FOCUS_STSTUS = false;//初始关注状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voting);

        mGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
        mAdapter = new ActivityUserAdapter(this);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnRefreshListener(this);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_broadcast).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_num1_title)).setText("投票中活动详情");

        // mActivityObject and obj refer to the same parsed object; the header helpers and the
        // later tasks all read from it.
        String json = getIntent().getStringExtra("jsonObject");
        JSONObject obj = null;
        try {
            mActivityObject = obj = new JSONObject(json);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        mCoverView = (ImageView) findViewById(R.id.iv_cover);
        ImageView photo = (ImageView) findViewById(R.id.civ_user_icon);
        TextView nickname = (TextView) findViewById(R.id.tv_name);
        ImageView hotIcon = (ImageView) findViewById(R.id.iv_hot);
        ImageView statusIcon = (ImageView) findViewById(R.id.iv_status);
        TextView date = (TextView) findViewById(R.id.tv_time);
        ActivityTool.setActivityOtherMsg(mActivityObject, mCoverView, photo, nickname, date);
        ActivityTool.setActivitySmallIcon(obj.optString("Status"), statusIcon, hotIcon, null);

        mFocusCheckBox = (CheckBox) findViewById(R.id.ckbx_focus);
        mFocusCheckBox.setOnClickListener(this);
        findViewById(R.id.tv_phone).setOnClickListener(this);
        findViewById(R.id.tv_share).setOnClickListener(this);
        findViewById(R.id.tv_comment).setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from an entry screen reloads the first page and
        // resets paging.
        load(false);
        // The login user is read again on each resume, because the user may have logged in on
        // another screen.
        mLoginUser = ((JNTVApplication) getApplication()).getLoginUser();
        if (!TextUtils.isEmpty(mLoginUser.getUserId())) {
            QueryFocusT focus = new QueryFocusT(getApplicationContext());
            focus.setCallBack(new CommonCallBack() {
                @Override
                public void onGetCorrectResult(JSONObject obj) {
                    //有关注图标则设为打开状态
                    if (!INIT_FOCUS_STSTUS) {
                        mFocusCheckBox.setChecked(true);
                    }
                    INIT_FOCUS_STSTUS = true;
                    mFocusObject = obj;//保留状态记录
                }
            });
            // Passes the user id and the activity's RowKey; the callback only fires when a follow
            // record exists.
            focus.execute(mLoginUser.getUserId(), mActivityObject.optString("RowKey"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;

            case R.id.tv_share://分享
                ActivityTool.share(this, FileUtil.drawableToBitmap(mCoverView.getDrawable()), mActivityObject);
                break;
            case R.id.tv_comment://评论
                ActivityTool.comment(this, mActivityObject);
                break;
            case R.id.tv_phone://联系电话
                ActivityTool.callPhone(this, mActivityObject);
                break;
            case R.id.ckbx_focus:
                // The CheckBox toggles itself on click; the new state only reaches the server in
                // onDestroy.
                LoginUtils.loginToDo(getApplicationContext());
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Works because mActivityUserArray is kept in the same order as the adapter's data.
        JSONObject obj = mActivityUserArray.optJSONObject(position);
        Intent it = new Intent(this, ActivityProductionDetail.class);
        it.putExtra("jsonObject", obj.toString());
        it.putExtra("activityObject", mActivityObject.toString());
        startActivity(it);
    }

    @Override
    protected void onDestroy() {
        if (LoginUtils.isSomeoneLogin(this)) {
            // Not followed at first but checked now creates a follow with FocusT. Followed at
            // first but unchecked now deletes the stored record by its RowKey. Any other
            // combination sends nothing. The tasks get the application context because this
            // activity is being destroyed.
            if (!INIT_FOCUS_STSTUS && mFocusCheckBox.isChecked()) {//若原始状态无关注图标，且现在打开了关注
                FocusT focus = new FocusT(getApplicationContext());
                focus.execute(mLoginUser.getUserId(), mLoginUser.getUserName(), mActivityObject);
            } else if (INIT_FOCUS_STSTUS && !mFocusCheckBox.isChecked() && mFocusObject != null) {//取消关注
                ActivityFavorDeleteTask delTask = new ActivityFavorDeleteTask();
                delTask.execute(mFocusObject.optString("RowKey"));
            }
        }
        super.onDestroy();
    }

    /**
     * Example: a pull-up with mStartRow at 0 sets it to 20 and requests rows 20 to 40.
     */
    private void load(boolean pageDown) {
        if (!pageDown) {
            mStartRow = 0;
        } else {
            mStartRow += ITEMS_PER_PAGE;
        }
        // pageDown travels as the fourth parameter so the task knows whether to append or replace.
        new QueryActivityUserTask(this).execute(mActivityObject.optString("RowKey"), mStartRow, mStartRow + ITEMS_PER_PAGE, pageDown);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        load(false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        load(true);
    }

    private class QueryActivityUserTask extends AsyncT {
        boolean _append = false;

        public QueryActivityUserTask(Context context) {
            super(context);
        }

        @Override
        public JSONObject doRequest(Object... params) {
            String activityId = (String) params[0];
            // Going through String.valueOf lets the row numbers arrive as either Integer or
            // String.
            int startRow = Integer.parseInt(String.valueOf(params[1]));
            int endRow = Integer.parseInt(String.valueOf(params[2]));
            _append = (Boolean) params[3];
            // Queries the D_ActivityUser rows whose ActivityID matches, passing F_CRDATE and "1"
            // along with the row range.
            return JNTV.queryCommon("D_ActivityUser", "ActivityID", activityId, "F_CRDATE", "1", startRow, endRow);
        }

        @Override
        public Object parseResultJSON(JSONObject response) {
            // A missing ResponseObject or array gives null, and handleParsedResult then changes
            // nothing.
            JSONObject resObj = response.optJSONObject("ResponseObject");
            if (resObj != null) {
                JSONArray dataArray = resObj.optJSONArray("D_ActivityUser");
                if (dataArray != null) {
                    return dataArray;
                }
            }
            return null;
        }

        @Override
        public void handleParsedResult(Object result) {
            if (null != result && result instanceof JSONArray) {
                JSONArray newData = (JSONArray) result;
                if (_append) {
                    mAdapter.appendData(newData);
                    // Joins the old rows and then the new ones in that order, so positions still
                    // match the adapter after appending.
                    List<JSONArray> all = new ArrayList<JSONArray>();
                    all.add(mActivityUserArray);
                    all.add(newData);
                    mActivityUserArray = FileUtil.jsonArrayJoin(all);
                } else {
                    mAdapter.setData(newData);
                    mActivityUserArray = newData;
                }
            }
        }

        @Override
        public String getErrorMessage() {
            return null;
        }

        @Override
        public void afterAll() {
            // A failed append undoes the advance, e.g. 20 back to 0, so the next pull-up asks for
            // the same page again. onRefreshComplete runs in every case, which hides the refresh
            // indicator.
            if (_append && !isResultOK()) {
                mStartRow -= ITEMS_PER_PAGE;
            }
            mGridView.onRefreshComplete();
        }
    }

}
