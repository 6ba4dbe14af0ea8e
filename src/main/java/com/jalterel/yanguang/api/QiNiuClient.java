package com.jalterel.yanguang.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads an avatar with the token from v1/qiniu/token. The token is the upload address the
 * server hands out; the server answers {"key": ...}, the file's path under the token's domain,
 * which is what callers put into face_url. The listener is called on the main thread, with null
 * when the upload fails.
 */
public class QiNiuClient {

    public interface QiNiuListener<T> {
        void onResponse(T response);
    }

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static void upload(Context context, String token, String localPath, final QiNiuListener<String> listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        try {
            String type = URLConnection.guessContentTypeFromName(localPath);
            RequestBody body = RequestBody.create(MediaType.parse(type != null ? type : "image/jpeg"), new File(localPath));
            CLIENT.newCall(new Request.Builder().url(token).post(body).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    answer(main, listener, null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String key = null;
                    try {
                        if (response.isSuccessful()) {
                            key = new Gson().fromJson(response.body().string(), JsonObject.class).get("key").getAsString();
                        }
                    } catch (RuntimeException e) {
                        key = null;
                    } finally {
                        response.close();
                    }
                    answer(main, listener, key);
                }
            });
        } catch (RuntimeException e) {
            // A missing token or path: no request can be made.
            answer(main, listener, null);
        }
    }

    private static void answer(Handler main, final QiNiuListener<String> listener, final String key) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onResponse(key);
            }
        });
    }
}
