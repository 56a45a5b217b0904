/*
 * Distinguishes ads fetched from Flurry from internal ones.
 */
package com.teldavia.android.utils.ads;

public enum AdsType {
    FLURRY,
    INTERNAL,
}
