/*
 * Edits an album passed in as JSON under the "json" extra. It fills in the name, brief, cover and
 * labels, lets the user pick new labels and a new cover, and submits the edited object. A new
 * cover is picked from the gallery, saved to DEST_IMG_PATH, cropped in CropImageViewActivity and
 * read back from the same file, after which mIsCoverModify records the change. On save, a changed
 * cover is uploaded first and its GUID stored as Icon before ModifyAlbumT sends the album;
 * otherwise ModifyAlbumT runs at once. mAlbumJson is the single record that every step writes
 * into, and it is returned to the caller on success.
 */
package com.landalin.jntv.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.task.FileInfo;
import com.landalin.jntv.task.FileUploadTask;
import com.landalin.jntv.task.GUID;
import com.landalin.jntv.tool.FileUtil;

import droid.juning.li.tools.AppUtils;
import droid.juning.li.tools.activity.NoTitleActivity;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改专辑信息界面
 */
public class ModifyAlbumActivity extends NoTitleActivity implements View.OnClickListener {

    /**
     * Request codes let onActivityResult tell the label picker (0), the gallery pick (1) and the
     * crop (2) apart, so they must stay distinct.
     */
    private final int IMAGE_CROP = 2;//裁切返回码
    private final int REQ_CODE_LABLE = 0;//标签选择返回吗
    private final int IMAGE_MEDIA = 1;//图片查看器请求吗

    private EditText mAlbumName;
    private EditText mAlbumBrief;
    private ImageButton mCoverImageView;
    private TextView mVoiceLabels;

    private String mAudioCategoryList;
    private String mAudioLabel;

    private ImageLoader mImageLoader;

    private JSONObject mAlbumJson;

    /**
     * One fixed file on external storage serves as the saved pick, the crop's input and output,
     * and the upload source, so each new pick overwrites the last one.
     */
    static final String DEST_IMG_PATH = Environment.getExternalStorageDirectory().toString() + File.separator + "dingdong.png";
    private LoginUser mLoginUser;
    /**
     * Set only after a crop returns RESULT_OK; it decides whether saving uploads the cover before
     * submitting the album.
     */
    private boolean mIsCoverModify = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_album);
        mCoverImageView = (ImageButton) findViewById(R.id.iv_cover);
        mVoiceLabels = (TextView) findViewById(R.id.tv_labels);
        mCoverImageView.setOnClickListener(this);
        mImageLoader = ImageLoader.getInstance();
        mLoginUser = ((JNTVApplication) getApplication()).getLoginUser();
        try {
            mAlbumJson = new JSONObject(getIntent().getStringExtra("json"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A parse failure leaves mAlbumJson null and returns at once. An empty object still
        // finishes the activity, but setup goes on, so fill runs on it with empty strings.
        if (mAlbumJson == null || mAlbumJson.length() <= 0) {
            finish();
            if (mAlbumJson == null) {
                return;
            }
        }

        mAlbumName = (EditText) findViewById(R.id.et_audio_name);
        mAlbumBrief = (EditText) findViewById(R.id.et_audio_brief);

        ((TextView) findViewById(R.id.tv_num1_title)).setText("编辑专辑详情");
        AppUtils.setViewVisibility(findViewById(R.id.tv_broadcast), View.INVISIBLE);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_set_labels).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);

        fill();
    }

    /**
     * optString yields "" for any missing key, so absent fields show as blank instead of failing.
     */
    private void fill() {
        mAlbumName.setText(mAlbumJson.optString("Name"));
        mAlbumBrief.setText(mAlbumJson.optString("Brief"));
        mImageLoader.displayImage(Dynamic.formURL(mAlbumJson.optString("Icon")), mCoverImageView);
        mAudioCategoryList = mAlbumJson.optString("CategoryList");
        mAudioLabel = mAlbumJson.optString("Label");
        mVoiceLabels.setText(mAudioLabel);
    }

    /**
     * Joins the items with commas and no leading or trailing separator, e.g. ["a","b","c"] gives
     * "a,b,c"; null or empty input gives "".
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

    /**
     * The label branch stands alone, while the two image branches form one if/else chain: a pick
     * result starts the crop, and a crop result shows the new cover.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 结果码不等于取消时候
        if (requestCode == REQ_CODE_LABLE && resultCode == Activity.RESULT_OK) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> map = (HashMap<String, String>) data.getSerializableExtra("label");
            try {
                // The map's keys become CategoryList and its values become Label in mAlbumJson, so
                // a later save and the next label picker launch both see the new choice.
                mAlbumJson.put("CategoryList", collectionToStr(map.keySet()));
                mAlbumJson.put("Label", collectionToStr(map.values()));
                mVoiceLabels.setText(collectionToStr(map.values()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (requestCode == IMAGE_MEDIA && resultCode == Activity.RESULT_OK) {
            try {
                Uri uri = data.getData();
                ContentResolver cr = this.getContentResolver();

                // The first decode reads only the bounds, so the size is known before any pixels
                // load. FileUtil.calculateInSampleSize then chooses the sample size for the
                // second, full decode.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(cr.openInputStream(uri), null, options);
                options.inSampleSize = FileUtil.calculateInSampleSize(this, options);
                options.inJustDecodeBounds = false;
                // The stream is opened a second time because the bounds-only decode has already
                // consumed the first one.
                Bitmap bm = BitmapFactory.decodeStream(cr.openInputStream(uri), null, options);
                // 保存原始图片到SD卡
                FileUtil.saveFile(bm, DEST_IMG_PATH);

                // 自定义裁剪
                Intent intent = new Intent(this, CropImageViewActivity.class);
                intent.putExtra("ImgPath", DEST_IMG_PATH);
                startActivityForResult(intent, IMAGE_CROP);
                // Recycled after the file is written; the crop screen works from DEST_IMG_PATH,
                // not from this bitmap.
                bm.recycle();
            } catch (Exception e) {
                // Any failure here is only logged, so no crop starts and the cover stays
                // unchanged.
                System.err.println("-----------------" + e.getMessage());
            }
        } else if (requestCode == IMAGE_CROP && resultCode == Activity.RESULT_OK) {
            // 自定义裁剪
            Bitmap bm = BitmapFactory.decodeFile(DEST_IMG_PATH, null);
            mCoverImageView.setImageBitmap(bm);
            mIsCoverModify = true;
        }
    }

    /**
     * Ties the upload to the save. Success stores the uploaded file's GUID as Icon and only then
     * submits the album; failure shows the message and nothing is submitted.
     */
    private FileUploadTask.OnCompleteListener mTaskCompleteListener = new FileUploadTask.OnCompleteListener() {

        @Override
        public void onSuccess(FileInfo file) {
            try {
                mAlbumJson.put("Icon", file.getGuid());
                new ModifyAlbumT(ModifyAlbumActivity.this).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onProgressUpdate(long donwd, long total) {
        }

        @Override
        public void onFailure(FileInfo file, String strMsg) {
            Toast.makeText(ModifyAlbumActivity.this, strMsg, Toast.LENGTH_SHORT).show();
        }
    };

    /** 上传到云盘 */
    public void updateCover2Pan(String filePath) {
        // Splits at the last slash, e.g. "/sdcard/dingdong.png" gives the name "dingdong.png" and
        // the directory "/sdcard/". With no slash, the whole string is the name and the directory
        // is empty.
        String fileNameString = filePath.substring(filePath.lastIndexOf("/") + 1);
        String dirNameString = filePath.substring(0, filePath.lastIndexOf("/") + 1);
        FileInfo mFileInfo = new FileInfo();
        // A fresh GUID identifies the upload and also names it "<guid>.png"; its parent is the
        // logged-in user's root directory.
        String guidString = GUID.randomGUID().toString();
        mFileInfo.setGuid(guidString);
        mFileInfo.setLocalName(fileNameString);
        mFileInfo.setDisplayName(guidString + ".png");
        mFileInfo.setDescribe("专辑封面图片文件");
        mFileInfo.setPath(dirNameString);
        mFileInfo.setParentGuid(mLoginUser.getRootDirGUID());
        FileUploadTask upLoadTask = new FileUploadTask(ModifyAlbumActivity.this);
        upLoadTask.setOnCompleteListener(mTaskCompleteListener);
        // Runs asynchronously with the user's id and password, and the outcome arrives in
        // mTaskCompleteListener.
        upLoadTask.execute(mFileInfo, mLoginUser.getUserId(), mLoginUser.getPassword());
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            onBackPressed();
            break;
        case R.id.btn_set_labels:
            Intent labelIntent = new Intent(this, LabelActivity.class);
            labelIntent.putExtra("category_list", mAlbumJson.optString("CategoryList"));
            startActivityForResult(labelIntent, REQ_CODE_LABLE);
            break;
        case R.id.iv_cover:
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, IMAGE_MEDIA);
            break;
        case R.id.btn_save:
            // A name that is blank after trimming stops the save with a toast; the brief may be
            // empty.
            String audioTitle = mAlbumName.getText().toString().trim();
            if (TextUtils.isEmpty(audioTitle)) {
                Toast.makeText(this, "专辑名称不能为空", Toast.LENGTH_SHORT).show();
                break;
            }

            String audioBrief = mAlbumBrief.getText().toString().trim();
            try {
                mAlbumJson.put("Name", audioTitle);
                mAlbumJson.put("Brief", audioBrief);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // On the upload path, ModifyAlbumT is deferred to onSuccess so that Icon already holds
            // the new GUID when the album is sent.
            if (mIsCoverModify) {
                updateCover2Pan(DEST_IMG_PATH);
            } else {
                new ModifyAlbumT(this).execute();
            }
            break;
        }
    }

    /**
     * Sends the whole mAlbumJson under "D_Album" through JNTV.insertOrUpdate behind a cancelable
     * progress dialog, which afterAll dismisses.
     */
    private class ModifyAlbumT extends AsyncT {
        private ProgressDialog mProgressDialog;
        public ModifyAlbumT(Context context) {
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
                rootObj.put("D_Album", mAlbumJson);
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
            // Hands the edited JSON back under "json" with RESULT_OK and closes the screen.
            Toast.makeText(ModifyAlbumActivity.this, "修改专辑信息成功", Toast.LENGTH_SHORT).show();
            Intent data = new Intent();
            data.putExtra("json", mAlbumJson.toString());
            setResult(RESULT_OK, data);
            finish();
            return null;
        }

        @Override
        public String getErrorMessage() {
            return "修改专辑信息失败";
        }

        @Override
        public void afterAll() {
            mProgressDialog.dismiss();
        }
    }
}
