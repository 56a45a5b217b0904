package com.teldavia.android.ui.activity;

import android.os.AsyncTask;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.teldavia.android.R;
import com.teldavia.android.utils.SharedPreference;

import java.io.IOException;

/**
 * Fetches a Google auth token for the given account off the UI thread. A token found is stored as
 * the app token and reported to the activity as a Google login (handler message 5).
 */
public abstract class AbstractGetNameTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = AbstractGetNameTask.class.getSimpleName();

    /**
     * Handler message of BaseActionBarActivity for a Google login.
     */
    private static final int GOOGLE_LOGIN = 5;

    protected BaseActionBarActivity mActivity;
    protected String mEmail;
    protected String mScope;
    protected int mRequestCode;

    public AbstractGetNameTask(BaseActionBarActivity activity, String email, String scope, int requestCode) {
        mActivity = activity;
        mEmail = email;
        mScope = scope;
        mRequestCode = requestCode;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            String token = fetchToken();
            if (token != null) {
                SharedPreference.putData(mActivity, SharedPreference.APPTOKEN, token);
                SharedPreference.putData(mActivity, SharedPreference.EMAIL, mEmail);
                mActivity.getHandler().sendEmptyMessage(GOOGLE_LOGIN);
            }
        } catch (IOException ex) {
            onError("Following Error occured, please try again. " + ex.getMessage(), null, ex);
        }
        return null;
    }

    /**
     * Shows the error in an alert on the UI thread.
     *
     * @param msg   message to show
     * @param title alert title, or null for none
     * @param e     the cause, logged
     */
    protected void onError(final String msg, final String title, Exception e) {
        if (e != null) {
            Log.e(TAG, "Exception: ", e);
            Crashlytics.logException(e);
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.showAlertDialog(title == null ? "" : title, msg, android.R.drawable.ic_dialog_alert,
                        mActivity.getString(R.string.ok));
            }
        });
    }

    /**
     * Gets the auth token for mEmail and mScope, or null when there is none (yet).
     */
    protected abstract String fetchToken() throws IOException;
}
