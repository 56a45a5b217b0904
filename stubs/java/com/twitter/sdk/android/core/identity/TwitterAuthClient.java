package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Stand-in for Twitter Kit (Twitter log-in): Twitter log-in is not available here, so every
 * authorize call fails through the callback (posted to the main looper, as the real
 * authorization returns later). No activity is started, so onActivityResult has no result to
 * take.
 */
public class TwitterAuthClient {

    private static final String TAG = "TwitterAuthClient";

    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        Log.d(TAG, "authorize: Twitter log-in is not available");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.failure(new TwitterException("Twitter log-in is not available"));
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
