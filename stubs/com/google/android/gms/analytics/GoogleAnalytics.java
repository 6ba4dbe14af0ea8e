// Stand-in for Google Analytics v4, written for this app: there is no analytics service, hits
// are only logged.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        return instance == null ? (instance = new GoogleAnalytics()) : instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }

    public void dispatchLocalHits() {
    }
}
