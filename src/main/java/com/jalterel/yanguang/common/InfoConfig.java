package com.jalterel.yanguang.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置: one SharedPreferences file for the user profile and app flags.
 * A null string value removes the key, so the caller's default is read back.
 */
public class InfoConfig {

    private static final String NAME = "info_config";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void setData(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static void setData(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static String getData(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    /** false when the key was never set */
    public static boolean getData(Context context, String key) {
        return sp(context).getBoolean(key, false);
    }
}
