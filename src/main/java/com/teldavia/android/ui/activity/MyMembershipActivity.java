/*
 * Runs the screen that sells and shows the Pro subscription through Google Play in-app billing.
 * onCreate builds the views and starts IabHelper setup. The setup callback registers a
 * purchase-update receiver and queries the inventory. The inventory callback stores store prices
 * and owned purchases, then redraws the buttons from the pro config in ConfigManager. A tap either
 * starts the Play purchase flow or, when the owned subscription's payload names another user,
 * loads that user's profile to show a warning dialog. A successful purchase is reported to the
 * server, and the resulting event bus chain re-fetches the app config and redraws the screen.
 */
package com.teldavia.android.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.google.common.eventbus.Subscribe;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.teldavia.android.R;
import com.teldavia.android.api.PlayerlineService;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.billing.IabBroadcastReceiver;
import com.teldavia.android.billing.IabHelper;
import com.teldavia.android.billing.IabResult;
import com.teldavia.android.billing.Inventory;
import com.teldavia.android.billing.Purchase;
import com.teldavia.android.billing.SkuDetails;
import com.teldavia.android.billing.SubscriptionType;
import com.teldavia.android.billing.exception.IabSetupFailedException;
import com.teldavia.android.billing.exception.QueryInventoryFailedException;
import com.teldavia.android.billing.exception.SubscriptionPurchaseFailedException;
import com.teldavia.android.db.DataBaseHelper;
import com.teldavia.android.eventbus.AppConfigRetrieved;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ProExtendEvent;
import com.teldavia.android.eventbus.UserLoggedInEvent;
import com.teldavia.android.eventbus.UserLoggedOutEvent;
import com.teldavia.android.eventbus.UserProfileLoaded;
import com.teldavia.android.io.gcm.FcmHelper;
import com.teldavia.android.model.pro.ProConfigContent;
import com.teldavia.android.model.pro.ProConfigScreenshot;
import com.teldavia.android.model.profile.ProfileData;
import com.teldavia.android.model.profile.User;
import com.teldavia.android.ui.dialog.NetworkErrorDialog;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;
import com.teldavia.android.utils.managers.ConfigManager;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click, billing-setup, inventory, purchase, broadcast, network-view and
 * error-dialog listener, so all async results come back to methods of this instance.
 */
public class MyMembershipActivity extends DrawerActivity implements OnClickListener,
        IabBroadcastReceiver.IabBroadcastListener,
        IabHelper.OnIabSetupFinishedListener, IabHelper.QueryInventoryFinishedListener, IabHelper.OnIabPurchaseFinishedListener, IPlayerLineView, NetworkErrorDialog.OnNetworkErrorDialogActionsPerformed {
    private static final String TAG = MyMembershipActivity.class.getSimpleName();

    /**
     * Call-to-action text; hidden along with the buttons while the progress bar is shown.
     */
    private TextView mTvMessageCta;

    /**
     * Each button is hidden and swapped for its own small progress bar while the profile of
     * another account's subscription owner is loading; onUserProfileLoaded uses that GONE state to
     * tell which plan was tapped.
     */
    private Button mBtnSubscribeMonthly;
    private Button mBtnSubscribeYearly;

    /**
     * Container for up to three thumbnails; shown by initScreenshots once at least one screenshot
     * exists.
     */
    private LinearLayout mLlScreenshotContainer;
    private ImageView mIvScreenshotOne;
    private ImageView mIvScreenshotTwo;
    private ImageView mIvScreenshotThree;

    /**
     * Full-screen spinner toggled by showHideProgressBar, as opposed to the two per-button
     * spinners below it.
     */
    private ProgressBar mProgressBar;
    private ProgressBar mPbSubscribeMonthly;
    private ProgressBar mPbSubscribeYearly;

    private PLTrackingHelper mPlTrackingHelper;

    /**
     * Set on every subscribe tap and read later by the purchase callback for tracking, so it
     * always names the last plan tapped.
     */
    private SubscriptionType mSelectedSubscriptionType;

    private DataBaseHelper mDbHelper;

    /**
     * Set to null in onDestroy; every billing callback checks for null and returns early so
     * nothing touches a disposed helper.
     */
    private IabHelper mHelper;
    private IabBroadcastReceiver mBroadcastReceiver;

    private static final String PLAYERLINE_PRO_SUBSCRIPTION_MONTHLY_SKU = "playerline_pro_monthly";
    /**
     * Holds the monthly SKU when the inventory shows it owned (or a purchase just succeeded),
     * otherwise empty.
     */
    private String mCurrPlayerlineProSubscriptionMonthly = "";
    private static final String PLAYERLINE_PRO_SUBSCRIPTION_YEARLY_SKU = "playerline_pro_yearly";
    private String mCurrPlayerlineProSubscriptionYearly = "";
    /**
     * Fallback price text used in button labels when the store price is empty.
     */
    private final String SUBSCRIPTION_MONTHLY_PRICE = "$2.99";
    /**
     * Localised price from the store's SKU details; stays empty until an inventory query returns
     * details for the SKU.
     */
    private String monthlySubscriptionPrice = "";
    private final String SUBCRIPTION_YEARLY_PRICE = "$19.99";
    private String yearlySubscriptionPrice = "";

    /**
     * Owned purchase from the last inventory query, or null; its developer payload holds the user
     * id it was bought for.
     */
    private Purchase mSubscriptionProMonthly;
    private Purchase mSubscriptionProYearly;

    // (arbitrary) request code for the purchase flow
    private static final int RC_REQUEST = 10001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Layout must be set before findViews, and findViews before initialize, since initialize
        // immediately toggles views through showHideProgressBar.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_membership_layout);

        // set database instance
        mDbHelper = DataBaseHelper.getInstance(this);

        setToolbarTitle(getString(R.string.my_membership));

        findViews();
        setListeners();
        initialize();

        // Created after initialize; none of the billing setup or inventory callbacks use the
        // tracking helper, so the order is harmless.
        mPlTrackingHelper = new PLTrackingHelper(this);

        mPlTrackingHelper.trackContentView("MyMembership", null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Session start here is paired with onEndSession in onStop.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onClick(View v) {
        // View ids map to a plan type or to a zero-based screenshot index that matches the
        // positions loaded by initScreenshots.
        switch (v.getId()) {
            case R.id.btn_subscribe_monthly:
                subscribe(SubscriptionType.MONTHLY);
                break;
            case R.id.btn_subscribe_yearly:
                subscribe(SubscriptionType.YEARLY);
                break;
            case R.id.iv_screenshot_one:
                openFullScreenshot(0);
                break;
            case R.id.iv_screenshot_two:
                openFullScreenshot(1);
                break;
            case R.id.iv_screenshot_three:
                openFullScreenshot(2);
                break;
        }
    }

    private void openFullScreenshot(int selectedScreenshot) {
        // Tracked screen name becomes "MyMembership>ExpandThumbnail", with the tapped index as the
        // "id" param, e.g. "1" for the second thumbnail.
        String screenName = "MyMembership" + ">" + "ExpandThumbnail";
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(selectedScreenshot));
        mPlTrackingHelper.trackContentView(screenName, params);

        Intent intent = new Intent(this, SlidingGalleryActivity.class);
        // The gallery opens at the same index that was tapped.
        intent.putExtra("arg_selected_pos", selectedScreenshot);
        startActivity(intent);
    }

    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        log("Received broadcast notification. Querying inventory.");
        try {
            // Uses the short overload, so a re-query after a purchase update flows into
            // onQueryInventoryFinished and redraws prices and owned state.
            mHelper.queryInventoryAsync(MyMembershipActivity.this);
        }
        catch (IabHelper.IabAsyncInProgressException e) {
            Crashlytics.logException(e);
            log("Error querying inventory. Another async operation in progress.");
            Toast.makeText(MyMembershipActivity.this, "Error querying inventory. Another async operation in progress.", Toast.LENGTH_LONG).show();
        }
    }

    // Callback for when billing setup has finished.
    @Override
    public void onIabSetupFinished(IabResult result) {
        log("Setup finished.");

        // The failure is wrapped in an exception only so Crashlytics records it as a non-fatal
        // with a stack trace. The screen then drops the spinner and draws labels from config with
        // fallback prices.
        if (!result.isSuccess()) {
            // Oh no, there was a problem.
            try {
                throw new IabSetupFailedException(result.getMessage());
            } catch (IabSetupFailedException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
                Toast.makeText(MyMembershipActivity.this, "Problem setting up in-app billing: " + result, Toast.LENGTH_LONG).show();
                log("Problem setting up in-app billing: " + result);
                showHideProgressBar(false);
                initUIFromConfig();
            }
            return;
        }

        // Have we been disposed of in the meantime? If so, quit.
        if (mHelper == null) return;

        // Dynamically register for broadcast messages about updated purchases.
        // The receiver must be registered after IabHelper is set up,
        // but before the first inventory query.
        mBroadcastReceiver = new IabBroadcastReceiver(this);
        // Play sends this action when purchases change outside the app; receivedBroadcast then
        // re-queries the inventory.
        IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        registerReceiver(mBroadcastReceiver, broadcastFilter);

        // IAB is fully set up. Now, let's get an inventory of stuff we own.
        log("Setup successful. Querying inventory.");
        try {
            // The first argument asks the helper to include SKU details, which is where the store
            // prices come from; the two null lists add no extra SKUs.
            mHelper.queryInventoryAsync(true, null, null, MyMembershipActivity.this);
        }
        catch (IabHelper.IabAsyncInProgressException e) {
            Crashlytics.logException(e);
            Toast.makeText(MyMembershipActivity.this, "Error querying inventory. Another async operation in progress.", Toast.LENGTH_LONG).show();
            log("Error querying inventory. Another async operation in progress.");
            // Without these two calls the full-screen spinner shown by initialize would stay up,
            // since no inventory callback will arrive.
            showHideProgressBar(false);
            initUIFromConfig();
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        log("Query inventory finished.");

        // Have we been disposed of in the meantime? If so, quit.
        if (mHelper == null) return;

        // Same pattern as setup failure: log a non-fatal, show a toast and fall back to config
        // labels with default prices.
        if (result.isFailure()) {
            try {
                throw new QueryInventoryFailedException(result.getMessage());
            } catch (QueryInventoryFailedException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
                Toast.makeText(MyMembershipActivity.this, "Failed to query inventory: " + result, Toast.LENGTH_LONG).show();
                log("Failed to query inventory: " + result);
                showHideProgressBar(false);
                initUIFromConfig();
            }
            return;
        }

        log("Query inventory was successful.");

        // A null details object leaves the previous price text, so initUIFromConfig keeps using
        // the fallback when nothing was ever loaded.
        SkuDetails skuDetailsMonthly = inventory.getSkuDetails(PLAYERLINE_PRO_SUBSCRIPTION_MONTHLY_SKU);
        if (skuDetailsMonthly != null) {
            monthlySubscriptionPrice = skuDetailsMonthly.getPrice();
            Log.d(TAG, String.format("monthly subscription price: %s", monthlySubscriptionPrice));
        }
        SkuDetails skuDetailsYearly = inventory.getSkuDetails(PLAYERLINE_PRO_SUBSCRIPTION_YEARLY_SKU);
        if (skuDetailsYearly != null) {
            yearlySubscriptionPrice = skuDetailsYearly.getPrice();
            Log.d(TAG, String.format("yearly subscription price: %s", yearlySubscriptionPrice));
        }

        // Find out which subscriptions are owned
        mSubscriptionProMonthly = inventory.getPurchase(PLAYERLINE_PRO_SUBSCRIPTION_MONTHLY_SKU);
        if (mSubscriptionProMonthly != null) {
            mCurrPlayerlineProSubscriptionMonthly = PLAYERLINE_PRO_SUBSCRIPTION_MONTHLY_SKU;
            Log.d(TAG, String.format("monthly subscription: %s", mSubscriptionProMonthly.toString()));
        } else {
            mCurrPlayerlineProSubscriptionMonthly = "";
        }
        mSubscriptionProYearly = inventory.getPurchase(PLAYERLINE_PRO_SUBSCRIPTION_YEARLY_SKU);
        if (mSubscriptionProYearly != null) {
            mCurrPlayerlineProSubscriptionYearly = PLAYERLINE_PRO_SUBSCRIPTION_YEARLY_SKU;
            Log.d(TAG, String.format("yearly subscription: %s", mSubscriptionProYearly.toString()));
        } else {
            mCurrPlayerlineProSubscriptionYearly = "";
        }

        // Spinner is hidden first and the config redraw runs after it, because hiding the spinner
        // makes both buttons visible and the redraw hides them again for Pro users.
        showHideProgressBar(false);
        initUIFromConfig();
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        log("Purchase finished: " + result + ", purchase: " + purchase);

        // if we were disposed of in the meantime, quit.
        if (mHelper == null) return;

        // A failed or cancelled purchase is tracked with the billing response code and message,
        // and no server call is made.
        if (result.isFailure()) {
            try {
                throw new SubscriptionPurchaseFailedException(result.getMessage());
            } catch (SubscriptionPurchaseFailedException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
                trackFailedSubscriptionEvent(String.valueOf(result.getResponse()), result.getMessage(), mSelectedSubscriptionType);
                Toast.makeText(MyMembershipActivity.this, "Error purchasing: " + result, Toast.LENGTH_LONG).show();
            }
            return;
        }

        log("Purchase successful.");

        // The spinner stays up until the app config is fetched again after the server extends the
        // membership (or that fetch fails).
        showHideProgressBar(true);

        trackSubscriptionEvent(true, mSelectedSubscriptionType);

        // Each SKU sends its own period string, "1 m" for monthly and "1 Y" for yearly, with the
        // purchase token, order id and purchase time formatted as a date string.
        if (purchase.getSku().equals(PLAYERLINE_PRO_SUBSCRIPTION_MONTHLY_SKU)) {
            mCurrPlayerlineProSubscriptionMonthly = purchase.getSku();
            log("purchase_json: " + purchase.getOriginalJson());
            PlayerlineService.proExtendMembership(MyMembershipActivity.this, "1 m", purchase.getToken(), Utils.getDateStrFromTimestamp(String.valueOf(purchase.getPurchaseTime())), "subscription", purchase.getOrderId(), MyMembershipActivity.this, false);
        }
        if (purchase.getSku().equals(PLAYERLINE_PRO_SUBSCRIPTION_YEARLY_SKU)) {
            mCurrPlayerlineProSubscriptionYearly = purchase.getSku();
            PlayerlineService.proExtendMembership(MyMembershipActivity.this, "1 Y", purchase.getToken(), Utils.getDateStrFromTimestamp(String.valueOf(purchase.getPurchaseTime())), "subscription", purchase.getOrderId(), MyMembershipActivity.this, false);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Request code 302 only triggers a redraw on success; every result is then offered to the
        // billing helper, which recognises purchase results by RC_REQUEST.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case 302:
                    initUIFromConfig();
                    break;
            }
        }
        if (mHelper != null) {
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.d(TAG, "onActivityResult handled by IABUtil.");
            }
        }
    }


    @Override
    public void onConnectionError(Object result, boolean isMoreItems, final NetworkErrorTypes errorType, String errorMessage, final NetworkErrorEvent errorEvent) {
        // The callback touches views, so the work is posted to the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                hideProgressDialog();
                // Only missing connection and timeout show the retry dialog; other error types
                // just hide the progress dialog.
                switch (errorType) {
                    case NO_INTERNET_CONNECTION:
                        showNetworkErrorDialog(errorEvent);
                        break;
                    case CONNECTION_TIMEOUT:
                        showNetworkErrorDialog(errorEvent);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onRetryClicked() {
    }

    @Override
    public void onSendFeedbackClicked(String zendeskAdditionalInfo) {
        // Stores the extra text for the feedback ticket before opening the feedback flow.
        setZendeskFeedbackAdditionalInfo(zendeskAdditionalInfo);
        onSendFeedback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The receiver only exists once billing setup succeeded, hence the null check.
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }

        log("Destroying helper.");
        if (mHelper != null) {
            try {
                // disposeWhenFinished can throw IllegalArgumentException; it is logged so
                // destruction continues and the helper is still nulled.
                mHelper.disposeWhenFinished();
            } catch (IllegalArgumentException ex) {
                Crashlytics.logException(ex);
                ex.printStackTrace();
                log("IllegalArgument exception occured");
            }
            // Nulling the helper makes any late billing callback return at its null check.
            mHelper = null;
        }
    }

    /**
     * Shows the existing-subscription dialog once the profile of the subscription owner is loaded
     */
    @Subscribe
    public void onUserProfileLoaded(UserProfileLoaded profileEvent) {
        log("onUserProfileLoaded");
        ProfileData profileData = profileEvent.getProfileData();
        if (profileData != null) {
            User user = profileData.data.user;
            if (user != null) {
                String subscriptionJson;
                // The plan is inferred from which button subscribe hid: monthly GONE means the
                // monthly purchase is the one owned by the other account, otherwise the yearly one
                // is used.
                if (mBtnSubscribeMonthly.getVisibility() == View.GONE) {
                    mBtnSubscribeMonthly.setVisibility(View.VISIBLE);
                    mPbSubscribeMonthly.setVisibility(View.GONE);
                    subscriptionJson = mSubscriptionProMonthly.getOriginalJson();
                }
                else {
                    mBtnSubscribeYearly.setVisibility(View.VISIBLE);
                    mPbSubscribeYearly.setVisibility(View.GONE);
                    subscriptionJson = mSubscriptionProYearly.getOriginalJson();
                }
                // Shows the owner's id and name with the raw purchase JSON so the user can manage
                // or report it.
                showActiveSubscriptionDialog(user.userId, user.name, subscriptionJson);
            }
        }
    }

    @Subscribe
    public void onUserLoggedOut(UserLoggedOutEvent event) {
        log("onUserLoggedOut");
        // Redraws so the buttons and labels match the logged-out config.
        initUIFromConfig();
        updateUiFromConfig();
    }

    @Subscribe
    public void onUserLoggedIn(UserLoggedInEvent event) {
        log("onUserLoggedIn");
        initUIFromConfig();
        updateUiFromConfig();
        // initialize creates a fresh billing helper and re-queries the inventory, so owned
        // purchases are checked again against the newly logged-in user id.
        initialize();
    }

    @Subscribe
    public void onMembershipExtendedEvent(ProExtendEvent event) {
        log("onMembershipExtendedEvent");
        // Server confirmed the extension; re-fetching the config leads to onAppConfigRetrieved,
        // which redraws with the new Pro state.
        PlayerlineService.getAppConfig(MyMembershipActivity.this, MyMembershipActivity.this);
    }

    @Override
    @Subscribe
    public void onAppConfigRetrieved(AppConfigRetrieved event) {
        // ConfigManager is re-initialised before the redraw, since initUIFromConfig reads the pro
        // state from it.
        ConfigManager.getInstance().init(MyMembershipActivity.this);
        log("onAppConfigRetrieved");
        finilizeUpdateUI();
    }

    @Subscribe
    public void onServerError(NetworkErrorEvent errorEvent) {
        handleServerError(errorEvent);
        Log.d(TAG, "onServerError: " + errorEvent.toString());
        // Only a failure of the config request finishes the update; otherwise the spinner shown
        // after a purchase would stay up when that fetch fails.
        if (errorEvent != null && errorEvent.getUrl() != null &&
                errorEvent.getUrl().endsWith("/Api/v3/config.json")){
            finilizeUpdateUI();
        }
    }

    /**
     * Common end of both the config-success and config-failure paths: drop the spinner, then
     * redraw from config in that order.
     */
    private void finilizeUpdateUI() {
        log("finilizeUpdateUI");
        showHideProgressBar(false);
        initUIFromConfig();
        updateUiFromConfig();
    }

    private void findViews() {
        mBtnSubscribeMonthly = (Button) findViewById(R.id.btn_subscribe_monthly);
        mBtnSubscribeYearly = (Button) findViewById(R.id.btn_subscribe_yearly);
        mTvMessageCta = (TextView) findViewById(R.id.tv_pl_pro_message_cta);
        mLlScreenshotContainer = (LinearLayout) findViewById(R.id.ll_screenshot_container);
        mIvScreenshotOne = (ImageView) findViewById(R.id.iv_screenshot_one);
        mIvScreenshotTwo = (ImageView) findViewById(R.id.iv_screenshot_two);
        mIvScreenshotThree = (ImageView) findViewById(R.id.iv_screenshot_three);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mPbSubscribeMonthly = (ProgressBar) findViewById(R.id.pb_subscribe_monthly);
        mPbSubscribeYearly = (ProgressBar) findViewById(R.id.pb_subscribe_yearly);
    }

    private void setListeners() {
        mBtnSubscribeMonthly.setOnClickListener(this);
        mBtnSubscribeYearly.setOnClickListener(this);
        mIvScreenshotOne.setOnClickListener(this);
        mIvScreenshotTwo.setOnClickListener(this);
        mIvScreenshotThree.setOnClickListener(this);
    }

    private void subscribe(SubscriptionType subscriptionType) {
        mSelectedSubscriptionType = subscriptionType;
        trackSubscriptionEvent(false, subscriptionType);
        if (FcmHelper.checkPlayServices(this)) {

            // Checks run in order: login first, since the user id is needed as payload, then
            // device support, then the chosen plan.
            if (!isLoggedIn()) {
                showLoginOptions();
            } else if (!mHelper.subscriptionsSupported()) {
                Toast.makeText(MyMembershipActivity.this, "Subscriptions not supported on your device yet. Sorry!", Toast.LENGTH_LONG).show();
                log("Subscriptions not supported on your device yet. Sorry!");
            } else {
                // the user id is used as developer payload
                String payload = SharedPreference.getData(this, SharedPreference.USER_ID);
                switch (subscriptionType) {
                    case MONTHLY:
                        // True only when this plan is already owned and its payload names a
                        // different user; then the owner's profile is fetched instead of buying.
                        if(!showDialogAboutActiveSubscription(mSubscriptionProMonthly)) {
                            log("Launching purchase flow for playerline subscription monthly.");
                            List<String> oldSkus = null;
                            // A non-null old-SKU list, which asks Play to replace that
                            // subscription, is passed only when the stored SKU is non-empty and
                            // differs from this plan's SKU.
                            if (!TextUtils.isEmpty(mCurrPlayerlineProSubscriptionMonthly)
                                    && !mCurrPlayerlineProSubscriptionMonthly.equals(PLAYERLINE_PRO_SUBSCRIPTION_MONTHLY_SKU)) {
                                // The user currently has a valid subscription, any purchase action is going to
                                // replace that subscription
                                oldSkus = new ArrayList<String>();
                                oldSkus.add(mCurrPlayerlineProSubscriptionMonthly);
                            }
                            if (mHelper == null) {
                                log("subscribe - mHelper is null");
                            }
                            launchPurchaseFlow(subscriptionType, oldSkus, payload);
                        } else {
                            // The button is hidden and its own spinner shown until
                            // onUserProfileLoaded restores them; that hidden state also tells that
                            // callback which plan was tapped.
                            mBtnSubscribeMonthly.setVisibility(View.GONE);
                            mPbSubscribeMonthly.setVisibility(View.VISIBLE);
                            PlayerlineService.getUserProfile(this, getUserIdFromSubscription(mSubscriptionProMonthly), this);
                        }
                        break;
                    case YEARLY:
                        if(!showDialogAboutActiveSubscription(mSubscriptionProYearly)) {
                            log("Launching purchase flow for playerline subscription yearly.");
                            List<String> oldSkus = null;
                            if (!TextUtils.isEmpty(mCurrPlayerlineProSubscriptionYearly)
                                    && !mCurrPlayerlineProSubscriptionYearly.equals(PLAYERLINE_PRO_SUBSCRIPTION_YEARLY_SKU)) {
                                // The user currently has a valid subscription, any purchase action is going to
                                // replace that subscription
                                oldSkus = new ArrayList<String>();
                                oldSkus.add(mCurrPlayerlineProSubscriptionYearly);
                            }
                            launchPurchaseFlow(subscriptionType, oldSkus, payload);
                        } else {
                            mBtnSubscribeYearly.setVisibility(View.GONE);
                            mPbSubscribeYearly.setVisibility(View.VISIBLE);
                            PlayerlineService.getUserProfile(this, getUserIdFromSubscription(mSubscriptionProYearly), this);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Starts the Play flow for the plan's SKU as a "subs" item; the result comes back through
     * onActivityResult to onIabPurchaseFinished.
     */
    private void launchPurchaseFlow(SubscriptionType subscriptionType, List<String> oldSkus, String payload) {
        log("launching purchase flow. launchPurchaseFlow called");
        try {
            if (mHelper == null) {
                log("launchPurchaseFlow - mHelper is null");
            }
            if (oldSkus == null) {
                log("launchPurchaseFlow - oldSkus is null");
            }
            // RC_REQUEST lets handleActivityResult pick out this flow's result; the payload is
            // stored on the purchase and read back later as the owner id.
            mHelper.launchPurchaseFlow(MyMembershipActivity.this, getSkuBySubscriptionType(subscriptionType), "subs",
                    oldSkus, RC_REQUEST,
                    MyMembershipActivity.this, payload);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Crashlytics.logException(e);
            log("Error launching purchase flow. Another async operation in progress.");
            Toast.makeText(MyMembershipActivity.this, "Error launching purchase flow. Another async operation in progress.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Any type other than MONTHLY maps to the yearly SKU.
     */
    private String getSkuBySubscriptionType(SubscriptionType subscriptionType) {
        return subscriptionType == SubscriptionType.MONTHLY ? PLAYERLINE_PRO_SUBSCRIPTION_MONTHLY_SKU
                : PLAYERLINE_PRO_SUBSCRIPTION_YEARLY_SKU;
    }

    private void initialize() {
        // Content is hidden until the inventory query or its failure path calls
        // showHideProgressBar(false).
        showHideProgressBar(true);

        // The app-specific public key from the Google Play developer console
        mHelper = new IabHelper(this, getString(R.string.base_64_encoded_public_key));

        // Debug logging stays enabled, so billing steps reach logcat.
        mHelper.enableDebugLogging(true);

        log("initialize - mHelper initialized");
        log("initialize - Starting setup.");

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(MyMembershipActivity.this);
    }

    /**
     * Redraws the buttons, screenshots and call-to-action from the pro config, filling in the
     * store price or the fallback price.
     */
    private void initUIFromConfig() {
        ConfigManager configManager = ConfigManager.getInstance();
        ProConfigContent proConfigContent = configManager.getProConfig().getProConfigContent();
        // Pro users see neither buttons nor screenshots; non-Pro users get both buttons and any
        // configured screenshots.
        if (configManager.getProConfig().isPro()) {
            mBtnSubscribeMonthly.setVisibility(View.GONE);
            mBtnSubscribeYearly.setVisibility(View.GONE);
            mLlScreenshotContainer.setVisibility(View.GONE);
        } else {
            if (proConfigContent != null && proConfigContent.getScreenshots() != null) {
                initScreenshots(proConfigContent.getScreenshots());
            }
            mBtnSubscribeMonthly.setVisibility(View.VISIBLE);
            mBtnSubscribeYearly.setVisibility(View.VISIBLE);
        }

        // Labels are rebuilt even for Pro users, whose buttons are hidden; nothing here runs when
        // the config has no content.
        if (proConfigContent != null) {
            // A label like "*Subscribe* monthly %price%" becomes "*Subscribe* monthly $2.99"; if
            // replacing the store price gives an empty string the old button text is kept.
            if (monthlySubscriptionPrice != null && !monthlySubscriptionPrice.isEmpty()) {
                String finalMonthlySubscribeText = proConfigContent.getSubscribeMonthlyLabel().replace("%price%", monthlySubscriptionPrice);
                if (!finalMonthlySubscribeText.isEmpty()){
                    mBtnSubscribeMonthly.setText(finalMonthlySubscribeText);
                }
            } else {
                mBtnSubscribeMonthly.setText(proConfigContent.getSubscribeMonthlyLabel().replace("%price%", SUBSCRIPTION_MONTHLY_PRICE));
            }
            if (yearlySubscriptionPrice != null && !yearlySubscriptionPrice.isEmpty()) {
                String finalYearlySubscribeText = proConfigContent.getSubscribeYearlyLabel().replace("%price%", yearlySubscriptionPrice);
                if (!finalYearlySubscribeText.isEmpty()){
                    mBtnSubscribeYearly.setText(finalYearlySubscribeText);
                }
            } else {
                mBtnSubscribeYearly.setText(proConfigContent.getSubscribeYearlyLabel().replace("%price%", SUBCRIPTION_YEARLY_PRICE));
            }
            // Reads back the plain label and applies the green "Subscribe" highlight, so this must
            // run after both labels are set.
            mBtnSubscribeMonthly.setText(getHighlightedSubscribeText(mBtnSubscribeMonthly.getText().toString()), TextView.BufferType.SPANNABLE);
            mBtnSubscribeYearly.setText(getHighlightedSubscribeText(mBtnSubscribeYearly.getText().toString()), TextView.BufferType.SPANNABLE);
            mTvMessageCta.setText(Html.fromHtml(proConfigContent.getMessageProCta()));
            if (!"nhl".equals("allSports")) {
                mTvMessageCta.append("\nTo subscribe for Playerline Pro, you will first need to install our main app.");
            }
        }
    }

    /**
     * Reads up to indices 0, 1 and 2, loading only the screenshots the list actually holds.
     */
    private void initScreenshots(ArrayList<ProConfigScreenshot> screenshots) {
        // Thumbnails are shown only as each one finishes loading; the container becomes visible as
        // soon as at least one screenshot exists.
        if (screenshots != null && !screenshots.isEmpty()) {
            loadScreenshot(mIvScreenshotOne, screenshots.get(0));
            if (screenshots.size() > 1) {
                loadScreenshot(mIvScreenshotTwo, screenshots.get(1));
            }
            if (screenshots.size() > 2) {
                loadScreenshot(mIvScreenshotThree, screenshots.get(2));
            }
            mLlScreenshotContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the thumbnail URL asynchronously with the activity's display options; only a completed
     * load makes the view visible, so failed images stay as they were.
     */
    private void loadScreenshot(final ImageView ivForLoad, ProConfigScreenshot screenshot) {
        ImageLoader.getInstance().displayImage(screenshot.getThumbnailUr(), ivForLoad, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                ivForLoad.setVisibility(View.VISIBLE);
                ivForLoad.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * show=true hides the call-to-action, both buttons and screenshots behind the spinner;
     * show=false makes them all visible, which later config redraws may narrow again.
     */
    private void showHideProgressBar(boolean show) {
        mTvMessageCta.setVisibility(show ? View.GONE : View.VISIBLE);
        mBtnSubscribeMonthly.setVisibility(show ? View.GONE : View.VISIBLE);
        mBtnSubscribeYearly.setVisibility(show ? View.GONE : View.VISIBLE);
        mLlScreenshotContainer.setVisibility(show ? View.GONE : View.VISIBLE);
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * "*Subscribe*" becomes "Subscribe" in a green font tag before the HTML is parsed, e.g.
     * "*Subscribe* now" shows "Subscribe now" with the first word green.
     */
    private Spanned getHighlightedSubscribeText(String subscribeBtnText) {
        return  Html.fromHtml(subscribeBtnText.replace("*Subscribe*", "<font color=" + "#00cc00" + ">Subscribe</font>"));
    }

    /**
     * Returns false for a null purchase, so an unowned plan always goes to the purchase flow; true
     * only when the stored payload differs from the current user id.
     */
    private boolean showDialogAboutActiveSubscription(Purchase purchase) {
        boolean isDifferentUser = false;
        if (purchase != null) {
            String payload =  purchase.getDeveloperPayload();
            if (!payload.equals(SharedPreference.getData(this, SharedPreference.USER_ID))) {
                isDifferentUser = true;
            }
        }
        return isDifferentUser;
    }

    private String getUserIdFromSubscription(Purchase purchase) {
        // The payload holds the user id saved at purchase time, so this is the id of the account
        // that owns the subscription.
        return purchase == null ? null : purchase.getDeveloperPayload();
    }

    private void showActiveSubscriptionDialog(String userId, String username, final String subscriptionJson) {
        Log.d(TAG, "subscriptionJson: " + subscriptionJson);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Cancelable, so back or an outside tap also dismisses it, as does the Cancel button.
        builder.setCancelable(true);

        final AlertDialog alert = builder.create();

        View dialogView = getLayoutInflater().inflate(R.layout.subscription_existed_dialog_layout, null);
        alert.setView(dialogView);

        final TextView mTvMessage = (TextView) dialogView.findViewById(R.id.tv_message);
        mTvMessage.setText(buildMessageForSubscirptionDialog(userId, username));

        Button mBtnViewSubscriptions = (Button) dialogView.findViewById(R.id.btn_view_subscriptions);
        mBtnViewSubscriptions.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the Play Store account page in a browser, where subscriptions are managed.
                String url = "https://play.google.com/store/account";
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }
        });

        Button mBtnSendFeedback = (Button) dialogView.findViewById(R.id.btn_send_feedback);
        mBtnSendFeedback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ticket text is the visible dialog message, a blank line, then "Response: "
                // and the raw purchase JSON.
                String zendeskFeedbackInfo = buildZendeskInfo(mTvMessage.getText().toString(), subscriptionJson);
                Log.d(TAG, "Zendesk Feedback: " + zendeskFeedbackInfo);
                setZendeskFeedbackAdditionalInfo(zendeskFeedbackInfo);
                onSendFeedback();
            }
        });

        Button mBtnCancel = (Button) dialogView.findViewById(R.id.btn_cancel);
        mBtnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.cancel();
            }
        });

        final TextView mTvResponse = (TextView) dialogView.findViewById(R.id.tv_subscription_response);
        // make  the TextView copyable
        mTvResponse.setTextIsSelectable(true);
        final Button mBtnShowResponse = (Button) dialogView.findViewById(R.id.btn_show_response);
        // Response controls are hidden unless the stored preference, trimmed, equals "true".
        boolean showServerResponse =  "true".equals(SharedPreference.getData(MyMembershipActivity.this, SharedPreference.SHOW_SERVER_RESPONSE).trim());
        if (!showServerResponse) {
            mTvResponse.setVisibility(View.GONE);
            mBtnShowResponse.setVisibility(View.GONE);
        }

        mBtnShowResponse.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The JSON is set on every tap, and the button label follows whether the response
                // is currently shown or hidden.
                mTvResponse.setText(subscriptionJson);
                if (mTvResponse.getVisibility() == View.VISIBLE) {
                    mTvResponse.setVisibility(View.GONE);
                    mBtnShowResponse.setText("Show response");
                } else {
                    mTvResponse.setVisibility(View.VISIBLE);
                    mBtnShowResponse.setText("Hide response");
                }
            }
        });
        // Title is removed before show, since the feature must be requested before the dialog is
        // displayed.
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.show();
    }

    private Spannable buildMessageForSubscirptionDialog(String userId, String username) {
        final String message = "It looks you already have an existing subscription for Playerline account #" + userId + " (username '" + username + "'). Please contact us using \"Send Feedback\" if you need further assistance.";
        Spannable spannableMessage = new SpannableString(message);
        // The span starts one character before the id so the preceding "#" is also green; e.g. for
        // id "42" it covers "#42".
        spannableMessage.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pl_green)), message.indexOf(userId) - 1, message.indexOf(userId) + userId.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Colours the username; the span length is the username's own length from its first
        // occurrence in the message.
        spannableMessage.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pl_green)), message.indexOf(username), message.indexOf(username) + username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableMessage;
    }

    private String buildZendeskInfo(String errorMessage, String subscriptionInJson) {
        // Produces "<message>\n\nResponse: <json>".
        StringBuilder builder = new StringBuilder(errorMessage);
        builder.append("\n\n");
        builder.append("Response: ");
        builder.append(subscriptionInJson);
        return builder.toString();
    }

    /**
     * Called with false when a plan is tapped and with true after a successful purchase; only the
     * completed call gets a suffix on the event name.
     */
    private void trackSubscriptionEvent(boolean complete, SubscriptionType type) {
        String eventName = "AttemptToBecomeProBySubscription";
        Map<String, String> params = new HashMap<>();
        String label = "";
        // Plan type goes into the "type" param and into a readable label for the "Pro" category.
        switch (type) {
            case MONTHLY:
                params.put("type", "monthly");
                label = "Monthly subscription";
                break;
            case YEARLY:
                params.put("type", "yearly");
                label = "Yearly subscription";
                break;
        }
        if (complete) {
            eventName += " > " + "\u0441omplete";
            Log.d(TAG, "event: " + eventName);
        }
        mPlTrackingHelper.trackEvent(eventName, "Pro", label, params);
    }

    /**
     * Sends "AttemptToBecomeProBySubscription > failed" with the billing message under "label" and
     * the response code under "id".
     */
    private void trackFailedSubscriptionEvent(String errorCode, String errorDesc, SubscriptionType type) {
        String eventName = "AttemptToBecomeProBySubscription";
        String label = "";
        Map<String, String> trackingParams = new HashMap<>();
        switch (type) {
            case MONTHLY:
                trackingParams.put("type", "monthly");
                label = "Monthly subscription";
                break;
            case YEARLY:
                trackingParams.put("type", "yearly");
                label = "Yearly subscription";
                break;
        }
        eventName  = eventName  + " > " + "failed";
        trackingParams.put("label", errorDesc);
        trackingParams.put("id", errorCode);
        Log.d(TAG, "event: " + eventName);
        mPlTrackingHelper.trackEvent(eventName, "Pro", label, trackingParams);
    }

    private void log(String message) {
        Log.d(TAG, message);
        // Also writes to the Crashlytics log at priority 3, the value of Log.DEBUG, so the billing
        // steps appear with crash reports.
        Crashlytics.log(3, TAG, message);
    }

}
