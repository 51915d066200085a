package com.landalin.jntv.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.tool.FileUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CropImageViewActivityTest {

	private CropImageViewActivity open(String path) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageViewActivity.class);
		intent.putExtra("ImgPath", path);
		return Robolectric.buildActivity(CropImageViewActivity.class, intent).setup().get();
	}

	@Test
	public void cropOverwritesTheFileWithASquareAndCancelLeavesIt() throws Exception {
		String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.png").getPath();
		FileUtil.saveFile(Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888), path);

		CropImageViewActivity cancelled = open(path);
		cancelled.findViewById(R.id.btn_crop_cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		assertEquals(80, BitmapFactory.decodeFile(path).getWidth());

		CropImageViewActivity crop = open(path);
		crop.findViewById(R.id.btn_crop_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		Bitmap cropped = BitmapFactory.decodeFile(path);
		assertEquals(40, cropped.getWidth());
		assertEquals(40, cropped.getHeight());
	}
}
