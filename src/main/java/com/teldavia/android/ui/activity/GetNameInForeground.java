/*
 * Gets a Google auth token for the account and scope stored by the base task. Failures return
 * null: a recoverable one launches Google's fix-up screen for a result, and fatal ones go to
 * onError.
 */
package com.teldavia.android.ui.activity;

import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.IOException;

/**
 * Get token for foreground
 */
public class GetNameInForeground extends AbstractGetNameTask {
    public GetNameInForeground(BaseActionBarActivity activity, String accountName, String scope, int requestCode) {
        super(activity, accountName, scope, requestCode);
    }

    @Override
    protected String fetchToken() throws IOException, RuntimeException {
        String token = null;

        // Relaxes the thread policy on API levels above 9 so that getToken's blocking network work
        // is not flagged on this thread.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        try {
            token = GoogleAuthUtil.getToken(mActivity, mEmail, mScope);
        } catch (GooglePlayServicesAvailabilityException playEx) {
            Log.e("TokenInfoTask", "##### --> " + playEx);
        } catch (UserRecoverableAuthException userRecoverableException) {
            // The activity gets the result under mRequestCode once the user has dealt with the
            // consent or sign-in screen.
            mActivity.startActivityForResult(userRecoverableException.getIntent(), mRequestCode);
            Log.e("TokenInfoTask", "##### --> " + userRecoverableException);
        } catch (GoogleAuthException fatalException) {
            onError("Unrecoverable error " + fatalException.getMessage(), null, fatalException);
            Log.e("TokenInfoTask", "##### --> " + fatalException);
        } catch (IllegalArgumentException ex) {
            onError("Unrecoverable error " + ex.getMessage(), null, ex);
            Log.e("TokenInfoTask", "##### --> " + ex);
        }
        // Null unless getToken succeeded.
        return token;
    }
}
