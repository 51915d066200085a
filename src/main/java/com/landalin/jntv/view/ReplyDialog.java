/*
 * Shows a bottom-anchored input dialog and posts the typed text as a comment. Callers pass the
 * subject, author and optional reply-target fields through setData, then call show, which does
 * nothing unless the creating user id is non-empty. Tapping the button wraps those fields and the
 * trimmed text in a D_Comment object and runs it through a ReplyT task. That task shows the
 * progress dialog, sends the object with JNTV.insertOrUpdate, hands any comment returned under
 * ResponseObject to the registered listener and closes the dialog.
 */
package com.landalin.jntv.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Dialog and one ProgressDialog are built in the constructor and reused, so the same instance
 * can serve several replies if setData is called again before each show.
 */
public class ReplyDialog implements View.OnClickListener, DialogInterface.OnCancelListener {

    /**
     * Receives the comment object read from ResponseObject.D_Comment in the response; it is not
     * called when no listener is set or when that object is absent.
     */
    public interface OnCommentListener {
        public void onCommentSent(JSONObject newComment);
    }

    private Context mContext;
    private ProgressDialog mProgress;
    private Dialog mDialog;
    private EditText mReplyInput;
    private Button mReplyButton;

    /**
     * These values are copied as they are into the request by onClick and keep their last setData
     * values, so a reused dialog sends stale targets unless setData runs again.
     */
    private String mSubjectId;
    private String mCreateUser;
    private String mCreateUserName;
    private String mCreateUserIcon;
    private String mObjectType;
    private String mCommentType;
    private String mReplyId;
    /**
     * When this is empty or null, show uses the generic hint instead of naming the user being
     * replied to.
     */
    private String mToUserId;
    private String mToUserName;
    private String mToUserIcon;

    private OnCommentListener mCommentListener;

    public ReplyDialog(Context context) {
        mContext = context;
        mProgress = new ProgressDialog(context);
        mProgress.setMessage("请稍候...");

        mDialog = new Dialog(context, R.style.MyDialog);
        mDialog.setContentView(R.layout.layout_replay_dialog);
        mDialog.setCancelable(true);
        // Cancelling the dialog goes through onCancel.
        mDialog.setOnCancelListener(this);

        mReplyInput = (EditText) mDialog.findViewById(R.id.et_reply);
        mReplyButton = (Button) mDialog.findViewById(R.id.btn_reply);
        mReplyButton.setOnClickListener(this);
    }

    public void setData(String subjectId, String createUser, String createUserName, String createUserIcon,
            String objectType, String commentType, String replyId, String toUserId, String toUserName,
            String toUserIcon) {
        this.mSubjectId = subjectId;
        this.mCreateUser = createUser;
        this.mCreateUserName = createUserName;
        this.mCreateUserIcon = createUserIcon;
        this.mObjectType = objectType;
        this.mCommentType = commentType;
        this.mReplyId = replyId;
        this.mToUserId = toUserId;
        this.mToUserName = toUserName;
        this.mToUserIcon = toUserIcon;
    }

    public void setCommentListener(OnCommentListener listener) {
        this.mCommentListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Trimming makes whitespace-only input count as empty: for example "   " becomes "" and
        // the click is ignored, leaving the dialog open with nothing sent.
        String content = mReplyInput.getText().toString().trim();
        if (!TextUtils.isEmpty(content)) {
            hideIME();
            try {
                JSONObject requestObject = new JSONObject();
                JSONObject rowObject = new JSONObject();
                rowObject.put("SubjectID", mSubjectId);
                rowObject.put("F_CRUser", mCreateUser);
                rowObject.put("F_CRUserName", mCreateUserName);
                rowObject.put("F_CRUserIcon", mCreateUserIcon);
                // The creation date is sent as an empty string rather than filled in on the
                // client.
                rowObject.put("F_CRDATE", "");
                rowObject.put("Content", content);
                rowObject.put("ObjectType", mObjectType);
                rowObject.put("CommentType", mCommentType);
                rowObject.put("ReplyID", mReplyId);
                rowObject.put("ToUserID", mToUserId);
                rowObject.put("ToUserName", mToUserName);
                rowObject.put("ToUserIcon", mToUserIcon);
                // The row is nested under D_Comment, the same key parseResultJSON looks for inside
                // ResponseObject.
                requestObject.put("D_Comment", rowObject);
                // Each click gets a fresh task; if building the JSON throws, the exception is only
                // logged and nothing is sent.
                new ReplyT(mContext).execute(requestObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void show() {
        // Without a creating user id the dialog never appears, so no comment can be posted.
        if (!TextUtils.isEmpty(mCreateUser)) {
            if (!TextUtils.isEmpty(mToUserId)) {
                mReplyInput.setHint("回复" + mToUserName + "：");
            } else {
                mReplyInput.setHint("请输入回复内容：");
            }
            // Clears the previous draft every time the dialog is shown.
            mReplyInput.setText(null);
            Window dialogWindow = mDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Anchors the dialog to the bottom at full width and content height, with a dim amount
            // of 0 so the screen behind stays undimmed.
            dialogWindow.setGravity(Gravity.BOTTOM);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.dimAmount = 0.0f;
            dialogWindow.setAttributes(lp);
            // Calling show while the dialog is visible still resets the hint and the text but does
            // not show it a second time.
            if (!mDialog.isShowing())
                mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        hideIME();
    }

    private void hideIME() {
    }

    /**
     * A non-static inner class, so it reads the enclosing dialog's progress dialog and listener
     * and can dismiss it.
     */
    private class ReplyT extends AsyncT {

        public ReplyT(Context context) {
            super(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog shown here is closed in afterAll.
            mProgress.show();
        }

        @Override
        public JSONObject doRequest(Object... params) {
            // params[0] must be the request JSONObject that onClick passes to execute.
            return JNTV.insertOrUpdate((JSONObject) params[0]);
        }

        @Override
        public void handleParsedResult(Object result) {
        }

        @Override
        public Object parseResultJSON(JSONObject result) {
            // The listener fires only when the response holds a ResponseObject containing a
            // D_Comment object.
            if (mCommentListener != null) {
                JSONObject co = result.optJSONObject("ResponseObject");
                if (co != null && co.optJSONObject("D_Comment") != null) {
                    JSONObject nc = co.optJSONObject("D_Comment");
                    if (nc != null) {
                        mCommentListener.onCommentSent(nc);
                    }
                }
            }
            // The input dialog closes whether or not a comment came back.
            ReplyDialog.this.dismiss();
            return null;
        }

        @Override
        public String getErrorMessage() {
            return "提交评论失败";
        }

        @Override
        public void afterAll() {
            mProgress.dismiss();
        }
    }
}
