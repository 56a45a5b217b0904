package com.teldavia.android.model.config;

/**
 * The "refresh" section of the app config. The app reads none of its keys.
 */
public class AppConfigRefresh {
}
