/*
 * Shows a paged list of comments on one subject (audio, dynamic, media or activity, picked by an
 * intent extra), lets a logged-in user post a comment, and can also send an @-mention private
 * message to a chosen user. onCreate starts a subject lookup that fills mJsonObject, and it
 * requests the first page of comments. Sending needs that lookup to have finished, because the new
 * comment copies the subject's Name, Icon and owner. A post runs InsertCommentTask, then a list
 * refresh, then InsertAtMessage when a user was picked through ChooseFocusFanActivity. Paging
 * state lives in mStartRow, and QueryCommentTask keeps mJsonArray in step with the adapter.
 */
package com.landalin.jntv.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.adapter.CommentNoNewsAdapter;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.LoginUtils;
import com.landalin.jntv.view.AudioServiceViewAgency;

import droid.juning.li.tools.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * class_name: 当前评论
 * comment: 当前评论
 */
public class PlayingCommentActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView mListView;
    private CommentNoNewsAdapter mAdapter;
    private AudioServiceViewAgency mAgency;
    private ImageView mPlayingState;
    private Button mSendComment;
    private Button mAtButton;
    private EditText mCommentContent;

    /**
     * Primary key of the subject, read from COMMENT_SUBJECT_ID; it is used to look up the subject,
     * to filter the comment query and as SubjectID of each new comment.
     */
    private String mCommentId;
    private String mPublisherId;
    /**
     * Subject record set by QuerySubjectTask; it is null until that lookup returns an object, and
     * btn_send refuses to post while it is null.
     */
    private JSONObject mJsonObject;
    /**
     * User picked in ChooseFocusFanActivity; when non-null, a successful comment post is followed
     * by an InsertAtMessage to this user.
     */
    private JSONObject mAtJsonObject;//用于@功能

    /**
     * Page size: each query passes mStartRow and mStartRow + 9 as its row bounds, e.g. 9 and 18
     * for the second page.
     */
    private final int ITEMS_PER_PAGE = 9;
    /**
     * Start row of the most recently requested page; it is reset to 0 on refresh and advanced by
     * ITEMS_PER_PAGE on each pull-up.
     */
    private int mStartRow = 0;
    /**
     * All comments loaded so far, in the same order as the adapter rows.
     */
    private JSONArray mJsonArray;


    public static final String COMMENT_SUBJECT_ID = "subject_id";
    public static final String COMMENT_PUBLISHER_ID = "publisher_id";//发布者的ID
    public static final String TYPE_COMMENT = "comment_type";//评论的类型
    /**
     * These same numbers are sent to the server as ObjectType and as the comment query's type
     * argument.
     */
    public static final int TYPE_NEW = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_LIVE = 3;
    public static final int TYPE_ACTIVITY = 4;
    /**
     * Falls back to TYPE_AUDIO when the starting intent carries no TYPE_COMMENT extra.
     */
    private int mCommentType;


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pulling down reloads from row 0 and replaces the list.
        loadMore(false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pulling up requests the next page and appends it.
        loadMore(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK the picked user's JSON is parsed and shown on the button, e.g. UserName
        // "Lin" gives "@Lin"; any other result clears the pick and restores the default label.
        if (resultCode == RESULT_OK) {
            String chosedJson = data.getStringExtra("chosedJson");
            try {
                mAtJsonObject = new JSONObject(chosedJson);
                mAtButton.setText("@" + mAtJsonObject.optString("UserName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            mAtJsonObject = null;
            mAtButton.setText(R.string.at_me);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAgency = new AudioServiceViewAgency();
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_playing_comment);

        //@按钮
        mAtButton = (Button) findViewById(R.id.btn_at);
        mAtButton.setOnClickListener(this);

        TextView tv = (TextView) findViewById(R.id.tv_num1_title);
        mListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // BOTH enables both pull directions, which map to refresh and next page through the
        // listener methods above.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(this);
        mAdapter = new CommentNoNewsAdapter();
        mListView.getRefreshableView().setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        tv.setText(R.string.comment);
        mPlayingState = (ImageView) findViewById(R.id.tv_broadcast);
        mCommentId = getIntent().getStringExtra(COMMENT_SUBJECT_ID);
        mPublisherId = getIntent().getStringExtra(COMMENT_PUBLISHER_ID);
        mCommentType = getIntent().getIntExtra(TYPE_COMMENT, TYPE_AUDIO);

        // Fetches the subject record at once so it is usually ready by the time the user presses
        // send.
        new QuerySubjectTask(PlayingCommentActivity.this).execute();
        findViewById(R.id.iv_back).setOnClickListener(this);
        mSendComment = (Button) findViewById(R.id.btn_send);
        mSendComment.setOnClickListener(this);

        mCommentContent = (EditText) findViewById(R.id.edt_content);
        // Loads the first page, from row 0, without appending.
        loadMore(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The playback indicator is bound only while the screen is visible and is released in
        // onStop.
        mAgency.bind(mPlayingState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mAgency.unbind();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // 返回上一层
                onBackPressed();
                break;
            case R.id.btn_send:
                // Send runs three guards in order (logged in, non-empty text, subject loaded); any
                // failing guard stops without posting, and the last one also retries the subject
                // lookup.
                if (!LoginUtils.isSomeoneLogin(PlayingCommentActivity.this)) {
                    AppUtils.startActivity(PlayingCommentActivity.this, LoginActivity.class);
                    break;
                }
                if (TextUtils.isEmpty(mCommentContent.getText().toString())) {
                    Toast.makeText(PlayingCommentActivity.this, "请输入评论内容!", Toast.LENGTH_SHORT)
                            .show();
                    break;
                }
                if (mJsonObject == null) {
                    new QuerySubjectTask(PlayingCommentActivity.this).execute();
                    Toast.makeText(PlayingCommentActivity.this, "正在获取信息，请稍后再试!", Toast.LENGTH_SHORT)
                            .show();
                    break;
                }
                // Disabling the button blocks repeat taps while the insert runs;
                // InsertCommentTask.parseResultJSON enables it again.
                mSendComment.setEnabled(false);
                new InsertCommentTask(PlayingCommentActivity.this).execute();
                FileUtil.hideKeyboard(PlayingCommentActivity.this, mCommentContent);
                break;
            case R.id.btn_at://@按钮
                if (!LoginUtils.isSomeoneLogin(PlayingCommentActivity.this)) {
                    AppUtils.startActivity(PlayingCommentActivity.this, LoginActivity.class);
                    break;
                }
                // The picked user comes back through onActivityResult, which does not check the
                // request code.
                Intent intent = new Intent(PlayingCommentActivity.this, ChooseFocusFanActivity.class);
                startActivityForResult(intent, 0);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Position 0 is the pull-to-refresh header row, so the comment is at position - 1 in
            // mJsonArray, the list that loadMore keeps in step with the adapter.
            JSONObject item = (JSONObject) mJsonArray.get(position - 1);
            Intent intent = new Intent(PlayingCommentActivity.this,AnchorActivity.class);
            intent.putExtra("userId", item.optString("F_CRUser"));
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载更多评论的方法
     *
     * @param page true为翻页改变，否则为刷新
     */
    private void loadMore(boolean page) {

        // Example: from a fresh screen, two pull-ups move mStartRow 0 → 9 → 18 and send (9, 18,
        // true) then (18, 27, true); a pull-down sends (0, 9, false).
        if (!page) {
            mStartRow = 0;
        } else {
            mStartRow += ITEMS_PER_PAGE;
        }

        new QueryCommentTask(PlayingCommentActivity.this).execute(
                mStartRow,
                mStartRow + ITEMS_PER_PAGE, page);
    }


    /**
     * Maps mCommentType to a table name, loads the subject row by primary key and stores it in
     * mJsonObject.
     */
    private class QuerySubjectTask extends AsyncT {

        /**
         * Set in doRequest and read again in parseResultJSON to pick the matching key out of
         * ResponseObject.
         */
        String tableName = null;

        public QuerySubjectTask(Context context) {
            super(context);
        }

        @Override
        public JSONObject doRequest(Object... args) {
            switch (mCommentType) {

                case TYPE_AUDIO:
                    tableName = "D_Audio";
                    break;
                case TYPE_NEW:
                    tableName = "D_Dynamics";
                    break;
                case TYPE_LIVE:
                    tableName = "D_Media";
                    break;
                case TYPE_ACTIVITY:
                    tableName = "D_Activity";
                    break;
                // An unknown type uses the audio table, matching the TYPE_AUDIO default read in
                // onCreate.
                default:
                    tableName = "D_Audio";
            }
            return JNTV.queryByPrimarykey(tableName, mCommentId);
        }

        @Override
        public void handleParsedResult(Object obj) {
            // This can be null when the response lacks the table key; send then triggers the
            // lookup again instead of posting.
            mJsonObject = (JSONObject) obj;
        }

        @Override
        public Object parseResultJSON(JSONObject result) {
            if (result.optJSONObject("ResponseObject") != null) {
                return result.optJSONObject("ResponseObject").optJSONObject(tableName);
            } else {
                return null;
            }
        }

        @Override
        public String getErrorMessage() {
            return "获取信息失败";
        }

        @Override
        public void afterAll() {
        }

    }

    /**
     * Builds a D_Comment record from the subject, the logged-in user and the typed text, posts it,
     * then refreshes the list and hands off to InsertAtMessage if a user was mentioned.
     */
    private class InsertCommentTask extends AsyncT {

        public InsertCommentTask(Context context) {
            super(context);
        }

        @Override
        public JSONObject doRequest(Object... args) {
            JSONObject param = new JSONObject();
            JSONObject jsonoBject = new JSONObject();
            LoginUser user = ((JNTVApplication) getApplication()).getLoginUser();
            try {
                jsonoBject.put("SubjectID", mCommentId);
                // The subject's name, icon and owner come from mJsonObject, which onClick checks
                // is non-null before starting this task.
                jsonoBject.put("SubjectName", mJsonObject.optString("Name"));
                jsonoBject.put("SubjectIcon", mJsonObject.optString("Icon"));
                jsonoBject.put("F_CRUser", user.getUserId());
                jsonoBject.put("F_CRUserIcon", user.getUserPhoto());
                jsonoBject.put("F_CRUserName", user.getUserName());
                jsonoBject.put("CommentType", "2");
                // The comment is addressed to the subject's creator, taken from the subject
                // record's F_CRUser.
                jsonoBject.put("ToUserID", mJsonObject.optString("F_CRUser"));
                jsonoBject.put("Content", mCommentContent.getText().toString());
                // An mCommentType outside the four constants is sent as "0".
                int typeInteger = 0;
                switch (mCommentType) {
                    case TYPE_NEW:
                        typeInteger = 1;
                        break;
                    case TYPE_AUDIO:
                        typeInteger = 2;
                        break;
                    case TYPE_LIVE:
                        typeInteger = 3;
                        break;
                    case TYPE_ACTIVITY:
                        typeInteger = 4;
                        break;
                }
                jsonoBject.put("ObjectType", String.valueOf(typeInteger));
                // The record is nested under its table name, the same shape that parseResultJSON
                // reads back under ResponseObject.
                param.put("D_Comment", jsonoBject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return JNTV.insertOrUpdate(param);
        }

        @Override
        public Object parseResultJSON(JSONObject result) {
            // The send button is enabled again as soon as a response reaches parsing.
            mSendComment.setEnabled(true);
            if (result.optJSONObject("ResponseObject") != null) {
                return result.optJSONObject("ResponseObject").optJSONObject("D_Comment");
            } else {
                return null;
            }
        }

        @Override
        public void handleParsedResult(Object obj) {
            // RowKey is the new comment's id, which the @-message uses to point back to it.
            String commentID = ((JSONObject) obj).optString("RowKey");
            // Reloads from row 0 so the new comment shows in the list.
            loadMore(false);
            // With a pending mention the input is not cleared here, because InsertAtMessage reads
            // the text field for the message body and clears it itself.
            if (mAtJsonObject == null || TextUtils.isEmpty(commentID)) {
                mCommentContent.setText("");
            } else {
                new InsertAtMessage(getApplicationContext()).execute(mAtJsonObject, commentID);
            }
        }

        @Override
        public String getErrorMessage() {
            return "添加评论失败 ！！";
        }

        @Override
        public void afterAll() {
        }
    }


    /**
     * Loads one page of comments and either replaces or extends both mJsonArray and the adapter.
     */
    private class QueryCommentTask extends AsyncT {
        /**
         * The call's arguments are kept in fields so that handleParsedResult and afterAll know
         * which page this result belongs to.
         */
        private int startRow = 0;
        private int endRow = 0;
        private boolean isAppend = false;

        public QueryCommentTask(Context context) {
            super(context);
        }

        @Override
        public JSONObject doRequest(Object... args) {
            // String.valueOf lets an Integer argument be parsed; args[2] must be a Boolean.
            startRow = Integer.parseInt(String.valueOf(args[0]));
            endRow = Integer.parseInt(String.valueOf(args[1]));
            isAppend = (Boolean) (args[2]);

            int typeInteger = 0;
            switch (mCommentType) {
                case TYPE_NEW:
                    typeInteger = 1;
                    break;
                case TYPE_AUDIO:
                    typeInteger = 2;
                    break;
                case TYPE_LIVE:
                    typeInteger = 3;
                    break;
                case TYPE_ACTIVITY:
                    typeInteger = 4;
                    break;
            }
            return JNTV.getUserSocial(mPublisherId, "1", String.valueOf(typeInteger), mCommentId, "2", startRow, endRow);
        }

        @Override
        public void handleParsedResult(Object obj) {
            // Ends the pull animation before the early return, so it stops even when no array came
            // back.
            mListView.onRefreshComplete();
            if (obj == null || !(obj instanceof JSONArray)) {
                return;
            }

            // Appending joins the old array with the new page and appends the same page to the
            // adapter, so row position - 1 still indexes mJsonArray in onItemClick.
            if (isAppend) {
                List<JSONArray> jsonArrays = new ArrayList<JSONArray>();
                jsonArrays.add(mJsonArray);
                jsonArrays.add((JSONArray) obj);
                mJsonArray = FileUtil.jsonArrayJoin(jsonArrays);

                mAdapter.apendData(((JSONArray) obj));

            } else {
                mJsonArray = (JSONArray) obj;
                mAdapter.setData((JSONArray) obj);
            }
            // For the first page, a null or empty result shows the "no comments yet" toast; for
            // any page with startRow above 0 the second branch runs.
            if (mJsonArray == null || (mJsonArray.length() == 0 && startRow == 0)) {
                Toast.makeText(PlayingCommentActivity.this, "暂时还没有相关的评论!", Toast.LENGTH_SHORT).show();
            } else if (startRow > 0) {
                Toast.makeText(PlayingCommentActivity.this, "没有更多数据了!", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public Object parseResultJSON(JSONObject result) {
            if (result.optJSONObject("ResponseObject") != null) {
                return result.optJSONObject("ResponseObject").optJSONArray("D_Comment");
            } else {
                return null;
            }
        }

        @Override
        public String getErrorMessage() {
            return "获取评论列表失败";
        }

        @Override
        public void afterAll() {
            // A failed append rolls back the page advance, so the next pull-up asks for the same
            // offset again, e.g. a failure at 18 sets mStartRow back to 9.
            if (isAppend && !isResultOK()) mStartRow -= ITEMS_PER_PAGE;
        }

    }


    /**
     * Sends a D_PrivateMsg that tells the chosen user about the comment; args[0] is the picked
     * user's JSON and args[1] is the comment's RowKey.
     */
    private class InsertAtMessage extends AsyncT {

        public InsertAtMessage(Context context) {
            super(context);
        }

        @Override
        public JSONObject doRequest(Object... args) {
            JSONObject toJsonObject = (JSONObject) args[0];
            String commentID = String.valueOf(args[1]);
            JSONObject param = new JSONObject();
            JSONObject jsonoBject = new JSONObject();
            LoginUser user = ((JNTVApplication) getApplication()).getLoginUser();
            try {
                jsonoBject.put("ToUserID", toJsonObject.optString("UserID"));
                jsonoBject.put("ToUserName", toJsonObject.optString("UserName"));
                jsonoBject.put("ToUserIcon", toJsonObject.optString("UserIcon"));
                jsonoBject.put("F_CRUser", user.getUserId());
                // Content is a nested JSON object stored as a string; its CommentID ties the
                // message to the comment just created.
                JSONObject contentObject = new JSONObject();
                contentObject.put("Type", "0");
                contentObject.put("CommentContent", mCommentContent.getText().toString());
                contentObject.put("CommentID", commentID);
                jsonoBject.put("Content", contentObject.toString());
                jsonoBject.put("F_CRUserName", user.getUserName());
                jsonoBject.put("F_CRUserIcon", user.getUserPhoto());
                jsonoBject.put("IsAtMe", "2");
                param.put("D_PrivateMsg", jsonoBject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return JNTV.insertOrUpdate(param);
        }

        @Override
        public Object parseResultJSON(JSONObject result) {
            // When ResponseObject is present, the mention is treated as sent: the button label is
            // reset and the pick is cleared so the next comment won't mention the same user.
            if (result.optJSONObject("ResponseObject") != null) {
                mAtButton.setText("@我");
                mAtJsonObject = null;
                return result.optJSONObject("ResponseObject").optJSONArray("D_Comment");
            } else {
                return null;
            }
        }

        @Override
        public void handleParsedResult(Object obj) {
            // The input is cleared only now, after doRequest has already copied the text into the
            // message.
            mCommentContent.setText("");
        }

        @Override
        public String getErrorMessage() {
            return "添加@失败 ！！";
        }

        @Override
        public void afterAll() {
        }
    }
}
