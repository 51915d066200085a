/*
 * Builds the image-source picker dialog. choseImageDialog inflates a three-button layout. Camera
 * starts an image capture that writes to DEST_IMG_PATH, gallery starts an image pick, and cancel
 * just closes the dialog. startForResult routes each launch through the Fragment when one is
 * given, otherwise through the Activity. Callers must show() the returned dialog themselves.
 */
package com.landalin.jntv.tool;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.landalin.dingdongfm.R;

import java.io.File;

/**
 * 选择图片的对话框：拍照（请求码 3，照片写到 DEST_IMG_PATH）、从相册选（请求码 1）、取消。
 */
public class ViewUtil {

	/**
	 * 拍照、相册、裁切各步骤共用的图片文件，每一步都覆盖上一步的图片。
	 */
	public static String DEST_IMG_PATH = Environment.getExternalStorageDirectory().toString() + File.separator
			+ "dingdong.png";

	/** 结果回到 activity.onActivityResult。返回的对话框尚未显示。 */
	public static Dialog choseImageDialogInActivity(Activity activity) {
		return choseImageDialog(activity, null);
	}

	/** 结果回到 fragment.onActivityResult。返回的对话框尚未显示。 */
	public static Dialog choseImageDialogInFragment(Activity activity, Fragment fragment) {
		return choseImageDialog(activity, fragment);
	}

	/**
	 * activity supplies the theme, inflater and toast context even when fragment is set; fragment
	 * only decides who receives the result.
	 */
	private static Dialog choseImageDialog(final Activity activity, final Fragment fragment) {
		// 显示选择对话框
		final Dialog chooseImageD = new Dialog(activity, R.style.Translucent_NoTitle);
		// 加载对话框布局
		View chooseImage = activity.getLayoutInflater().inflate(
				com.king.photo.R.layout.item_popupwindows, null);
		chooseImageD.setContentView(chooseImage);
		// Back and outside taps both dismiss the dialog without launching anything, just as the
		// cancel button does.
		chooseImageD.setCancelable(true);
		chooseImageD.setCanceledOnTouchOutside(true);
		View bt1 = chooseImage
				.findViewById(com.king.photo.R.id.item_popupwindows_camera);
		View bt2 = chooseImage
				.findViewById(com.king.photo.R.id.item_popupwindows_Photo);
		View bt3 = chooseImage
				.findViewById(com.king.photo.R.id.item_popupwindows_cancel);
		// 添加拍照按钮监听
		bt1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 判断sd卡是否存在
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// The camera path needs mounted external storage because EXTRA_OUTPUT points
					// into it. Otherwise only a toast shows, and the dialog still closes.
					Intent openCameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// EXTRA_OUTPUT makes the camera write the full photo to this file, replacing
					// any earlier image, instead of returning a small thumbnail in the result
					// data.
					Uri imageUri = Uri.fromFile(new File(DEST_IMG_PATH));
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							imageUri);
					// The request codes are 1 for the gallery, 3 for the camera and 2 for the
					// crop; the callers' onActivityResult rely on these values.
					startForResult(activity, fragment, openCameraIntent, 3);
				} else {
					Toast.makeText(activity, "请插入SD卡，稍后再试！",
							Toast.LENGTH_SHORT).show();
				}
				// Dismissal comes after either branch, so the picker does not stay open whether
				// the camera started or not.
				chooseImageD.dismiss();
			}
		});
		// 添加从相册选择按钮监听
		bt2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intentGPhoto = new Intent(Intent.ACTION_PICK);
				intentGPhoto.setType("image/*");
				startForResult(activity, fragment, intentGPhoto, 1);
				chooseImageD.dismiss();
			}
		});
		// 添加取消按钮监听
		bt3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				chooseImageD.dismiss();
			}
		});
		return chooseImageD;
	}

	private static void startForResult(Activity activity, Fragment fragment, Intent intent, int requestCode) {
		// The fragment's own startActivityForResult is used so the result is delivered to that
		// fragment's onActivityResult, not only to the host activity's.
		if (fragment != null) {
			fragment.startActivityForResult(intent, requestCode);
		} else {
			activity.startActivityForResult(intent, requestCode);
		}
	}
}
