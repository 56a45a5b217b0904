/*
 * Reacts to a Firebase token refresh by saving the new token with the current app version. Then,
 * through the handler, it sends the stored id to the server if the user is logged in.
 */
package com.teldavia.android.io.gcm;

import android.os.Handler;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.teldavia.android.utils.LoginUtils;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService{


    private static final String TAG = MyInstanceIDListenerService.class.getSimpleName();
    /**
     * A no-argument Handler is bound to the looper of the thread that creates the service, so the
     * posted check runs there.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        Log.d(TAG, "onTokenRefresh called");
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Saving first means the send below finds an id that matches the current version, unless
        // the token is null or empty.
        FcmHelper.saveRegistrationIdInPrefs(this, refreshedToken);

        Log.d(TAG, "Refreshed token: " + refreshedToken);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (LoginUtils.isLoggedIn(MyInstanceIDListenerService.this)) {
                    FcmHelper.sendTokenToServerSilentlyIfExist(MyInstanceIDListenerService.this);
                }
            }
        });
    }
}
