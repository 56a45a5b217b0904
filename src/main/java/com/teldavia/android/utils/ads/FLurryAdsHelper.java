/*
 * Checks whether a fetched native ad carries enough assets to be shown, using fixed asset names.
 */
package com.teldavia.android.utils.ads;

import com.flurry.android.ads.FlurryAdNative;

public class FLurryAdsHelper {
    private static final String TAG = FLurryAdsHelper.class.getSimpleName();
    public static final String ADS_ASSET_HEADLINE = "headline";
    public static final String ADS_ASSET_SUMMARY = "summary";
    public static final String ADS_ASSET_MAIN_IMAGE = "secImage";
    public static final String ADS_ASSET_CALL_TO_ACTION = "callToAction";
    public static final String ADS_ASSET_BRANDING_IMAGE = "secHqBrandingLogo";

    public static boolean isAdsAvailableToDisplay(FlurryAdNative adsItem) {
        // True only when the ad has at least one asset and a headline asset; an ad lacking a
        // headline yields false even if other assets exist.
        return (adsItem.getAssetList().size() > 0 && adsItem.getAsset(ADS_ASSET_HEADLINE) != null);
    }
}
