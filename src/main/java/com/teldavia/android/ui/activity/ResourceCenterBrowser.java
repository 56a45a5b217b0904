/*
 * Shows a single resource page in the base browser screen: the URL and title extras are given to
 * the base class before initWebView runs, and when there are no extras, neither is set.
 */
package com.teldavia.android.ui.activity;

import android.os.Bundle;

public class ResourceCenterBrowser extends BaseBrowserActivity {
    private final String TAG = ResourceCenterBrowser.class.getSimpleName();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getDataFromIntent();
        initWebView();
    }

    private void getDataFromIntent() {
        if (getIntent().getExtras() != null) {
            setUrlToLoad(getIntent().getExtras().getString("arg_url"));
            initActionBar(getIntent().getExtras().getString("arg_resource_name"));
        }
    }
}
