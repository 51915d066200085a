/*
 * Shows one local image file and lets the user remove it. The path comes from the "path" extra,
 * and the top-bar tv_broadcast view acts as the remove button. On confirmation it returns
 * RESULT_OK with the launching intent and closes.
 */
package com.landalin.jntv.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.dingdongfm.R;

import droid.juning.li.tools.activity.NoTitleActivity;

import java.io.File;

/**
 * 查看图片
 */
public class CheckImageActivity extends NoTitleActivity implements View.OnClickListener {

	private ImageView mImageView;

	private String mPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPath = getIntent().getStringExtra("path");

		setContentView(R.layout.activity_check_image);

		mImageView = (ImageView) findViewById(R.id.iv_image);

		((TextView) findViewById(R.id.tv_num1_title)).setText("图片");

		findViewById(R.id.iv_back).setOnClickListener(this);

		findViewById(R.id.tv_broadcast).setOnClickListener(this);

		ImageLoader.getInstance().displayImage("file:///" + mPath, mImageView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				onBackPressed();
				break;
			case R.id.tv_broadcast: {
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				b.setMessage("确认要移除该图片吗？");
				b.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						File f = new File(mPath);
						f.deleteOnExit();
						// Returns the launching intent itself, so the caller gets back the same
						// "path" extra it sent.
						setResult(RESULT_OK, getIntent());
						finish();
					}
				});
				// The null listener on "否" only dismisses the dialog, and setCancelable lets Back
				// dismiss it too.
				b.setNegativeButton("否", null);
				b.setCancelable(true);
				b.show();
				break;
			}
			default:
				break;
		}
	}
}
