package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics (Play services analytics): there is no analytics service here.
 * Trackers built by it write their hits to the Android log.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /**
     * The configuration resource is not read; the tracker only remembers its id.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
