package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for AdWords conversion tracking (ads): nothing is reported here; the call is only
 * logged.
 */
public class AdWordsAutomatedUsageReporter {

    private static final String TAG = "AdWordsUsageReporter";

    public static void enableAutomatedUsageReporting(Context context, String conversionId) {
        Log.d(TAG, "enableAutomatedUsageReporting " + conversionId);
    }
}
