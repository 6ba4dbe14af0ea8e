/*
 * Helpers that return bitmaps: one downloads an image over HTTP, the other decodes a resource
 * scaled down by a power of two to fit a requested size.
 */
package com.jalterel.yanguang.common;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片加载: network bitmap and sampled resource decode
 */
public class BitmapUtils {

    /** 下载网络图片, null on failure; call off the main thread */
    public static Bitmap returnBitmap(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // A network call, so this must not run on the main thread, where Android throws on
            // network access.
            InputStream is = conn.getInputStream();
            try {
                // decodeStream returns null when the data is not an image it can decode.
                return BitmapFactory.decodeStream(is);
            } finally {
                is.close();
                conn.disconnect();
            }
        } catch (Exception e) {
            // Any failure (bad URL, timeout after 10 seconds, HTTP error, read error) ends in
            // null, never an exception.
            return null;
        }
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the width and height, with no pixels allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int inSampleSize = 1;
        // Doubles the sample size while the halved size still fits both limits, for example
        // 1000x800 with limits 200x200 goes 1 to 2 (500x400) to 4 (250x200) and stops at 4, since
        // 8 would give 125x100.
        while (options.outHeight / (inSampleSize * 2) >= reqHeight && options.outWidth / (inSampleSize * 2) >= reqWidth) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        // The second pass decodes the pixels at the chosen sample size.
        return BitmapFactory.decodeResource(res, resId, options);
    }
}
