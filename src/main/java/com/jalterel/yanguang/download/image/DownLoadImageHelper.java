/*
 * Downloads a URL's bytes into a new file in the app's cache directory on a separate thread, then
 * reports the file's absolute path, or the exception and its message, through the callback. The
 * handler is bound to the main looper rather than to the caller's thread, so either callback runs
 * on the main thread whichever thread called.
 */
package com.jalterel.yanguang.download.image;

import android.os.Handler;
import android.os.Looper;

import com.jalterel.yanguang.app.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载图片到文件 (the third-party avatar): fetched on a worker thread into the app's cache, the
 * answer comes back on the main thread.
 */
public class DownLoadImageHelper {

    public static void downloadImageToFile(final String url, final RequestCallBack callBack) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The file name is built from the current time in milliseconds, and it ends in
                    // ".jpg" whatever the downloaded bytes are.
                    File file = new File(AppContext.appContext.getCacheDir(), "image_" + System.currentTimeMillis() + ".jpg");
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    // The loop copies while read returns a positive count; the end of the stream
                    // gives -1 and stops it.
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    out.close();
                    in.close();
                    conn.disconnect();
                    final String path = file.getAbsolutePath();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(path);
                        }
                    });
                } catch (final Exception e) {
                    // Any exception lands here, whether from the connection, from getInputStream
                    // on an error status, or from writing. Only the exception and its message
                    // reach the callback.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }
}
