package com.teldavia.android;

/** What the Android build would generate for the sport-specific "nhl" flavor. */
public final class BuildConfig {
  public static final String FLAVOR = "nhl";
}
