/*
 * Fetches native Flurry ads and reports each result against the caller's slot index.
 * loadAdsForIndex creates an ad for the current ad space, registers this object as its listener
 * and records the ad-to-index pair in a map; onFetched and onError look the ad up in that map and
 * forward its index to the loaded or failed callback. All other listener events are ignored.
 * simulateAdLoadOrFail fires the same callbacks without any fetch.
 */
package com.teldavia.android.utils.ads;

import android.content.Context;
import android.util.Log;

import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeListener;
import com.teldavia.android.utils.ads.callback.AdsLoadFailedCallback;
import com.teldavia.android.utils.ads.callback.AdsLoadedCallback;

import java.util.HashMap;
import java.util.Map;

public class AdsLoadManager implements FlurryAdNativeListener {
    private final String TAG = AdsLoadManager.class.getSimpleName();

    private Context mContext;
    private String mAdSpace;
    private AdsLoadedCallback mAdsLoadedCallback;
    private AdsLoadFailedCallback mAdsLoadFailedCallback;
    /**
     * Maps each requested ad object to the index it was loaded for; entries are added per request
     * and not removed in this class, so an ad keeps its index for every later callback.
     */
    private Map<FlurryAdNative, Integer> mAdsItems = new HashMap<>();

    public AdsLoadManager(Context context, String adSpace, AdsLoadedCallback adsLoadedCallback, AdsLoadFailedCallback
            adsLoadFailedCallback) {
        mContext = context;
        mAdsLoadedCallback = adsLoadedCallback;
        mAdsLoadFailedCallback = adsLoadFailedCallback;
        mAdSpace = adSpace;
    }

    /**
     * This method will be called when Flurry Ad is fetched from the server
     */
    @Override
    public void onFetched(FlurryAdNative flurryAdNative) {
        // Unboxing the stored Integer requires that the ad was registered by loadAdsForIndex on
        // this same instance.
        int indexOfLoadedAds = mAdsItems.get(flurryAdNative);
        Log.d(TAG, "Ads fetched with index " + indexOfLoadedAds);
        mAdsLoadedCallback.onAdsLoaded(flurryAdNative, indexOfLoadedAds);
    }

    @Override
    public void onShowFullscreen(FlurryAdNative flurryAdNative) {

    }

    @Override
    public void onCloseFullscreen(FlurryAdNative flurryAdNative) {

    }

    @Override
    public void onAppExit(FlurryAdNative flurryAdNative) {

    }

    @Override
    public void onClicked(FlurryAdNative flurryAdNative) {

    }

    @Override
    public void onImpressionLogged(FlurryAdNative flurryAdNative) {

    }

    @Override
    public void onExpanded(FlurryAdNative flurryAdNative) {

    }

    @Override
    public void onCollapsed(FlurryAdNative flurryAdNative) {

    }

    /**
     * This method will be called when Flurry Ad Fetching operation has been failed
     */
    @Override
    public void onError(FlurryAdNative flurryAdNative, FlurryAdErrorType flurryAdErrorType, int errorCode) {
        // Uses the same map lookup as onFetched, so the failed callback receives the slot index
        // the caller originally asked for.
        int indexOfFailedAds = mAdsItems.get(flurryAdNative);
        Log.d(TAG, "Ads fetching failed with index " + indexOfFailedAds + " and errorCode " + errorCode);
        mAdsLoadFailedCallback.onAdsLoadFailed(errorCode, indexOfFailedAds);
    }

    /**
     * This method can be used to load a Flurry ad for a given index
     */
    public void loadAdsForIndex(int index) {
        Log.d(TAG, "start loading ads for " + index + "index");
        // Uses the ad space current at call time, so setAdSpace only affects ads requested
        // afterwards.
        FlurryAdNative adNative = new FlurryAdNative(mContext, mAdSpace);
        adNative.setListener(this);
        adNative.fetchAd();
        //Keep track of adNative items
        mAdsItems.put(adNative, index);
    }

    public void simulateAdLoadOrFail(int index, boolean isFail) {
        // isFail true maps to code 1 and the failed callback; false goes to the loaded callback
        // with a null ad, so that callback must accept null.
        int code = isFail ? 1 : 0;
        if (code != 0) {
            mAdsLoadFailedCallback.onAdsLoadFailed(code, index);
        } else {
            mAdsLoadedCallback.onAdsLoaded(null, index);
        }
    }

    public void setAdSpace(String addSpaceName) {
        mAdSpace = addSpaceName;
    }
}
