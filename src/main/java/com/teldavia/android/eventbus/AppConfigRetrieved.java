package com.teldavia.android.eventbus;

/**
 * Event posted once the app config has been fetched and saved.
 */
public class AppConfigRetrieved {
}
