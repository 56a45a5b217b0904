/*
 * Delivers a loaded Flurry native ad with its list position.
 */
package com.teldavia.android.utils.ads.callback;

import com.flurry.android.ads.FlurryAdNative;

public interface AdsLoadedCallback {

    void onAdsLoaded(FlurryAdNative flurryAdNative, int position);
}
