package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the Crashlytics SDK: there is no crash-report service here, so every call is
 * written to the Android log instead. crash() throws, as a forced test crash does.
 */
public class Crashlytics {

    private static final String TAG = "Crashlytics";

    private static final Crashlytics INSTANCE = new Crashlytics();

    public static Crashlytics getInstance() {
        return INSTANCE;
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, String.valueOf(msg));
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Logged exception", throwable);
    }

    /**
     * Forces a crash on the calling thread.
     */
    public void crash() {
        throw new RuntimeException("Forced crash");
    }
}
