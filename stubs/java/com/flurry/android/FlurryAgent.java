package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK: there is no analytics service here, so sessions, page
 * views and events are written to the Android log.
 */
public class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    public static void onStartSession(Context context, String apiKey) {
        Log.d(TAG, "onStartSession " + context.getClass().getSimpleName());
    }

    public static void onStartSession(Context context) {
        Log.d(TAG, "onStartSession " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "onEndSession " + context.getClass().getSimpleName());
    }

    public static void onPageView() {
        Log.d(TAG, "onPageView");
    }

    public static void logEvent(String eventName, Map<String, String> parameters) {
        Log.d(TAG, "logEvent " + eventName + " " + parameters);
    }
}
