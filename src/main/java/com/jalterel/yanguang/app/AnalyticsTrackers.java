/*
 * Lazily creates one Google Analytics Tracker per Target from a singleton that must be set up
 * first with initialize. get builds a tracker on its first call for a target and returns that same
 * tracker afterwards; every access is synchronized.
 */
package com.jalterel.yanguang.app;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Google Analytics 追踪器: one tracker per target, created on first use.
 */
public final class AnalyticsTrackers {

    public enum Target {
        APP
    }

    private static AnalyticsTrackers sInstance;

    private final Map<Target, Tracker> mTrackers = new HashMap<Target, Tracker>();
    private final Context mContext;

    private AnalyticsTrackers(Context context) {
        // Keeping the application context means the singleton never holds on to an activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized void initialize(Context context) {
        // Only the first call has any effect; later calls keep the first instance.
        if (sInstance == null) sInstance = new AnalyticsTrackers(context);
    }

    public static synchronized AnalyticsTrackers getInstance() {
        // Calling this before initialize throws instead of returning null.
        if (sInstance == null) throw new IllegalStateException("Call initialize() before getInstance()");
        return sInstance;
    }

    public synchronized Tracker get(Target target) {
        if (!mTrackers.containsKey(target)) {
            // Every target is created with the same tracking id, so each tracker reports to that
            // one property.
            mTrackers.put(target, GoogleAnalytics.getInstance(mContext).newTracker("YOUR_GA_TRACKING_ID"));
        }
        return mTrackers.get(target);
    }
}
