/*
 * Shared constants and directory helpers for captured media: request codes such as those
 * CameraUtil passes to startActivityForResult, folder paths under the external storage root, file
 * extensions and MIME type patterns.
 */
package com.jaltatec.util;

import android.os.Environment;

import java.io.File;

public class MediaEnvironment {
    // 识别码
    public static final int AUDIO_CODE = 812;
    public static final int PHOTO_CODE = 902;
    public static final int VIDEO_CODE = 429;
    // 文件目录
    public static final String AUDIO_DIR = "/ESP/Audio";
    public static final String PHOTO_DIR = "/ESP/Photo";
    public static final String VIDEO_DIR = "/ESP/Video";
    // 拓展名
    public static final String AUDIO_EXT = ".amr";
    public static final String PHOTO_EXT = ".png";
    public static final String VIDEO_EXT = ".mp4";
    // 格式类型
    public final static String PHOTO_TYPE = "image/*";
    public final static String MEDIA_TYPE = "video/*";

    // 判断SD卡是否存在
    public static boolean haveSdCard() {
        // Compares the state against MEDIA_MOUNTED, so read-only or removed storage reports false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    public static File getAudioDir() {
        // Each directory getter appends its relative path to the external storage root and creates
        // missing folders with mkdirs. It returns the File whether or not creation succeeded, and
        // none of the getters checks haveSdCard first.
        File file = new File(Environment.getExternalStorageDirectory() + AUDIO_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getPhotoDir() {
        File file = new File(Environment.getExternalStorageDirectory()
                + PHOTO_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getVideoDir() {
        File file = new File(Environment.getExternalStorageDirectory()
                + VIDEO_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }
}
