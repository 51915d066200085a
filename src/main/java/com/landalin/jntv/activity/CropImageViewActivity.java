/*
 * Keeps the crop square in bitmap pixels and maps it to screen space using the fitCenter scale and
 * offset, which are recomputed on every layout of the image view. Drags move the bitmap-space
 * position, clamped to the image, and then reposition the frame view. OK cuts that square from the
 * decoded bitmap.
 */
package com.landalin.jntv.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.tool.FileUtil;

import droid.juning.li.tools.activity.NoTitleActivity;

/**
 * 裁剪图片：extra "ImgPath" 的图片上显示一个正方形裁剪框（初始居中，边长为图片短边），拖动移动；
 * 确定后把框内的部分写回同一文件并返回 RESULT_OK，取消返回 RESULT_CANCELED。
 */
public class CropImageViewActivity extends NoTitleActivity implements View.OnClickListener, View.OnTouchListener {

	private String mPath;
	private Bitmap mBitmap;
	private ImageView mImage;
	private View mFrame;
	/** 裁剪框在原图中的左上角和边长（原图像素） */
	private float mCropX, mCropY;
	private int mCropSide;
	/** 原图在 mImage 中显示的缩放比例和左上角 */
	private float mScale, mImageLeft, mImageTop;
	private float mLastX, mLastY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);
		((TextView) findViewById(R.id.tv_num1_title)).setText(R.string.crop_title);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_crop_cancel).setOnClickListener(this);
		findViewById(R.id.btn_crop_ok).setOnClickListener(this);

		mPath = getIntent().getStringExtra("ImgPath");
		mBitmap = mPath == null ? null : BitmapFactory.decodeFile(mPath);
		if (mBitmap == null) {
			Toast.makeText(this, R.string.crop_read_fail, Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		int w = mBitmap.getWidth(), h = mBitmap.getHeight();
		mCropSide = Math.min(w, h);
		// Integer division centres the square; e.g. an 800x600 image gives side 600, mCropX 100
		// and mCropY 0.
		mCropX = (w - mCropSide) / 2;
		mCropY = (h - mCropSide) / 2;

		mImage = (ImageView) findViewById(R.id.iv_crop_image);
		mImage.setImageBitmap(mBitmap);
		mFrame = findViewById(R.id.v_crop_frame);
		mFrame.setOnTouchListener(this);
		// The view size is only known after layout, so the frame is placed in layout callbacks and
		// placed again whenever the view is resized.
		mImage.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
					int oldRight, int oldBottom) {
				layoutFrame();
			}
		});
	}

	/** 按 mImage 的大小算出图片的显示位置（fitCenter），把裁剪框放到对应处。 */
	private void layoutFrame() {
		int vw = mImage.getWidth(), vh = mImage.getHeight();
		// Until the view has a size, mScale stays 0, which makes onTouch ignore drags.
		if (vw == 0 || vh == 0) {
			return;
		}
		// fitCenter arithmetic: an 800x600 bitmap in a 400x400 view gives scale 0.5, a 400x300
		// image with left 0 and top 50, and a 300-pixel frame.
		mScale = Math.min((float) vw / mBitmap.getWidth(), (float) vh / mBitmap.getHeight());
		mImageLeft = (vw - mBitmap.getWidth() * mScale) / 2;
		mImageTop = (vh - mBitmap.getHeight() * mScale) / 2;
		ViewGroup.LayoutParams lp = mFrame.getLayoutParams();
		lp.width = lp.height = Math.round(mCropSide * mScale);
		mFrame.setLayoutParams(lp);
		moveFrame();
	}

	private void moveFrame() {
		// View position = image offset + bitmap position * scale; e.g. mCropX 100 at scale 0.5
		// with left 0 gives translation 50.
		mFrame.setTranslationX(mImageLeft + mCropX * mScale);
		mFrame.setTranslationY(mImageTop + mCropY * mScale);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getRawX();
			mLastY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mScale > 0) {
				// 框不超出图片
				mCropX = Math.max(0, Math.min(mBitmap.getWidth() - mCropSide, mCropX + (event.getRawX() - mLastX) / mScale));
				mCropY = Math.max(0, Math.min(mBitmap.getHeight() - mCropSide, mCropY + (event.getRawY() - mLastY) / mScale));
				moveFrame();
			}
			// The last touch point is updated even while mScale is 0, so the first move after
			// layout starts from the true finger position.
			mLastX = event.getRawX();
			mLastY = event.getRawY();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_crop_ok:
			// mCropX is at most width - side, which is a whole number, so rounding keeps the
			// square inside the bitmap.
			Bitmap cropped = Bitmap.createBitmap(mBitmap, Math.round(mCropX), Math.round(mCropY), mCropSide, mCropSide);
			FileUtil.saveFile(cropped, mPath);
			setResult(RESULT_OK);
			finish();
			break;
		// The back icon and the cancel button both end here.
		default:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}
}
