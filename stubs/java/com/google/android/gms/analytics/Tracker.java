package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics (Play services analytics): a tracker that writes each hit to the
 * Android log. The screen name set on it is added to every hit sent after.
 */
public class Tracker {

    private static final String TAG = "GATracker";

    private final int mConfigResId;
    private String mScreenName;
    private boolean mAdvertisingIdCollection;

    Tracker(int configResId) {
        mConfigResId = configResId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        mAdvertisingIdCollection = enabled;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (mScreenName != null) {
            hit.put(HitBuilders.SCREEN_NAME, mScreenName);
        }
        Log.d(TAG, "send (tracker " + mConfigResId + ", ad id collection " + mAdvertisingIdCollection + "): " + hit);
    }
}
