/*
 * Base Retrofit callback that moves each response or failure onto the main thread through a
 * Handler, unpacks the BaseJson envelope and turns failures into short toasts. The constructor can
 * show a loading dialog on the hosting BaseActivity, and each outcome closes it again. Control
 * runs from onResponse or onFailure to a posted message, then CallbackHandler, then the envelope
 * overload of onSuccessCallback. That overload calls the payload overload only when rtncode is 1.
 * Subclasses override the payload overload, and may override onFailureCallback, to use results.
 */
package com.jalterel.yanguang.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.jalterel.yanguang.activity.BaseActivity;
import com.jalterel.yanguang.bean.BaseJson;
import com.jalterel.yanguang.common.ErrorMessage;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class RestCallback<T> implements Callback<BaseJson<T>> {

    public static final String TAG = "RestCallback";
    /**
     * Message codes that CallbackHandler switches on to pick the success or failure path.
     */
    public static final int MSG_REQUEST_SUCCESS = 100;
    public static final int MSG_REQUEST_FAILURE = 200;

    protected Context mContext;

    private Handler mHandler;
    /**
     * Records whether this callback opened the loading dialog and therefore must close it on every
     * outcome.
     */
    private boolean isShowLoading;
    /**
     * 在解析Json数据之前已在主线程中，所以可以操作UI成功回调.
     * @param response  解析后的Json数据.
     */
    public void onSuccessCallback(BaseJson<T> response, boolean fromCache) {
        if(isShowLoading){
            // The cast throws when the context is not a BaseActivity, and the exception is
            // swallowed, so such contexts simply get no dialog.
            try {
                ((BaseActivity)mContext).cancelLoadDialog();
            }catch (Exception e){

            }
        }

        // Any rtncode other than 1 shows the server's rtnmsg as a toast and never reaches the
        // payload overload, so the subclass gets no callback for that response.
        if(response.rtncode== 1){
            onSuccessCallback(response.data, fromCache);

        }else{
            Toast.makeText(mContext, response.rtnmsg,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 在解析Json数据之后已在主线程中，所以可以操作UI成功回调.
     * @param response  解析Json中的 "data".
     */
    public void onSuccessCallback(T response, boolean fromCache) {
        // Subclasses override this to receive the payload; by then the envelope overload has
        // already dismissed the dialog.
        if(isShowLoading){
            try {
                ((BaseActivity)mContext).cancelLoadDialog();
            }catch (Exception e){

            }
        }
    }

    /**
     * 在解析Json数据之前已在主线程中，所以可以操作UI失败回调.
     * @param t   错误异常.
     */
    public void onFailureCallback(Throwable t) {
        if(isShowLoading){
            try {
                ((BaseActivity)mContext).cancelLoadDialog();
            }catch (Exception e){

            }
        }
        // A null throwable only dismisses the dialog.
        if (t != null) {
            ErrorMessage errorMsg;
            // ConnectException is a subclass of SocketException, so it must be tested before the
            // SocketException branch or it would be silenced.
            if (t instanceof ConnectException
                    || t instanceof UnknownHostException) {
                // Separates a device with no network from one that is online but cannot reach or
                // resolve the server.
                if (!isNetworkConnected(mContext))
                    errorMsg = ErrorMessage.ERR_HTTP_NOCONNECTION;
                else
                    errorMsg = ErrorMessage.ERR_HTTP_SERVICECONNECTION;
            } else if ((t instanceof SocketTimeoutException)
                    || t instanceof ConnectTimeoutException) {
                errorMsg = ErrorMessage.ERR_HTTP_REFUSEED;
            } else if (t instanceof IOException
                    && "Canceled".equals(t.getLocalizedMessage())) {
                errorMsg = null;
            } else if (t instanceof SocketException) {
                errorMsg = null;
            } else {
                // Everything else lands here, including the Exception built from a non-2xx reply
                // and the NullPointerException raised when the body is empty.
                errorMsg = ErrorMessage.ERR_HTTP_STATUS_CODE;
            }

            if (errorMsg != null)
                Toast.makeText(mContext, errorMsg.msg, Toast.LENGTH_SHORT).show();
        }
    }

    public RestCallback(Context context) {
        mContext = context;
        isShowLoading = true;
        // A main-looper Handler makes each callback run on the UI thread, whichever thread
        // delivers the Retrofit result.
        mHandler = new Handler(Looper.getMainLooper(), new CallbackHandler(this));
        try {
            ((BaseActivity)mContext).showLoadDialog();
        }catch (Exception e){

        }
    }

    /**
     * When isShowLoading is false, no dialog is shown and none is dismissed later.
     */
    public RestCallback(Context context, boolean isShowLoading) {
        mContext = context;
        this.isShowLoading = isShowLoading;
        mHandler = new Handler(Looper.getMainLooper(), new CallbackHandler(this));
        if(isShowLoading){
            try {
                ((BaseActivity)mContext).showLoadDialog();
            }catch (Exception e){

            }
        }
    }

    @Override
    public void onFailure(Call<BaseJson<T>> call, Throwable t) {
        Log.i(TAG, t.getLocalizedMessage(), t);
        mHandler.sendMessage(Message.obtain(mHandler, MSG_REQUEST_FAILURE, t));
    }

    @Override
    public void onResponse(Call<BaseJson<T>> call, Response<BaseJson<T>> response) {
        Log.i(TAG, response.code() + "：" + response.message());
        // Non-2xx codes become a failure that carries the HTTP message, and the body is never
        // read.
        if (!response.isSuccessful()) {
            mHandler.sendMessage(Message.obtain(mHandler, MSG_REQUEST_FAILURE,
                    new Exception(response.message())));
        } else {
            // The whole Response is posted, not only its body, so the handler can inspect the raw
            // OkHttp response for caching.
            mHandler.sendMessage(Message.obtain(mHandler, MSG_REQUEST_SUCCESS, response));
        }
    }

    /**
     * A static nested class, so it reaches the callback only through its own field.
     */
    private static class CallbackHandler<T> implements Handler.Callback {

        RestCallback<T> mRestCallback;

        CallbackHandler(RestCallback<T> restCallback) {
            mRestCallback = restCallback;
        }

        @Override
        public boolean handleMessage(Message msg) {
            RestCallback<T> callback = mRestCallback;
            if (callback != null) {
                switch (msg.what) {
                    case MSG_REQUEST_SUCCESS:
                        try {
                            @SuppressWarnings("unchecked")
                            Response<BaseJson<T>> response = (Response<BaseJson<T>>) msg.obj;
                            okhttp3.Response rawResponse = response.raw();
                            // True when OkHttp answered from its cache, including conditional
                            // cache hits (304), but not when the server sent new content.
                            boolean fromCache = (rawResponse.cacheResponse() != null && (rawResponse.networkResponse() == null
                                    || rawResponse.networkResponse().code() == HttpURLConnection.HTTP_NOT_MODIFIED));
                            // Java picks the BaseJson overload here as the more specific match; a
                            // null body makes the rtncode read throw, which the catch below
                            // handles.
                            callback.onSuccessCallback(response.body(), fromCache);
                        } catch (Exception e) {
                            // Exceptions thrown by subclass success code also end up here and are
                            // shown as failure toasts.
                            callback.onFailureCallback(e);
                        }
                        break;
                    case MSG_REQUEST_FAILURE:
                        Throwable t = (Throwable) msg.obj;
                        callback.onFailureCallback(t);
                        break;
                }
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // by default.
            return false;
        }
    }

    /**
     * 判断网络是否连接、注意：本方法[需要]添加权限
     * <p>
     * {@code  <uses-permission android:name="android.permission.ACCESS_NETWORK_STATE" />}
     * <p>
     *
     * @param context 上下文
     * @return true 表示网络可用
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo ni = getActiveNetwork(context);
        // A network that is still connecting already counts as connected.
        return ni != null && ni.isConnectedOrConnecting();
    }

    /**
     * Returns details about the currently active default data network. When
     * connected, this network is the default route for outgoing connections.
     * You should always check {@code NetworkInfo.isConnected()} before
     * initiating network traffic. This may return {@code null} when no
     * networking is available. <p>Requires Permission:
     * {@link android.Manifest.permission#ACCESS_NETWORK_STATE}.
     */
    public static NetworkInfo getActiveNetwork(Context context) {
        // A null context and a missing connectivity service both read as no network.
        if (null == context) return null;
        ConnectivityManager mConnMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnMgr == null) return null;
        return mConnMgr.getActiveNetworkInfo();
    }
}
