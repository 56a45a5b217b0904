package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Stand-in for the Answers SDK (part of Crashlytics): there is no analytics service here, so
 * each logged event is written to the Android log.
 */
public class Answers {

    private static final String TAG = "Answers";

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logContentView(ContentViewEvent event) {
        Log.d(TAG, String.valueOf(event));
    }

    public void logCustom(CustomEvent event) {
        Log.d(TAG, String.valueOf(event));
    }

    public void logSignUp(SignUpEvent event) {
        Log.d(TAG, String.valueOf(event));
    }

    public void logLogin(LoginEvent event) {
        Log.d(TAG, String.valueOf(event));
    }
}
