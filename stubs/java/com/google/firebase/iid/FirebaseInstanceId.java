package com.google.firebase.iid;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for Firebase instance IDs (push service): the token this device is known by for
 * pushes. It is made once and kept in the app's preferences, so it stays the same across runs.
 * The app's context is taken from the running application; when there is none, the token is
 * made once per process and kept in memory. When a new token is made, the app's
 * INSTANCE_ID_EVENT service is started so it can handle the refresh.
 */
public class FirebaseInstanceId {

    private static final String TAG = "FirebaseInstanceId";
    private static final String PREFS_NAME = "com.google.firebase.iid.stand_in";
    private static final String KEY_TOKEN = "token";
    static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String mToken;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (mToken != null) {
            return mToken;
        }
        Context context = currentApplication();
        if (context == null) {
            mToken = newToken();
            return mToken;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mToken = prefs.getString(KEY_TOKEN, null);
        if (mToken == null) {
            mToken = newToken();
            prefs.edit().putString(KEY_TOKEN, mToken).apply();
            Log.d(TAG, "New token made: " + mToken);
            try {
                context.startService(new Intent(ACTION_INSTANCE_ID_EVENT).setPackage(context.getPackageName()));
            } catch (RuntimeException e) {
                Log.w(TAG, "Token refresh service not started", e);
            }
        }
        return mToken;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The application of this process, or null when it cannot be found.
     */
    private static Context currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
