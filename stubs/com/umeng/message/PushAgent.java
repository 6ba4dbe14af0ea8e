// Stand-in for Umeng push, written for this app. There is no push server: deliver(json) hands a
// message, as the push service carries it ({"body":{"title":..,"text":..,"custom":..}}), to the
// intent service set with setPushIntentServiceClass, under the extra "body", while push is enabled.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PushAgent {

    private static PushAgent instance;
    private final Context context;
    private final Map<String, String> aliases = new HashMap<String, String>();
    private Class<? extends UmengBaseIntentService> serviceClass;
    private boolean enabled;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        return instance == null ? (instance = new PushAgent(context)) : instance;
    }

    public void enable(final IUmengRegisterCallback callback) {
        enabled = true;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                callback.onRegistered(UUID.nameUUIDFromBytes(context.getPackageName().getBytes()).toString());
            });
        }
    }

    public void disable() {
        enabled = false;
    }

    public void setPushIntentServiceClass(Class<? extends UmengBaseIntentService> serviceClass) {
        this.serviceClass = serviceClass;
    }

    /** Sets the alias of the given type, so pushes can be addressed to it. */
    public synchronized boolean setAlias(String alias, String type) {
        aliases.put(type, alias);
        return true;
    }

    public synchronized boolean deleteAlias(String alias, String type) {
        return alias != null && alias.equals(aliases.get(type)) && aliases.remove(type) != null;
    }

    public synchronized String getAlias(String type) {
        return aliases.get(type);
    }

    /** Hands one push message to the registered intent service; false if push is off or none is set. */
    public boolean deliver(String json) {
        if (!enabled || serviceClass == null) {
            return false;
        }
        return context.startService(new Intent(context, serviceClass).putExtra("body", json)) != null;
    }
}
