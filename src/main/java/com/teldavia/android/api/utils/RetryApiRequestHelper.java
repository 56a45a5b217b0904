/*
 * Re-sends failed API request intents through PlayerlineService after a delay, counting retries
 * against a limit taken from the networking config. The one instance from getInstance holds a
 * single counter shared by every request. init loads the context and config. Callers check
 * canRetry before calling performRetry, which schedules the send and increments the counter, and
 * resetRetriesCount sets it back to zero.
 */
package com.teldavia.android.api.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.teldavia.android.api.PlayerlineService;
import com.teldavia.android.model.config.networking.NetworkingConfig;
import com.teldavia.android.utils.managers.ConfigManager;

import java.util.ArrayList;

public class RetryApiRequestHelper {
    private static RetryApiRequestHelper sInstance;

    private final String TAG = RetryApiRequestHelper.class.getSimpleName();
    private Context mContext;
    private NetworkingConfig mNetworkingConfig;
    /**
     * Counts the retries scheduled since the last reset; init does not reset it.
     */
    private int mRetriesDone;


    private long mDelayInMillis;


    public RetryApiRequestHelper() {
        mRetriesDone = 0;
    }

    public static RetryApiRequestHelper getInstance() {
        if (sInstance == null) {
            sInstance = new RetryApiRequestHelper();
        }
        return sInstance;
    }


    public void init(Context context) {
        mContext = context;
        mNetworkingConfig = ConfigManager.getInstance().getNetworkingConfig();
        initDelay();
    }

    public boolean alreadyInitialized() {
        return mContext != null && mNetworkingConfig != null;
    }

    /**
     * Picks one delay for every retry: the first list entry when the retry count is at most the
     * list size, otherwise the last entry. For delays [2, 5, 10] and 3 retries this gives 2 s
     * (2000 ms); with 5 retries it gives 10 s. A null or empty list gives 0.
     */
    private void initDelay() {
        int delayInSeconds = 0;
        if (mNetworkingConfig != null && mNetworkingConfig.getRetryDelaysSeconds() != null
                && !mNetworkingConfig.getRetryDelaysSeconds().isEmpty()) {

            ArrayList<Integer> retryDelays = mNetworkingConfig.getRetryDelaysSeconds();
            int retryCounts = mNetworkingConfig.getRetryCounts();

            if (retryCounts <= retryDelays.size()) {
                delayInSeconds = retryDelays.get(0);
            } else if (retryCounts >= retryDelays.size()) {
                delayInSeconds = retryDelays.get(retryDelays.size() - 1);
            } else {
                delayInSeconds = retryDelays.get(retryCounts - 1);
            }

        }
        mDelayInMillis = delayInSeconds * 1000;
    }

    /**
     * Returns false when the config is missing or allows fewer than one retry; otherwise true
     * while the counter is below the count. With 2 retries allowed, it turns false after two
     * performRetry calls.
     */
    public boolean canRetry() {
        boolean canRetry = true;
        if (mNetworkingConfig != null && mNetworkingConfig.getRetryCounts() >= 1) {
            Log.d(TAG, "Retries done: "+mRetriesDone);
            Log.d(TAG, "Available retries count: "+mNetworkingConfig.getRetryCounts());
            if (mRetriesDone < mNetworkingConfig.getRetryCounts()) {
                Log.d(TAG, "Can retry, left "+String.valueOf(mNetworkingConfig.getRetryCounts() - mRetriesDone)+" retries");
                canRetry = true;
            } else{
                Log.d(TAG, "No retries left");
                canRetry = false;
            }
        }else{
            canRetry = false;
        }
        return canRetry;
    }

    public void performRetry(final Intent requestDataToRetry) {
        // The Handler binds to the calling thread's Looper, so performRetry must be called on a
        // thread that has one; the callback runs on that thread.
        Handler handlerToRetryRequest = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {


                Log.d(TAG, "Retrying operation: " + requestDataToRetry.getIntExtra("api_operation", 0)+
        " after "+ mDelayInMillis/1000+"s delay.");

                PlayerlineService.performApiRequest(mContext, requestDataToRetry);

                return true;
            }
        });

        handlerToRetryRequest.sendEmptyMessageDelayed(0, mDelayInMillis);
        // The retry is counted when it is scheduled, not when the request runs, and this method
        // does not check canRetry itself.
        mRetriesDone++;
    }


    public void resetRetriesCount() {
        mRetriesDone = 0;
    }
}
