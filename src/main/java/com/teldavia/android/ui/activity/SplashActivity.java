/*
 * Launch screen that chooses where the app goes next. onCreate starts a Branch session and logs a
 * launch event. When the session reports back, a drafts link in the Branch data may open the draft
 * tool at once, and then the app config is requested. Any config outcome (success or server error
 * from the event bus, or a connection error from the view callback) sets configLoaded, applies the
 * config-driven setup and schedules the routing handler. After SHOW_TIME, that handler finishes
 * the splash and reads the intent URI to open the draft tool, or stores a news item id and opens
 * HomeActivity. isLoadedFromDeeplink makes the scheduled routing return early once Branch data has
 * already opened the draft tool.
 */
package com.teldavia.android.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.URLUtil;

import com.crashlytics.android.Crashlytics;
import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;
import com.google.common.eventbus.Subscribe;
import com.teldavia.android.R;
import com.teldavia.android.api.PlayerlineService;
import com.teldavia.android.api.rest.exception.BranchIOInitErrorException;
import com.teldavia.android.api.rest.exception.ConfigParseErrorException;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.billing.IabManager;
import com.teldavia.android.eventbus.AppConfigRetrieved;
import com.teldavia.android.eventbus.BusProvider;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.io.gcm.FcmHelper;
import com.teldavia.android.utils.LogFileWriter;
import com.teldavia.android.utils.LoginUtils;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.managers.ConfigManager;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the view callback for the config request, through onConnectionError, and Branch's
 * session init listener.
 */
public class SplashActivity extends AppCompatActivity implements IPlayerLineView,
        Branch.BranchUniversalReferralInitListener {

    /**
     * Set by all three config outcomes, failures included, so that onResume runs the routing again
     * when the activity comes back.
     */
    private boolean configLoaded = false;

    /**
     * Delay in milliseconds before the routing handler runs.
     */
    private final static long SHOW_TIME = 500;
    private static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Set inside the routing handler from the intent URI; it stays null for unrecognized links,
     * which then go to HomeActivity.
     */
    private DeeplinkTypes mDeeplinkTypes = null;
    /**
     * Kept after onInitFinished so that onResume can act on the same Branch data again.
     */
    private BranchUniversalObject mBranchObject = null;

    /**
     * Set only when Branch data opened the draft tool; it makes
     * initDeeplinkingAndLaunchNextActivity return early so HomeActivity is not opened as well.
     */
    private boolean isLoadedFromDeeplink = false;

    private IabManager mIabManager;

    /**
     * "drafts" is compared with the first segment of the Branch path, "newsitem" with the first
     * segment of the intent path, and "My Drafts" with its last segment.
     */
    private interface DeeplinkParams {
        String DRAFTS = "drafts";
        String MY_DRAFTS = "My Drafts";
        String NEWS_ITEM = "newsitem";
    }

    private enum DeeplinkTypes {
        DRAFTS, NEWS_ITEM
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The config request is made only in onInitFinished, so all routing waits until the Branch
        // session has reported back.
        initBranchIO();
        initTracking();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Config events from the bus reach this activity only between onStart and onStop.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        AdWordsAutomatedUsageReporter.enableAutomatedUsageReporting(this, "YOUR_ADWORDS_CONVERSION_ID");

        if (mBranchObject != null) {
            Log.d(TAG, "Branch object already exists. On resume");
            openCertainScreenFromBranchIoData(mBranchObject.convertToJson());
        }


        if (configLoaded) {
            Log.d(TAG, "initDeeplinkingAndLaunchNextActivity called from onResume");
            initDeeplinkingAndLaunchNextActivity();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Replacing the intent means the routing handler, which calls getIntent when it runs, sees
        // the newest link data.
        this.setIntent(intent);
    }

    @Override
    public void onConnectionError(final Object FeedItems, final boolean isMoreItems, final NetworkErrorTypes errorType, final String errorMessage, final NetworkErrorEvent errorEvent) {
        // A failed request still counts as loaded, so launch continues with whatever config is
        // already available.
        configLoaded = true;

        initWithAppConfig();

        Log.d(TAG, "initDeeplinkingAndLaunchNextActivity called from onConnectionError");
        initDeeplinkingAndLaunchNextActivity();
    }

    @Subscribe
    public void onAppConfigRetrieved(final AppConfigRetrieved event) {
        // The ConfigManager is initialized before initWithAppConfig reads from it.
        ConfigManager.getInstance().init(this);
        Log.d(TAG, "app config retrieved");
        configLoaded = true;

        initWithAppConfig();

        Log.d(TAG, "initDeeplinkingAndLaunchNextActivity called from onAppConfigRetrieved");
        initDeeplinkingAndLaunchNextActivity();
    }

    /**
     * Reports a failed config request and continues with the launch flow.
     *
     * @param event network error event
     */
    @Subscribe
    public void onServerError(final NetworkErrorEvent event) {
        Log.d(TAG, "server error " + event.toString());
        configLoaded = true;

        // The exception is built only so it can be reported to Crashlytics with the event's
        // message, or this fallback text; it is caught at once and never leaves the method.
        String errorMessage = "Can't parse config response";
        Crashlytics.log(Log.ERROR, TAG, errorMessage);
        try {
            throw new ConfigParseErrorException(
                    (event != null && event.getErrorMessage() != null) ? event.getErrorMessage() : errorMessage);
        } catch (ConfigParseErrorException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        initWithAppConfig();

        initDeeplinkingAndLaunchNextActivity();
    }

    private void initWithAppConfig() {
        // The push token is sent only when the config asks for it and the user is logged in.
        if (ConfigManager.getInstance().getConfigNotifications().isSubmitPushTokenOnLaunch()) {
            if (LoginUtils.isLoggedIn(this)) {
                FcmHelper.sendTokenToServerSilentlyIfExist(this);
            }
        }

        if (ConfigManager.getInstance().getProConfig().isSubmitReceiptOnLaunch()) {
            // Kept in a field so that the billing manager stays referenced after this method
            // returns.
            mIabManager = new IabManager(this);
            mIabManager.init();
        }

        // The flag is written on every call, true or false, so the stored value follows the latest
        // config.
        if (ConfigManager.getInstance().getProConfig().isProVisible()) {
            SharedPreference.putBooleanData(this, SharedPreference.IS_PRO_VISIBLE, true);
        } else {
            SharedPreference.putBooleanData(this, SharedPreference.IS_PRO_VISIBLE, false);
        }

    }

    private void initBranchIO() {
        Log.d(TAG, "intent data: " + getIntent().getData());

        // With no stored data, a session is started for the intent URI, and the result arrives in
        // onInitFinished.
        if (mBranchObject != null) {
            Log.d(TAG, "Branch object already exists");
            openCertainScreenFromBranchIoData(mBranchObject.convertToJson());

        } else {

            Branch.getInstance().initSession(this, getIntent().getData(), this);
        }
    }

    /**
     * Opens the draft tool only when the first segment of "$deeplink_path" is "drafts" and
     * "webview_url" is present; for example, "drafts/x" parses to the segments "drafts" and "x"
     * and matches. The title defaults to "Drafts" unless "$marketing_title" is set, and an invalid
     * URL leaves normal routing untouched.
     */
    private void openCertainScreenFromBranchIoData(final JSONObject brachDataJson) {

        Log.d(TAG, "deeplink drafts ");

        if (brachDataJson != null && !brachDataJson.isNull("$deeplink_path")) {
            try {
                String deeplinkPath = brachDataJson.getString("$deeplink_path");
                Uri deeplinkPathUri = Uri.parse(deeplinkPath);
                if (deeplinkPathUri != null &&
                        deeplinkPathUri.getPathSegments() != null && !deeplinkPathUri.getPathSegments().isEmpty() &&
                        DeeplinkParams.DRAFTS.equals(deeplinkPathUri.getPathSegments().get(0)) &&
                        !brachDataJson.isNull("webview_url")) {
                    String title = "Drafts";
                    String urlToLoad = brachDataJson.getString("webview_url");

                    if (!brachDataJson.isNull("$marketing_title")) {
                        title = brachDataJson.getString("$marketing_title");
                    }

                    if (URLUtil.isValidUrl(urlToLoad)) {
                        // The flag is set before finishing, so the scheduled routing returns early
                        // instead of also opening HomeActivity.
                        isLoadedFromDeeplink = true;
                        Log.d(TAG, "opening draft url " + urlToLoad + " in webview with title " + title);
                        launchDraftToolActivity(urlToLoad, title, false, true);
                        finish();
                    }
                }

            } catch (JSONException ex) {
                Crashlytics.logException(ex);
                ex.printStackTrace();
            }
        }
    }

    private void initTracking() {
        PLTrackingHelper plTrackingHelper = new PLTrackingHelper(this);
        plTrackingHelper.trackEvent(PLTrackingHelper.EventNames.LAUNCH, "App States", null, null);
    }

    private void initDeeplinkingAndLaunchNextActivity() {
        if (isLoadedFromDeeplink) {
            Log.d(TAG, "loaded from deeplink");
            return;
        }

        // Runs once after SHOW_TIME; the message carries no data. It finishes the splash first and
        // then starts whichever activity the intent URI selects.
        Handler h = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(final Message msg) {
                String newsItemId = null;

                SplashActivity.this.finish();

                /**
                 * Deep linking section
                 */
                if (getIntent() != null && getIntent().getData() != null) {
                    Log.d(TAG, "deep_linking: " + getIntent().getData().toString());
                    LogFileWriter.writeToLogFile(SplashActivity.this, "deep_linking: " + getIntent().getData().toString());
                    // Only URIs with this custom scheme are routed; any other URI falls through to
                    // HomeActivity with no news item id.
                    if ("playerline".equals(getIntent().getData().getScheme())) {
                        try {
                            if (getIntent().getData().getPathSegments().size() > 0) {
                                Log.d(TAG, "last path segment: " + getIntent().getData().getLastPathSegment());

                                String lastPathSegment = getIntent().getData().getLastPathSegment();
                                String path;

                                // A URI with the path "/newsitem/123" has the segments "newsitem"
                                // and "123", so it becomes NEWS_ITEM with id "123"; a last segment
                                // of "My Drafts" becomes DRAFTS, whatever the first segment is.
                                if (!DeeplinkParams.MY_DRAFTS.equals(lastPathSegment)) {
                                    if (getIntent() != null && getIntent().getData() != null) {
                                        path = getIntent().getData().getPathSegments().get(0);
                                        if (DeeplinkParams.NEWS_ITEM.equals(path)) {
                                            mDeeplinkTypes = DeeplinkTypes.NEWS_ITEM;
                                        }
                                    }
                                } else if (DeeplinkParams.MY_DRAFTS.equals(lastPathSegment)) {
                                    mDeeplinkTypes = DeeplinkTypes.DRAFTS;
                                }

                                /**
                                 * in case if we have deeplink with news item
                                 */
                                if (mDeeplinkTypes != null && mDeeplinkTypes.equals(DeeplinkTypes.NEWS_ITEM)) {
                                    newsItemId = getIntent().getData().getLastPathSegment();

                                    if (newsItemId != null) {
                                        // The id is saved to preferences here and is also passed
                                        // to HomeActivity as an extra by startNextActivity.
                                        SharedPreference.putData(SplashActivity.this, SharedPreference.DEEP_LINKING_NEWS_ITEM_ID, newsItemId);
                                    }

                                    /**
                                     * Tracking for news item deeplink
                                     */
                                    PLTrackingHelper plTrackingHelper = new PLTrackingHelper(SplashActivity.this);
                                    Map<String, String> trackingParams = new HashMap<String, String>();
                                    trackingParams.put("id", newsItemId);
                                    trackingParams.put("type", "news item");
                                    trackingParams.put("agent", "deep link");
                                    plTrackingHelper.trackEvent("OutsideReferrer", "Navigation", "", trackingParams);

                                /**
                                 * in case if we have deeplink with draft tool
                                 */
                                } else if (DeeplinkTypes.DRAFTS.equals(mDeeplinkTypes)) {
                                    // A drafts link takes its page URL from the "webview_url"
                                    // query parameter and uses the last path segment as the title.
                                    String urlToLoad = getIntent().getData().getQueryParameter("webview_url");
                                    Log.d(TAG, "Draft Tool Deeplink URL: " + urlToLoad + " | Title: " + lastPathSegment);

                                    launchDraftToolActivity(urlToLoad, lastPathSegment, true, false);
                                }
                            }
                        } catch (NullPointerException ex) {
                            // A null value met while reading the URI is reported, and routing then
                            // continues to the HomeActivity check below.
                            Crashlytics.logException(ex);
                            ex.printStackTrace();
                        }
                    }
                } else {
                    LogFileWriter.writeToLogFile(SplashActivity.this, "deep_linking: intent with no data or null");
                }

                // Draft links open only the draft tool; every other case, including no data or
                // unrecognized links, opens HomeActivity.
                if (!DeeplinkTypes.DRAFTS.equals(mDeeplinkTypes)) {
                    startNextActivity(newsItemId);
                }

                return true;
            }
        });
        h.sendEmptyMessageDelayed(0 /* Nothing to be processed */, SHOW_TIME);
    }

    private void startNextActivity(String newsItemId) {
        Intent intent = new Intent(this, HomeActivity.class);
        // SINGLE_TOP reuses an existing HomeActivity at the top of the stack instead of stacking
        // another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("news_item_id", newsItemId);
        startActivity(intent);
    }

    /**
     * Either flag adds the same boolean extra, so the draft screen receives the same value whether
     * the link came from the intent URI or from Branch data.
     */
    private void launchDraftToolActivity(String urlToLoad, String title, boolean isDeeplink, boolean isBranchDeeplink) {
        Intent intent = new Intent(SplashActivity.this, DraftToolWebViewActivity.class);
        intent.putExtra("arg_url", urlToLoad);
        intent.putExtra("arg_display_name", title);
        if (isDeeplink) {
            intent.putExtra("agr_branch_deeplink", true);
        }
        if (isBranchDeeplink) {
            intent.putExtra("agr_branch_deeplink", true);
        }
        intent.putExtra("arg_sport", SharedPreference.getData(SplashActivity.this, "SPORT_ITEM"));
        startActivity(intent);
    }

    @Override
    public void onInitFinished(BranchUniversalObject branchUniversalObject, LinkProperties linkProperties, BranchError error) {
        Log.d(TAG, "Branch: onInitFinished");
        if (branchUniversalObject != null) {
            LogFileWriter.writeToLogFile(this, "BranchIo initialized");
            mBranchObject = branchUniversalObject;
            LogFileWriter.writeToLogFile(this, "BranchIo_object_data: " + branchUniversalObject.convertToJson().toString());
            Log.d(TAG, "branchIo_object_data: " + branchUniversalObject.convertToJson().toString());

            openCertainScreenFromBranchIoData(branchUniversalObject.convertToJson());
        }


        if (error != null) {
            Log.d(TAG, "Branch failed with error " + error.getMessage() + " | " + error.getErrorCode());
            try {
                throw new BranchIOInitErrorException(error.getMessage());
            } catch (BranchIOInitErrorException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }

        Log.d(TAG, "getting app config");
        PlayerlineService.getAppConfig(this, this);

        // Clears any news item id stored earlier; the routing handler may store a new one from the
        // current link.
        SharedPreference.putData(this, SharedPreference.DEEP_LINKING_NEWS_ITEM_ID, null);
    }
}
