/*
 * Edits a submitted audio item passed in as JSON under the "json" extra. It fills in the name,
 * brief and labels, lets the user pick labels through LabelActivity, and sends the changes with
 * ModifyAudioT. mVoiceJSON is the one record that both the label result and the save write into,
 * and on success it is returned to the caller with RESULT_OK. Unlike the album screen there is no
 * cover, and the request sends only selected fields rather than the whole object.
 */
package com.landalin.jntv.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;

import droid.juning.li.tools.AppUtils;
import droid.juning.li.tools.activity.NoTitleActivity;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改已提交的声音信息界面
 */
public class ModifyVoiceActivity extends NoTitleActivity implements View.OnClickListener {

    private EditText mAudioName;
    private EditText mAudioBrief;
    private TextView mVoiceLabels;

    private String mAudioCategoryList;
    private String mAudioLabel;

    private JSONObject mVoiceJSON;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            mVoiceJSON = new JSONObject(getIntent().getStringExtra("json"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON is checked before setContentView. A parse failure returns before any view is
        // set, while an empty object finishes the activity but still builds the views and fills
        // them with empty strings.
        if (mVoiceJSON == null || mVoiceJSON.length() <= 0) {
            finish();
            if (mVoiceJSON == null) {
                return;
            }
        }

        setContentView(R.layout.activity_modify_voice);
        mAudioName = (EditText) findViewById(R.id.et_audio_name);
        mAudioBrief = (EditText) findViewById(R.id.et_audio_brief);
        mVoiceLabels = (TextView) findViewById(R.id.tv_labels);
        findViewById(R.id.btn_set_labels).setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_num1_title)).setText("编辑声音详情");
        AppUtils.setViewVisibility(findViewById(R.id.tv_broadcast), View.INVISIBLE);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);

        fill();
    }

    private void fill() {
        mAudioName.setText(mVoiceJSON.optString("Name"));
        mAudioBrief.setText(mVoiceJSON.optString("Brief"));
        mAudioCategoryList = mVoiceJSON.optString("CategoryList");
        mAudioLabel = mVoiceJSON.optString("Label");
        mVoiceLabels.setText(mAudioLabel);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 结果码不等于取消时候
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> map = (HashMap<String, String>) data.getSerializableExtra("label");
            try {
                // Keys become CategoryList and values become Label, so the next label picker
                // launch receives the new categories.
                mVoiceJSON.put("CategoryList", collectionToStr(map.keySet()));
                mVoiceJSON.put("Label", collectionToStr(map.values()));
                mVoiceLabels.setText(collectionToStr(map.values()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * Joins with commas and no trailing separator, e.g. ["x","y"] gives "x,y"; null or empty input
     * gives "".
     */
    private String collectionToStr(Collection<String> c) {
        StringBuilder b = new StringBuilder();
        if (c != null && c.size() > 0) {
            Iterator<String> iterator = c.iterator();
            String next = iterator.next();
            b.append(next);
            while (iterator.hasNext()) {
                next = iterator.next();
                b.append(",").append(next);
            }
        }
        return b.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            onBackPressed();
            break;
        case R.id.btn_set_labels:
            Intent labelIntent = new Intent(this, LabelActivity.class);
            labelIntent.putExtra("category_list", mVoiceJSON.optString("CategoryList"));
            startActivityForResult(labelIntent, 0);
            break;
        case R.id.btn_save:
            // A name that is blank after trimming blocks the save; the trimmed brief may be empty.
            String audioTitle = mAudioName.getText().toString().trim();
            if (TextUtils.isEmpty(audioTitle)) {
                Toast.makeText(this, "声音名称不能为空", Toast.LENGTH_SHORT).show();
                break;
            }

            String audioBrief = mAudioBrief.getText().toString().trim();
            try {
                mVoiceJSON.put("Name", audioTitle);
                mVoiceJSON.put("Brief", audioBrief);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new ModifyAudioT(this).execute();
            break;
        }
    }

    /**
     * Runs the update in the background behind a cancelable progress dialog, which afterAll
     * dismisses.
     */
    private class ModifyAudioT extends AsyncT {
        private ProgressDialog mProgressDialog;
        public ModifyAudioT(Context context) {
            super(context);
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setMessage("提交中，请稍候");
            mProgressDialog.setCancelable(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        public JSONObject doRequest(Object... params) {

            JSONObject rootObj = new JSONObject();
            try {
                JSONObject rowsObj = new JSONObject();
                // Only these five fields go under "D_Audio", with RowKey identifying the item;
                // optString sends "" for any field that is missing.
                rowsObj.put("RowKey", mVoiceJSON.optString("RowKey"));
                rowsObj.put("Name", mVoiceJSON.optString("Name"));
                rowsObj.put("Brief", mVoiceJSON.optString("Brief"));
                rowsObj.put("CategoryList", mVoiceJSON.optString("CategoryList"));
                rowsObj.put("Label", mVoiceJSON.optString("Label"));
                rootObj.put("D_Audio", rowsObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return JNTV.insertOrUpdate(rootObj);
        }

        @Override
        public void handleParsedResult(Object r) {
        }

        @Override
        public Object parseResultJSON(JSONObject jsonObject) {
            // Returns the whole edited mVoiceJSON under "json" with RESULT_OK and closes the
            // screen.
            Toast.makeText(ModifyVoiceActivity.this, "修改声音信息成功", Toast.LENGTH_SHORT).show();
            Intent data = new Intent();
            data.putExtra("json", mVoiceJSON.toString());
            setResult(RESULT_OK, data);
            finish();
            return null;
        }

        @Override
        public String getErrorMessage() {
            return "修改声音信息失败";
        }

        @Override
        public void afterAll() {
            mProgressDialog.dismiss();
        }
    }
}
