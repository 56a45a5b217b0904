package com.flurry.android.ads;

/**
 * Stand-in for the Flurry ads SDK: the stage at which an ad failed. Only fetching happens here.
 */
public enum FlurryAdErrorType {
    FETCH
}
