/*
 * Launches the system camera to take a photo or video, saved under the media directories from
 * MediaEnvironment. It remembers the target path in filePath so the photo can be decoded later.
 * The result arrives in the host activity's onActivityResult with the PHOTO_CODE or VIDEO_CODE
 * request code, after which getPhotoBitmap reads the saved file.
 */
package com.jaltatec.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍摄工具类
 * 需要在onActivityResult里面保存
 *
 */

public class CameraUtil {
    // 与拍摄相关的变量
    // 拍摄后返回地址记录
    private String filePath;
    /**
     * The activity that starts the capture, and so the one that receives its result.
     */
    private Activity context = null;

    public CameraUtil(Activity context) {
        this.context = context;

    }

    /**
     * 拍摄照片
     *
     * @param name
     */
    public void takePhoto(String name) {
        // 获得存放多媒体的路径
        File f = MediaEnvironment.getPhotoDir();
        // 记录图片完整路径
        filePath = f.getPath() + "/" + name + MediaEnvironment.PHOTO_EXT;
        // 拍照后保存图片的文件
        File photoFlie = new File(f, name + MediaEnvironment.PHOTO_EXT);
        // 创建拍照intent并存储照片
        Intent cameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE, null);
        // 储存照片
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFlie));
        // 启动拍照　回应码为　902
        context.startActivityForResult(cameraIntent,
                MediaEnvironment.PHOTO_CODE);
    }

    /**
     * 拍摄视频
     *
     * @param name
     */
    public void takeVideo(String name) {
        // 获得存放多媒体的路径
        File f = MediaEnvironment.getVideoDir();
        // 记录视频完整路径
        filePath = f.getPath() + "/" + name + MediaEnvironment.VIDEO_EXT;
        // 拍摄后保存视频的文件
        File photoFlie = new File(f, name + MediaEnvironment.VIDEO_EXT);
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFlie));
        // A quality value of 0 asks the camera app for low-quality video.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        context.startActivityForResult(intent, MediaEnvironment.VIDEO_CODE);
    }

    /**
     * 获得拍摄得到的照片的Bitmap，需要在onActivityResult中调用
     *
     * @return
     */
    public Bitmap getPhotoBitmap() {
        // 获得路径文件的bitmap
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        // Decodes whichever path the last takePhoto or takeVideo recorded. BitmapFactory yields
        // null when that file is missing or is not an image, as after takeVideo.
        return bitmap;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
