/*
 * Downloads and decodes an image from the URL when call runs, on whatever thread executes it.
 * Connection errors propagate from call, and data that BitmapFactory can't decode yields null.
 */
package com.jaltatec.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

class GetBitmap implements Callable<Bitmap> {
    private String url;

    public GetBitmap(String url) {
        this.url = url;
    }

    @Override
    public Bitmap call() throws Exception {
        Bitmap bitmap = null;
        URL imgUrl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
        InputStream is = conn.getInputStream();
        bitmap = BitmapFactory.decodeStream(is);
        return bitmap;
    }
}
