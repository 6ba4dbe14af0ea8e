/*
 * Native side of the message bridge. Outgoing messages from callHandler, and answers to the page's
 * requests, both pass through queueMessage. Until the first onPageFinished they collect in
 * startupMessageQueue; after it they go out at once by evaluating a call into the injected script
 * on the main thread. Incoming messages arrive as an intercepted URL and are decoded into a JSON
 * array. Each message goes either to a stored response callback, matched by responseId, or to a
 * handler.
 */
package com.jalterel.yanguang.jsbridge;

import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * JavaScript bridge between the app and an H5 page. When a page has loaded, the script
 * assets/WebViewJavascriptBridge.js is injected; it gives the page window.WebViewJavascriptBridge
 * (registerHandler, callHandler, send, init). The page's messages arrive as a JSON array on a
 * wvjbscheme://__WVJB_QUEUE_MESSAGE__/ URL; each goes to the handler registered under its
 * handlerName (or to the default handler) with a callback that answers the page. callHandler
 * sends a message to the page's handler of that name, and its answer reaches the given callback.
 * Messages to the page wait until the script is in place.
 */
public class WVJBWebViewClient extends WebViewClient {

    private static final String TAG = "WVJBWebViewClient";
    private static final String SCHEME = "wvjbscheme://";
    private static final String QUEUE_MESSAGE = "__WVJB_QUEUE_MESSAGE__/";

    private WebView webView;
    private WVJBHandler messageHandler;
    private Map<String, WVJBHandler> messageHandlers = new HashMap<>();
    /**
     * These are answers the page still owes, keyed by the callbackId sent with callHandler. An
     * entry leaves only when a message with that responseId arrives.
     */
    private Map<String, WVJBResponseCallback> responseCallbacks = new HashMap<>();
    /**
     * A non-null value means outgoing messages must wait. Only onPageFinished sets it to null, and
     * nothing creates it again.
     */
    private List<JSONObject> startupMessageQueue = new ArrayList<>();
    /**
     * Callback ids are "java_cb_" followed by 1, 2, 3 and so on.
     */
    private long uniqueId = 0;
    private boolean logging = false;

    public interface WVJBHandler {
        void request(Object data, WVJBResponseCallback callback);
    }

    public interface WVJBResponseCallback {
        void callback(Object data);
    }

    public WVJBWebViewClient(WebView webView, WVJBHandler messageHandler) {
        this.webView = webView;
        this.messageHandler = messageHandler;
        // JavaScript must be enabled for the injected script and the evaluateJavascript calls to
        // run.
        webView.getSettings().setJavaScriptEnabled(true);
    }

    public void enableLogging() {
        logging = true;
    }

    public void registerHandler(String handlerName, WVJBHandler handler) {
        messageHandlers.put(handlerName, handler);
    }

    public void callHandler(String handlerName, Object data, WVJBResponseCallback responseCallback) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            if (data != null) {
                message.put("data", data);
            }
            if (responseCallback != null) {
                // For example, the first call with a callback gets "java_cb_1". The page returns
                // that id as responseId, and processQueueMessage uses it to find this callback.
                String callbackId = "java_cb_" + (++uniqueId);
                responseCallbacks.put(callbackId, responseCallback);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            // If a put fails, the message is still queued with whatever fields were already put.
            e.printStackTrace();
        }
        queueMessage(message);
    }

    private void queueMessage(JSONObject message) {
        if (startupMessageQueue != null) {
            startupMessageQueue.add(message);
        } else {
            dispatchMessage(message);
        }
    }

    private void dispatchMessage(JSONObject message) {
        log("SEND", message);
        // JSONObject.quote turns the JSON text into a quoted string literal, so the script
        // function receives the whole message as one string argument.
        final String js = "WebViewJavascriptBridge._handleMessageFromJava(" + JSONObject.quote(message.toString()) + ");";
        // WebView calls belong on the main thread, so a call from any other thread is posted to
        // the WebView instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.evaluateJavascript(js, null);
        } else {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(js, null);
                }
            });
        }
    }

    private void processQueueMessage(String messageQueueString) {
        try {
            JSONArray messages = new JSONArray(messageQueueString);
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.getJSONObject(i);
                log("RCVD", message);
                // A message with a responseId answers an earlier callHandler. Removing the
                // callback means it runs at most once, and an unknown id is ignored.
                if (message.has("responseId")) {
                    WVJBResponseCallback callback = responseCallbacks.remove(message.getString("responseId"));
                    if (callback != null) {
                        callback.callback(value(message, "responseData"));
                    }
                    continue;
                }
                WVJBResponseCallback responseCallback = null;
                // A handler gets a callback only when the page expects an answer; otherwise it
                // gets null.
                if (message.has("callbackId")) {
                    final String callbackId = message.getString("callbackId");
                    responseCallback = new WVJBResponseCallback() {
                        @Override
                        public void callback(Object data) {
                            JSONObject response = new JSONObject();
                            try {
                                response.put("responseId", callbackId);
                                response.put("responseData", data);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The answer goes through queueMessage, so an answer given before the
                            // page has finished loading waits with the other messages.
                            queueMessage(response);
                        }
                    };
                }
                // A message with a handlerName goes only to the handler registered under that
                // name, never to the default one. A message without a handlerName goes to the
                // handler given to the constructor.
                WVJBHandler handler = message.has("handlerName")
                        ? messageHandlers.get(message.getString("handlerName")) : messageHandler;
                if (handler != null) {
                    handler.request(value(message, "data"), responseCallback);
                } else {
                    Log.w(TAG, "no handler for message " + message);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "bad message queue " + messageQueueString, e);
        }
    }

    /**
     * JSON null becomes Java null, and opt also gives null for a missing key.
     */
    private static Object value(JSONObject message, String key) {
        Object value = message.opt(key);
        return value == JSONObject.NULL ? null : value;
    }

    private void log(String action, Object message) {
        if (logging) {
            Log.i(TAG, action + ": " + message);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        try {
            InputStream in = view.getContext().getAssets().open("WebViewJavascriptBridge.js");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            view.evaluateJavascript(out.toString("UTF-8"), null);
        } catch (IOException e) {
            Log.e(TAG, "bridge script missing", e);
        }
        // The queued messages are sent in their original order, after the bridge script's
        // evaluation has been issued.
        if (startupMessageQueue != null) {
            List<JSONObject> queue = startupMessageQueue;
            startupMessageQueue = null;
            for (JSONObject message : queue) {
                dispatchMessage(message);
            }
        }
        super.onPageFinished(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith(SCHEME)) {
            int start = url.indexOf(QUEUE_MESSAGE);
            if (start != -1) {
                String rest = url.substring(start + QUEUE_MESSAGE.length());
                try {
                    processQueueMessage(URLDecoder.decode(rest.substring(rest.indexOf('/') + 1), "UTF-8"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Every wvjbscheme URL is consumed here, so the WebView never tries to load one, even
            // one without the queue marker.
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
