/*
 * Reports a failed ad load with its error code and list position.
 */
package com.teldavia.android.utils.ads.callback;

public interface AdsLoadFailedCallback {

    void onAdsLoadFailed(int errorCode, int position);
}
