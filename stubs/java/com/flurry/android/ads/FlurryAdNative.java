package com.flurry.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Flurry ads SDK: a native ad for one ad space. There is no ad network here, so
 * every fetch ends the way an unfilled request does: the listener's onError is called later on
 * the main looper (never inside fetchAd) with FETCH and code 20 (ad was unfilled), and the ad has
 * no assets.
 */
public class FlurryAdNative {

    private static final String TAG = "FlurryAdNative";

    /**
     * Error code of a request the server could not fill.
     */
    private static final int ERROR_AD_WAS_UNFILLED = 20;

    private final String mAdSpace;
    private final List<FlurryAdNativeAsset> mAssets = new ArrayList<>();
    private FlurryAdNativeListener mListener;

    public FlurryAdNative(Context context, String adSpace) {
        mAdSpace = adSpace;
    }

    public void setListener(FlurryAdNativeListener listener) {
        mListener = listener;
    }

    public void fetchAd() {
        Log.d(TAG, "fetchAd for ad space " + mAdSpace + ": no ad available");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onError(FlurryAdNative.this, FlurryAdErrorType.FETCH, ERROR_AD_WAS_UNFILLED);
                }
            }
        });
    }

    /**
     * Returns null when the ad has no asset of that name.
     */
    public FlurryAdNativeAsset getAsset(String assetName) {
        for (FlurryAdNativeAsset asset : mAssets) {
            if (asset.mName.equals(assetName)) {
                return asset;
            }
        }
        return null;
    }

    public List<FlurryAdNativeAsset> getAssetList() {
        return mAssets;
    }

    public void setTrackingView(View view) {
    }
}
