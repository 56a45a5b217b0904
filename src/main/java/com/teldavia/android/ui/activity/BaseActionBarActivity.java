/*
 * Base activity that wraps every screen layout, manages the progress, alert and network-error
 * dialogs, and drives login, logout and feedback for subclasses. Social sign-ins (Google,
 * Facebook, Twitter) go through helper objects whose success callbacks request the app config,
 * refresh the version bar and call finilizeLogin. In-app login and signup return through
 * onActivityResult and a message to the static handler, and logout is a message to the same
 * handler, which clears the stored login state and posts logout events. Bus subscribers here are
 * registered only between onStart and onStop, and finilizingLogin links a finished login to the
 * next AppConfigRetrieved event, which then runs the PRO expiry check. Feedback asks for a contact
 * email if none is stored, configures Zendesk and starts a ZendeskTask whose finish event opens
 * the support screen.
 */
package com.teldavia.android.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.arellomobile.mvp.MvpAppCompatActivity;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.auth.api.Auth;
import com.google.common.eventbus.Subscribe;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.teldavia.android.R;
import com.teldavia.android.api.PlayerlineService;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.api.utils.NetworkStateChecker;
import com.teldavia.android.db.DataBaseHelper;
import com.teldavia.android.eventbus.AppConfigRetrieved;
import com.teldavia.android.eventbus.BusProvider;
import com.teldavia.android.eventbus.FinalLoginEvent;
import com.teldavia.android.eventbus.GoogleSignInEvent;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.eventbus.UpdateRenewReminderEvent;
import com.teldavia.android.eventbus.UserLoggedInEvent;
import com.teldavia.android.eventbus.UserLoggedOutEvent;
import com.teldavia.android.eventbus.ZendeskTaskFinishedEvent;
import com.teldavia.android.io.gcm.FcmHelper;
import com.teldavia.android.ui.dialog.LoginOptionsDialog;
import com.teldavia.android.ui.dialog.NetworkErrorDialog;
import com.teldavia.android.ui.fragment.PlayerlineBaseFragment;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;
import com.teldavia.android.utils.managers.AppVersionBarManager;
import com.teldavia.android.utils.managers.ConfigManager;
import com.teldavia.android.utils.managers.DialogManager;
import com.teldavia.android.utils.managers.LogManager;
import com.teldavia.android.utils.socialnetworks.login.FacebookLoginHelper;
import com.teldavia.android.utils.socialnetworks.login.GoogleLogin;
import com.teldavia.android.utils.socialnetworks.login.TwitterManager;
import com.teldavia.android.utils.tracking.PLTrackingHelper;
import com.teldavia.android.utils.tracking.PLTrackingUtils;
import com.teldavia.android.utils.zendesk.ZendeskConfiguration;
import com.teldavia.android.utils.zendesk.ZendeskTask;
import com.zendesk.sdk.model.CustomField;
import com.zendesk.sdk.model.network.AnonymousIdentity;
import com.zendesk.sdk.model.network.Identity;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Base activity with toolbar, login/logout and feedback handling.
 */
public class BaseActionBarActivity extends MvpAppCompatActivity implements PlayerlineBaseFragment.BaseCallbacks, View.OnClickListener,
        IPlayerLineView, NetworkErrorDialog.OnNetworkErrorDialogActionsPerformed, TwitterManager.TwitterLoginCallback,
        FacebookLoginHelper.FacebookLoginCallback, LoginOptionsDialog.LoginActionsListener, GoogleLogin.GoogleSignInCallback {

    protected static final String TAG = BaseActionBarActivity.class.getSimpleName();
    /**
     * Static, so every instance shares it: each onCreate replaces it with a new handler bound to
     * the creating thread's looper, and messages go to the activity created most recently.
     */
    protected static Handler handler;

    protected final static int NO_INTERNET_CONNECTION = 2;
    protected final static int CONNECTION_TIMEOUT = 4;
    /**
     * Handler message code that checkLogin sends to run the logout steps.
     */
    protected final static int ALL_ACCOUNT_LOGOUT = 2;

    /**
     * Handler message code for a finished Facebook login; TWITTER_LOGIN and PLAYERLINE_LOGIN below
     * play the same role for their logins.
     */
    public final static int FACEBOOK_LOGIN = 1;
    /**
     * One progress dialog per activity: showProgressDialog dismisses and replaces it, and
     * hideProgressDialog dismisses it.
     */
    protected ProgressDialog progressDialog;
    /**
     * Holds the dialog built by showAlertDialog so onStop can dismiss it and clear the field.
     */
    protected AlertDialog mAlertDialog;
    protected String socialLoginResult;
    protected String sessionId;
    /**
     * Static copy of the stored app token; a stored "nothing" is turned into null in onCreate.
     */
    public static String APP_TOKEN;
    protected DataBaseHelper mDbHelper;
    protected Dialog loginusing;
    protected static final String FRG_FOLLOWED_FEED = "FRG_FOLLOWED_FEED";
    protected Spinner newsTypeSpinner;

    protected final static int PLAYERLINE_LOGIN = 7;
    public static final int TWITTER_LOGIN = 6;
    protected DisplayImageOptions options;
    protected int currentWebViewAction;
    protected NetworkErrorDialog mNetworkErrorDialog;
    protected Toolbar toolbar;
    protected TextView mToolbarTitle;
    /**
     * Last feedback task started, kept so onStop can cancel it while it still runs.
     */
    protected ZendeskTask zendeskSupportTask;

    /**
     * Inflated only in test builds inside setContentView; it stays null otherwise, which is why
     * the version-bar methods return early outside test builds.
     */
    private View mVersionBarView;

    private TwitterManager twitterManager;
    private GoogleLogin mGoogleLoginHelper;
    private FacebookLoginHelper facebookLoginHelper;
    /**
     * Last social sign-in started, read by onRetryClicked to repeat it; null until a social
     * sign-in has started.
     */
    private RequestType mCurrRequestType;

    protected static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;

    /**
     * Extra text placed in a Zendesk custom field when feedback is sent.
     */
    private String mZendeskFeedbackAdditionInfo;

    /**
     * Set by finilizeLogin and cleared by the next config retrieval or by a failed config request;
     * gates the PRO expiry check in onAppConfigRetrieved.
     */
    private boolean finilizingLogin = false;

    /**
     * Kinds of sign-in that onRetryClicked knows how to repeat.
     */
    public enum RequestType {
        GOOGLE_SIGN_IN, FACEBOOK_SIGN_IN, TWITTER_SIGN_IN;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass method directly, so this placeholder layout skips the wrapping and
        // version bar added by this class's setContentView.
        super.setContentView(new LinearLayout(this));

        mDbHelper = DataBaseHelper.getInstance(this);
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        buildDisplayOptions();
        sessionId = SharedPreference.getData(this, SharedPreference.SESSION_ID);
        APP_TOKEN = SharedPreference.getData(this, SharedPreference.APPTOKEN);
        // "nothing" is treated as no token and mapped to null, so callers test APP_TOKEN for null.
        if (APP_TOKEN.equals("nothing"))
            APP_TOKEN = null;

        // Creates the static handler; checkLogin and onActivityResult send to it without a null
        // check, so this must run before either can be reached.
        handleLoginLogoutResults();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "app in foreground");
        // Bus subscribers in this class get events only from here until onStop unregisters them.
        BusProvider.getInstance().register(this);
        PLTrackingHelper trackingHelper = new PLTrackingHelper(this);
        trackingHelper.trackEvent("AppBecomActive", "App States", null, null);

        // Paired with FlurryAgent.onEndSession at the end of onStop.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.onPageView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean eventHandled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The home/up button closes this activity instead of navigating to a parent
                // screen.
                finish();
                break;
            default:
                eventHandled = super.onOptionsItemSelected(item);
        }

        return eventHandled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        PLTrackingHelper trackingHelper = new PLTrackingHelper(this);
        // Tracked on every pause, apart from the background event that onStop tracks.
        trackingHelper.trackEvent("AppBecomeInactive", "App States", null, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "app in background");
        BusProvider.getInstance().unregister(this);
        PLTrackingHelper trackingHelper = new PLTrackingHelper(this);
        trackingHelper.trackEvent("AppEnteredBackground", "App States", null, null);

        // Cancels a feedback task that is still running once the activity leaves the foreground.
        if (zendeskSupportTask != null && !zendeskSupportTask.isCancelled()) {
            zendeskSupportTask.cancel(true);
        }

        // The alert is dismissed with the activity hidden, and the field is cleared so a closed
        // dialog is not kept.
        if ((mAlertDialog != null) && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        FlurryAgent.onEndSession(this);
    }

    /**
     * Launches Google sign in if the accounts permission is granted.
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 5 is the request code passed to requestPermissions in onLoginViaGoogleClicked.
        switch (requestCode) {
            case 5: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Builds a helper if none exists, then records the request type before login
                    // so onRetryClicked can repeat it.
                    if (mGoogleLoginHelper == null) mGoogleLoginHelper = new GoogleLogin(this, this);
                    mCurrRequestType = RequestType.GOOGLE_SIGN_IN;
                    mGoogleLoginHelper.login();
                    return;
                } else {
                    // A denial, or an empty result array from an interrupted request, only shows a
                    // toast; no login starts.
                    Toast.makeText(this, getString(R.string.need_permission_to_google_accs), Toast.LENGTH_LONG).show();
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    /**
     * Handles results from Login/logout via different social networks.
     */
    private void handleLoginLogoutResults() {
        // Created on the thread running onCreate, so messages sent from the worker threads in
        // checkLogin are handled on that thread; overriding dispatchMessage runs this code for
        // every message after the default dispatch.
        handler = new Handler() {

            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                // Every message first hides the progress dialog; because the handler runs on the
                // UI thread, runOnUiThread executes this runnable at once.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        hideProgressDialog();
                    }
                });

                // Logout clears the login flag, account, pending navigation, Twitter flag and
                // membership dialog dismiss time, then notifies listeners and requests config
                // again.
                if (msg.what == ALL_ACCOUNT_LOGOUT) {
                    if (SharedPreference.getData(BaseActionBarActivity.this,
                            SharedPreference.ACCOUNT).equals("FACEBOOK")) {
                    }
                    SharedPreference.putData(BaseActionBarActivity.this, SharedPreference.ISLOGIN,
                            "FALSE");
                    SharedPreference.putData(BaseActionBarActivity.this, SharedPreference.ACCOUNT,
                            "");

                    SharedPreference.putData(BaseActionBarActivity.this, SharedPreference.PREF_NAVIGATE, "nothing");
                    SharedPreference.putBooleanData(BaseActionBarActivity.this, SharedPreference.IS_LOGGED_IN_TWITTER_ACCOUNT, false);
                    // The dismiss time is reset to 0 and UpdateRenewReminderEvent posted so
                    // listeners update the renew reminder for the logged-out user.
                    SharedPreference.putLongData(BaseActionBarActivity.this, SharedPreference.MEMBERSHIP_EXPIRED_DIALOG_DISMISS_DATE, 0);
                    BusProvider.getInstance().post(new UpdateRenewReminderEvent());

                    // passLoginResult writes "no" to this same key in the default preferences.
                    updateDefaultPreferences("PREF_LOGGED_OUT", "yes");

                    // Clear News filter data.
                    SharedPreference.clearNewsFilterData(BaseActionBarActivity.this);

                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Profile and Favorite screens close on logout; every screen,
                            // including those two, shows the logout toast.
                            final boolean isActionBarActivity = BaseActionBarActivity.this instanceof ProfileActivity
                                    || BaseActionBarActivity.this instanceof FavoriteActivity;
                            if (isActionBarActivity) {
                                BaseActionBarActivity.this.finish();
                            }
                            showToast(getString(R.string.msg_logout));
                        }
                    });
                    updateVersionBar();

                    // Config is requested again after logout, and UserLoggedOutEvent is posted
                    // only after the local state is cleared, so listeners read the logged-out
                    // values.
                    PlayerlineService.getAppConfig(BaseActionBarActivity.this, BaseActionBarActivity.this);
                    BusProvider.getInstance().post(new UserLoggedOutEvent());
                }

                // Reset for every message, whatever code it carries.
                socialLoginResult = "";
                // Each code has its own if, so a message runs only the block matching its code;
                // all the login blocks request config and end in finilizeLogin.
                if (msg.what == FACEBOOK_LOGIN) {
                    Log.d(TAG, "appToken!_facebook received");

                    PlayerlineService.getAppConfig(BaseActionBarActivity.this, BaseActionBarActivity.this);
                    updateVersionBar();
                    hideProgressDialog();
                    finilizeLogin();
                }

                // Login via Google
                if (msg.what == 5) {
                    // Unlike the other login codes, this block stores the login flag and the
                    // GOOGLE account itself before finishing.
                    SharedPreference.putData(BaseActionBarActivity.this, SharedPreference.ISLOGIN, "TRUE");
                    SharedPreference.putData(BaseActionBarActivity.this, SharedPreference.ACCOUNT, "GOOGLE");
                    // Google login checks Play Services before sending the push token, while the
                    // Twitter block below sends an existing token silently.
                    FcmHelper.checkPlayServicesAndSendTokenIfAvailable(BaseActionBarActivity.this);

                    PlayerlineService.getAppConfig(BaseActionBarActivity.this, BaseActionBarActivity.this);
                    updateVersionBar();
                    hideProgressDialog();
                    finilizeLogin();
                }

                if (msg.what == TWITTER_LOGIN) {
                    Log.d(TAG, "appToken!_twitter received");
                    FcmHelper.sendTokenToServerSilentlyIfExist(BaseActionBarActivity.this);
                    PlayerlineService.getAppConfig(BaseActionBarActivity.this, BaseActionBarActivity.this);
                    updateVersionBar();
                    hideProgressDialog();
                    finilizeLogin();
                }
                // In-app login or signup, sent from onActivityResult; passLoginResult shows the
                // success toast and may open the Following screen.
                if (msg.what == PLAYERLINE_LOGIN) {
                    PlayerlineService.getAppConfig(BaseActionBarActivity.this, BaseActionBarActivity.this);
                    passLoginResult();
                    finilizeLogin();
                }

                // Code 10 shows a cannot-login alert and drops any pending navigation.
                if (msg.what == 10) {
                    hideProgressDialog();
                    SharedPreference.putData(BaseActionBarActivity.this, SharedPreference.PREF_NAVIGATE, "nothing");
                    showAlertDialog("", getString(R.string.dialog_cannot_login), android.R.drawable.ic_dialog_alert,
                            getString(R.string.ok));
                }

            }

        };
    }

    /**
     * Shows a non-cancelable progress dialog, replacing the one already shown.
     *
     * @param title   title to set.
     * @param message message to set.
     */
    public void showProgressDialog(String title, String message) {
        // Errors from showing or dismissing the dialog are logged to Crashlytics instead of
        // propagating to the caller.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = ProgressDialog.show(this, title, message);
            // Non-cancelable, so only hideProgressDialog or a replacing call closes it.
            progressDialog.setCancelable(false);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            LogManager.e(TAG, "## --> " + ex);
        }
    }

    public void setZendeskFeedbackAdditionalInfo(String feedbackAdditionalInfo){
        mZendeskFeedbackAdditionInfo = feedbackAdditionalInfo;
    }

    public String getZendeskFeedbackAdditionalInfo(){
        return mZendeskFeedbackAdditionInfo;
    }

    public void hideProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            LogManager.e(TAG, "## --> " + ex);
        }
    }

    /**
     * Keeps the created dialog in mAlertDialog so onStop can dismiss it; the single button only
     * dismisses.
     */
    protected void showAlertDialog(String title, String message, int icon, String buttonText) {
        try {
            Builder mBuilder = new AlertDialog.Builder(this);
            mBuilder.setTitle(title);
            mBuilder.setMessage(message);
            mBuilder.setIcon(icon);
            mBuilder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            mAlertDialog = mBuilder.create();
            mAlertDialog.show();
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            LogManager.e(TAG, "## --> " + ex);
        }
    }

    public void showToast(String message) {
        Toast.makeText(BaseActionBarActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * @return - default pictures for player
     */
    protected int getUnknownImage() {
        // A stored "nothing" defaults to NFL; the value is lower-cased into a drawable name, so
        // "NFL" resolves unknown_player_nfl. getIdentifier returns 0 when no drawable has that
        // name.
        String sportType = SharedPreference.getData(this, "SPORT_ITEM");
        if (sportType.equals("nothing")) {
            sportType = "NFL";
        }
        sportType = sportType.toLowerCase();
        int unknownPlayerId = getResources().getIdentifier("unknown_player_" + sportType,
                "drawable", getPackageName());
        return unknownPlayerId;
    }

    /**
     * Builds image display options using the unknown player picture as placeholder.
     */
    protected void buildDisplayOptions() {
        // The same picture is used for an empty URI, a failed load and while loading; bitmaps get
        // 4 px rounded corners with no margin and are cached on disk.
        int unknownPlayerImage = getUnknownImage();
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(unknownPlayerImage)
                .showImageOnFail(unknownPlayerImage).showImageOnLoading(unknownPlayerImage)
                .displayer(new RoundedBitmapDisplayer(4, 0)).cacheOnDisk(true)
                .handler(new Handler()).build();
    }

    /**
     * Sets custom title for the Actionbar.
     *
     * @param title - title to set
     */
    public void setToolbarTitle(String title) {
        // Needs a content view holding custom_toolbar with a custom_title child containing
        // tv_title, so it must come after setContentView; otherwise findViewById returns null and
        // the next call throws.
        toolbar = (Toolbar) findViewById(R.id.custom_toolbar);

        View customTitle = toolbar.findViewById(R.id.custom_title);
        customTitle.setVisibility(View.VISIBLE);
        mToolbarTitle = (TextView) customTitle.findViewById(R.id.tv_title);
        mToolbarTitle.setText(title);

        setSupportActionBar(toolbar);
        // The built-in title is hidden so only the custom TextView shows the text.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Works as a toggle: logs out when logged in, otherwise shows the login options dialog and
     * tracks a login prompt.
     */
    protected void checkLogin() {
        if (isLoggedIn()) {

            PLTrackingUtils.trackEvent(this, "Logout", "Logout",
                    "Logout", BaseActionBarActivity.class.getSimpleName(), null);

            Log.d(TAG, "acc: " + SharedPreference.getData(this, SharedPreference.ACCOUNT));

            // Each recognised account type sends ALL_ACCOUNT_LOGOUT from a new thread and the
            // handler does the work; a logged-in user whose stored account matches none of the
            // four values gets no logout.
            if (SharedPreference.getData(BaseActionBarActivity.this, SharedPreference.ACCOUNT)
                    .equals("FACEBOOK")) {

                new Thread() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(ALL_ACCOUNT_LOGOUT);

                    }

                }.start();
            } else if (SharedPreference.getData(BaseActionBarActivity.this, SharedPreference.ACCOUNT)
                    .equals("PLAYERLINE")) {
                new Thread() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(ALL_ACCOUNT_LOGOUT);

                    }

                }.start();
            } else if (SharedPreference.getData(BaseActionBarActivity.this, SharedPreference.ACCOUNT)
                    .equals("GOOGLE")) {
                // Only the Google branch clears the login flag at once, before the handler runs.
                SharedPreference.putData(BaseActionBarActivity.this, SharedPreference.ISLOGIN, "FALSE");

                new Thread() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(ALL_ACCOUNT_LOGOUT);

                    }

                }.start();
            } else if (SharedPreference.getData(BaseActionBarActivity.this, SharedPreference.ACCOUNT).equals("TWITTER")) {
                new Thread() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(ALL_ACCOUNT_LOGOUT);
                    }
                }.start();
            }
        } else {
            showLoginOptions();
            new PLTrackingHelper(this).trackEvent("LoginPrompt", "User", null, null);
        }
    }

    /**
     * Prefills the given email only for logged-in users whose account is not Twitter; "nothing" is
     * treated as no email and leaves the field empty.
     */
    protected void showContactDialog(String email) {
        Builder mBuilder = new AlertDialog.Builder(this);

        final View rootView = getLayoutInflater().inflate(R.layout.layout_contact_email, null);
        final EditText contactEmailView = (EditText) rootView.findViewById(R.id.et_contact_email);

        String login = SharedPreference.getData(this, SharedPreference.ISLOGIN);
        String account = SharedPreference.getData(this, SharedPreference.ACCOUNT);
        if (login.equals("TRUE") && !account.equalsIgnoreCase("TWITTER")) {
            if (email.equals("nothing")) {
                contactEmailView.setText("");
            } else {
                contactEmailView.setText(email);
            }
        } else {
            contactEmailView.setText("");
        }
        mBuilder.setView(rootView);

        final AlertDialog mDialog = mBuilder.create();

        rootView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        rootView.findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String contactEmail = contactEmailView.getText().toString();
                // Accepts any non-empty text containing '@'; otherwise a toast asks for a valid
                // email and the dialog stays open.
                if (contactEmail.length() > 0 && contactEmail.contains("@")) {
                    SharedPreference.putData(BaseActionBarActivity.this, SharedPreference.PREF_CONTACT_EMAIL, contactEmail);

                    String account = SharedPreference.getData(BaseActionBarActivity.this, SharedPreference.ACCOUNT);
                    String username = SharedPreference.getData(BaseActionBarActivity.this, SharedPreference.USERNAME);

                    Identity user;
                    // A name is attached only when an account value is stored; initSendFeedback
                    // builds the identity the same way.
                    if (!account.equals("") && !account.equals("nothing")) {
                        user = new AnonymousIdentity.Builder().withEmailIdentifier(contactEmail)
                                .withNameIdentifier(username).build();
                    } else {
                        user = new AnonymousIdentity.Builder().withEmailIdentifier(contactEmail).build();
                    }
                    ZendeskConfig.INSTANCE.setIdentity(user);

                    PLTrackingHelper trackingHelper = new PLTrackingHelper(BaseActionBarActivity.this);
                    trackingHelper.trackContentView("FeedbackEnterEmail", null);
                    // Starts the same task as initSendFeedback; its finish event is handled by
                    // onZendeskTaskFinished, which opens the support screen.
                    zendeskSupportTask = new ZendeskTask(BaseActionBarActivity.this);
                    zendeskSupportTask.execute(new Void[0]);

                    mDialog.dismiss();
                } else {
                    Toast.makeText(BaseActionBarActivity.this, R.string.enter_valid_email,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        mDialog.show();
    }

    public Handler getHandler() {
        return handler;
    }

    public boolean isLoggedIn() {
        // Logged in means the stored ISLOGIN value equals "TRUE"; any other value, including
        // "FALSE", counts as logged out.
        return SharedPreference.getData(this, SharedPreference.ISLOGIN).equals("TRUE") ? true
                : false;
    }

    /**
     * Non-cancelable, so the user must press OK to go on.
     */
    public void showNeedLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(
                "Ooops. We are having issues authenticating you - please login again. If you are still "
                        + "having problems afterwards, please contact us via \"Send Feedback\" link.")
                .setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Read before checkLogin: when logged in, checkLogin starts the logout and the
                // options dialog is shown here; when not, checkLogin shows it itself, so it
                // appears once either way.
                boolean wasLoggedIn = isLoggedIn();
                checkLogin();
                if (wasLoggedIn) showLoginOptions();

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows network error dialog, replacing the one already shown.
     *
     * @param errorEvent event containing error data
     */
    public void showNetworkErrorDialog(NetworkErrorEvent errorEvent) {
        // Checks the inner dialog because the fragment can exist without a dialog on screen.
        if (mNetworkErrorDialog != null && mNetworkErrorDialog.getDialog() != null && mNetworkErrorDialog.getDialog().isShowing()) {
            mNetworkErrorDialog.dismissAllowingStateLoss();
        }
        mNetworkErrorDialog = NetworkErrorDialog.newInstance(this, errorEvent);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(mNetworkErrorDialog, null);
        // A state-loss commit lets this run after onSaveInstanceState, such as from a late network
        // callback, without an IllegalStateException.
        ft.commitAllowingStateLoss();
    }

    /**
     * Shows 'Login options' dialog.
     */
    public void showLoginOptions() {
        // A new dialog fragment is added on each call; unlike the network dialog, an open one is
        // not dismissed first.
        LoginOptionsDialog loginOptionsDialog = LoginOptionsDialog.newInstance(this);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(loginOptionsDialog, null);
        ft.commitAllowingStateLoss();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The Twitter and Facebook SDKs see every result first and pick out their own request
        // codes.
        if (twitterManager != null && twitterManager.getTwitterAuthClient() != null) {
            twitterManager.getTwitterAuthClient().onActivityResult(requestCode, resultCode, data);
        }
        if (facebookLoginHelper != null && facebookLoginHelper.getFbCallbackManager() != null) {
            facebookLoginHelper.getFbCallbackManager().onActivityResult(requestCode, resultCode, data);
        }

        try {
            // Process PL login (302) / signup (303) activities results.
            if (resultCode == RESULT_OK && (requestCode == 302 || requestCode == 303)) {
                Log.d(TAG, "pl login!");

                showProExpiredDialogIfNeeded();
                handler.sendEmptyMessage(PLAYERLINE_LOGIN);
            }

            // Process Google Login result.
            if (requestCode == REQUEST_CODE_RECOVER_FROM_AUTH_ERROR) {
                // 1001 is the code used by onGoogleSignIn; this needs mGoogleLoginHelper, which
                // onLoginViaGoogleClicked or the permission callback sets. Other codes go to the
                // superclass so fragments receive their results.
                mGoogleLoginHelper.handleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }

        } catch (ActivityNotFoundException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Processes results from PL login/signup activities.
     */
    public void passLoginResult() {
        // Records a login in the default preferences; the logout handler writes "yes" to the same
        // key.
        updateDefaultPreferences("PREF_LOGGED_OUT", "no");

        Toast.makeText(BaseActionBarActivity.this, getString(R.string.login_success), Toast.LENGTH_SHORT)
                .show();

        // open Following page if needed.
        if (SharedPreference.getData(this, SharedPreference.PREF_NAVIGATE).equals("following")) {
            // navigateToFollowing stores "following" when it had to ask for login first, so the
            // deferred navigation resumes after an in-app login.
            navigateToFollowing();
        }
    }

    /**
     * Open Following page.
     */
    protected void navigateToFollowing() {
        // When logged out, records the wish to navigate and shows login; passLoginResult resumes
        // it after login. Inside FavoriteActivity itself nothing happens.
        if (isLoggedIn()) {
            if (!(this instanceof FavoriteActivity)) {
                // Clear navigate pref.
                SharedPreference.putData(this, SharedPreference.PREF_NAVIGATE, "nothing");

                PLTrackingUtils.trackEvent(this, "Following",
                        "FollowedPlayers", "FollowedPlayers",
                        BaseActionBarActivity.class.getSimpleName(), null);
                Intent intent = new Intent(this, FavoriteActivity.class);
                // REORDER_TO_FRONT brings an existing Favorite screen forward instead of stacking
                // a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        } else {
            SharedPreference.putData(this, SharedPreference.PREF_NAVIGATE, "following");
            showLoginOptions();
        }
    }


    @Override
    public void onSendFeedback() {
        // Uses whatever extra info was last stored through setZendeskFeedbackAdditionalInfo, which
        // may be null.
        initSendFeedback(mZendeskFeedbackAdditionInfo);
    }

    @Override
    public void onClick(View v) {
        // Only the version bar view uses this listener, set in addVersionBar.
        switch (v.getId()) {
            case R.id.ll_debug_view:
                AppVersionBarManager.getsInstance().handleOnClick(this);
                break;
        }
    }

    @Override
    public void onConnectionError(Object FeedItems, boolean isMoreItems, NetworkErrorTypes errorType, String errorMessage, NetworkErrorEvent errorEvent) {
        // Dialog work is moved onto the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();

                // Config request errors are not shown to the user.
                if (errorEvent != null && errorEvent.getUrl()!=null && errorEvent.getUrl().endsWith("/Api/v3/config.json")) {
                    Log.d(TAG, "no internet when trying to get config. Do nothing");
                    // A config failure clears finilizingLogin so a later successful config does
                    // not run the PRO check for this login.
                    finilizingLogin = false;
                } else {
                    // These case labels are NetworkErrorTypes enum constants, not the int fields
                    // of the same name; any other error type only hides the progress dialog.
                    switch (errorType) {
                        case NO_INTERNET_CONNECTION:
                        case CONNECTION_TIMEOUT:
                            showNetworkErrorDialog(errorEvent);
                            break;
                    }
                }
            }
        });
    }


    @Override
    public void onRetryClicked() {
        if (mNetworkErrorDialog != null) {
            mNetworkErrorDialog.dismiss();
        }
        // Null when no social sign-in has been started, so there is nothing to retry.
        if (mCurrRequestType == null) {
            return;
        }
        // relaunch request which failed previously
        switch (mCurrRequestType) {
            case GOOGLE_SIGN_IN:
                // Google reuses its existing helper, while Facebook and Twitter each get a new
                // helper.
                mGoogleLoginHelper.login();
                break;
            case FACEBOOK_SIGN_IN:
                facebookLoginHelper = new FacebookLoginHelper(this, this);
                facebookLoginHelper.login();
                break;
            case TWITTER_SIGN_IN:
                twitterManager = new TwitterManager(this, this);
                twitterManager.login();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSendFeedbackClicked(String feedbackAdditionalInfo) {
        // Stores the info first so a later onSendFeedback reuses it.
        setZendeskFeedbackAdditionalInfo(feedbackAdditionalInfo);
        initSendFeedback(mZendeskFeedbackAdditionInfo);
    }


    //////////////////////////  Twitter Login  //////////////////////////////////

    @Override
    public void onTwitterLoginSucceed() {
        // Success path for the Twitter login: push token, progress dialog hidden, config request,
        // version bar refresh, helper release, then finilizeLogin.
        FcmHelper.checkPlayServicesAndSendTokenIfAvailable(this);

        hideProgressDialog();
        PlayerlineService.getAppConfig(this, this);
        updateVersionBar();
        twitterManager.release();
        finilizeLogin();

    }

    @Override
    public void onTwitterLoginFailure(String errorMessage) {
        Log.d(TAG, "onTwitterLoginFailure with message: " + errorMessage);
        // Without network, the failure goes through onConnectionError as a no-internet error,
        // which shows the network dialog; otherwise the SDK's message is shown in the network
        // error dialog.
        if (!NetworkStateChecker.isNetworkAvailable(this)) {
            onConnectionError(null, false, NetworkErrorTypes.NO_INTERNET_CONNECTION, "",
                    new NetworkErrorEvent("Response not available", "No internet connection", "", null));
        } else {
            showNetworkErrorDialog(new NetworkErrorEvent("Not available", errorMessage, "Twitter", null));
        }
    }

    ////////////////////////  Facebook Login  ////////////////////////////////////

    @Override
    public void onFacebookLoginSucceed() {
        FcmHelper.checkPlayServicesAndSendTokenIfAvailable(this);

        hideProgressDialog();
        PlayerlineService.getAppConfig(this, this);
        updateVersionBar();
        facebookLoginHelper.release();
        finilizeLogin();
    }

    @Override
    public void onFacebookLoginFailure(String errorMessage) {
        // Same split as the Twitter failure: no network is reported as a no-internet error,
        // anything else shows the SDK message.
        if (!NetworkStateChecker.isNetworkAvailable(this)) {
            onConnectionError(null, false, NetworkErrorTypes.NO_INTERNET_CONNECTION, "",
                    new NetworkErrorEvent("Response not available", "No internet connection", "", null));
        } else {
            showNetworkErrorDialog(new NetworkErrorEvent("Not available", errorMessage, "Facebook", null));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the version bar only for logged-in users; the login and logout paths refresh
        // it themselves.
        if (isLoggedIn()) updateVersionBar();
    }

    ///<editor-fold desc="Event receivers">

    @Subscribe
    public void onAppConfigRetrieved(AppConfigRetrieved event) {
        // Config state is reinitialised on every retrieval; the PRO check runs only for the config
        // that follows a login.
        ConfigManager.getInstance().init(this);
        if (finilizingLogin) {
            showProExpiredDialogIfNeeded();
            finilizingLogin = false;
        }
    }

    @Subscribe
    public void onGoogleSignIn(GoogleSignInEvent event) {
        // Starts the Google sign-in screen with code 1001 so onActivityResult hands the result to
        // mGoogleLoginHelper.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(event.getGoogleApiClient());
        startActivityForResult(signInIntent, REQUEST_CODE_RECOVER_FROM_AUTH_ERROR);
    }


    /**
     * Sends the login events when the user is logged in; the log-out posts its own event
     */
    private void finilizeLogin() {
        // Set even when not logged in, so the next config response still runs the PRO check; the
        // login events are posted only for a logged-in user.
        finilizingLogin = true;
        if (isLoggedIn()) {
            Log.d(TAG, "sending login event...");
            BusProvider.getInstance().post(new FinalLoginEvent());
            BusProvider.getInstance().post(new UserLoggedInEvent(null));
        }
    }
    ///</editor-fold>

    ///<editor-fold desc="Handling errors and alerts">

    /**
     * Handles network error events
     *
     * @param errorEvent an instance of {@link NetworkErrorEvent} containing error data
     */
    protected void handleServerError(NetworkErrorEvent errorEvent) {
        // Config request errors are not shown to the user.
        if (errorEvent == null || errorEvent.getUrl() == null || !errorEvent.getUrl().endsWith("/Api/v3/config.json")) {
            // Null events and events without a URL are shown too; only errors whose URL ends with
            // the config path are skipped.
            hideProgressDialog();
            showNetworkErrorDialog(errorEvent);
        }
    }

    /**
     * Handles server alert events.
     *
     * @param event an instance of {@link ServerAlertEvent} containing alert data
     */
    protected void handleServerAlert(ServerAlertEvent event) {
        hideProgressDialog();
        DialogManager.getInstance();
        // The alert is shown with icon 0 and an OK button.
        DialogManager.showServerAlertDialog(this, event.getTitle(), event.getMessage(), 0, "OK");
    }
    ///</editor-fold>

    ///<editor-fold desc="Pro expire dialog">

    /**
     * Shows 'PRO expired' dialog according to user's PRO config.
     */
    protected void showProExpiredDialogIfNeeded() {
        // Show 'PRO expired' dialog.
        if ("nhl".equals("allSports")) {
            String proExpiredDate = ConfigManager.getInstance().getProConfig().getProExpiresDt();
            Log.d(TAG, "expire_date: " + proExpiredDate);
            // This all-zero value is logged as invalid and no dialog is shown for it.
            if ("0000-00-00 00:00:00".equals(proExpiredDate)) {
                Log.d(TAG, "expire_date is invalid");
            } else if (checkIfUserProExpired(proExpiredDate)) {
                Date proExpireDate = Utils.stringToDate(proExpiredDate);
                // The expiry is shown as two-digit month, day and year.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy");
                String finalDate = sdf.format(proExpireDate.getTime());
                // Show 'PRO Expired' dialog.
                DialogManager.getInstance();
                DialogManager.showProExpiredDialog(this, finalDate);
            }
        }
    }
    ///</editor-fold>


    protected void updateDefaultPreferences(String preferenceKey, String preferenceValue) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(preferenceKey, preferenceValue);
        // commit() writes synchronously, so the value is stored before the caller continues.
        editor.commit();
    }


    /**
     * Proceed result of {@link ZendeskTask}
     *
     * @param event
     */
    @Subscribe
    public void onZendeskTaskFinished(ZendeskTaskFinishedEvent event) {
        hideProgressDialog();
        try {
            // Skips the support screen when the activity is finishing; exceptions from the Zendesk
            // setup are logged rather than thrown.
            if (!isFinishing()) {
                ZendeskConfig.INSTANCE.setContactConfiguration(
                        new ZendeskConfiguration(this,
                                event.getResult(), getProExpiresDateIfExists()));

                Intent intent = new Intent(this, ZendeskSupportActivity.class);
                startActivity(intent);
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            LogManager.e(TAG, "## --> " + ex);
        }
    }

    /**
     * @return PRO User expire date from the config
     */
    protected String getProExpiresDateIfExists() {

        return ConfigManager.getInstance().getProConfig().getProExpiresDt();
    }

    /**
     * Checks whether the given PRO expire date is already in the past.
     *
     * @param date - expirations date string.
     * @return if user PRO is expired.
     */
    protected boolean checkIfUserProExpired(String date) {
        boolean proExpired;
        // Null or empty means not expired; otherwise it is expired only when now is strictly after
        // the parsed date, so an expiry equal to now is not yet expired.
        if (date != null && !date.isEmpty()) {
            Date proExpireDate = Utils.stringToDate(date);
            Date currentDate = new Date(System.currentTimeMillis());
            Log.d(TAG, "proExpireDate: " + proExpireDate.toString());
            Log.d(TAG, "currentDate: " + currentDate.toString());
            proExpired = currentDate.after(proExpireDate);
        } else {
            proExpired = false;
        }
        return proExpired;
    }


    public void initSendFeedback(String feedbackAdditionalInfo) {
        // The stored contact email, not the account email, decides the flow: if one was saved
        // earlier the task starts at once, otherwise showContactDialog asks for it, prefilled from
        // EMAIL.
        String email = SharedPreference.getData(this, SharedPreference.EMAIL);
        String username = SharedPreference.getData(this, SharedPreference.USERNAME);
        String account = SharedPreference.getData(this, SharedPreference.ACCOUNT);
        String contactEmail = SharedPreference.getData(this, SharedPreference.PREF_CONTACT_EMAIL);

        // Replaces Zendesk's custom field list with a single field holding the extra info.
        final CustomField customFieldAdditionInfo = new CustomField(24703903L, feedbackAdditionalInfo);
        ZendeskConfig.INSTANCE.setCustomFields(Arrays.asList(customFieldAdditionInfo));

        if (!contactEmail.equals("nothing")) {
            Identity user;
            if (!account.equals("") && !account.equals("nothing")) {
                user = new AnonymousIdentity.Builder().withEmailIdentifier(contactEmail)
                        .withNameIdentifier(username).build();
            } else {
                user = new AnonymousIdentity.Builder().withEmailIdentifier(contactEmail).build();
            }
            ZendeskConfig.INSTANCE.setIdentity(user);

            zendeskSupportTask = new ZendeskTask(this);
            zendeskSupportTask.execute(new Void[0]);
        } else {
            showContactDialog(email);
        }
    }


    ///<editor-fold desc="Version bar">
    @Override
    public void setContentView(int layoutResID) {
        // Every layout is placed in a new full-screen RelativeLayout so the test version bar can
        // sit over it.
        RelativeLayout screenRootView = new RelativeLayout(this);
        screenRootView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View screenView = inflater.inflate(layoutResID, null);

        // Test builds only; the bar is made visible when its overlay pref is "true" or unset,
        // otherwise the visibility from the version_bar layout stays.
        if (Utils.isTestVersion(this)) {
            mVersionBarView = inflater.inflate(R.layout.version_bar, null);
            addVersionBar(inflater, screenRootView);
            updateVersionBar();
            if ("true".equals(SharedPreference.getData(getBaseContext(), SharedPreference.ENABLED_VERSION_BAR_OVERLAY)) ||
                    "nothing".equals(SharedPreference.getData(getBaseContext(), SharedPreference.ENABLED_VERSION_BAR_OVERLAY))) {
                mVersionBarView.setVisibility(View.VISIBLE);
            }
        }

        // Added after the version bar, so the screen view is drawn above it;
        // bringVersionBarToFront reverses that order.
        screenRootView.addView(screenView);

        super.setContentView(screenRootView);
    }

    protected void addVersionBar(LayoutInflater inflater, RelativeLayout rootViewLl) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Background alpha 200 of 255 leaves the bar partly see-through, and its clicks go to this
        // activity's onClick.
        mVersionBarView.getBackground().setAlpha(200);
        mVersionBarView.setOnClickListener(this);
        // Pins the bar to the bottom-right corner of the screen root.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rootViewLl.addView(mVersionBarView, params);
    }

    public void updateVersionBar() {
        if (!Utils.isTestVersion(this)) return;
        // AppVersionBarManager fills the bar; this needs mVersionBarView, which exists only after
        // setContentView ran in a test build.
        AppVersionBarManager.getsInstance().updateVersionBar(this, mVersionBarView);
    }

    protected void bringVersionBarToFront() {
        if (!Utils.isTestVersion(this)) return;
        mVersionBarView.bringToFront();
    }
    ///</editor-fold>

    ///<editor-fold desc="Public login API">

    /**
     * Signs up via PL.
     */
    @Override
    public void onRegisterClicked() {
        Intent intent = new Intent(this, PlayerlineSignupActivity.class);
        // onActivityResult treats a RESULT_OK for 303 as a finished in-app login.
        startActivityForResult(intent, 303);

    }

    /**
     * Signs in via PL.
     */
    @Override
    public void onLoginClicked() {
        Intent intent = new Intent(this, PlayerlineLoginActivity.class);
        startActivityForResult(intent, 302);
    }

    /**
     * Signs in via Facebook
     */
    @Override
    public void onLoginViaFacebookClicked() {
        new PLTrackingHelper(this).trackEvent("LoginFacebook", "User", null, null);
        // Recorded before login so onRetryClicked can repeat a Facebook sign-in.
        mCurrRequestType = RequestType.FACEBOOK_SIGN_IN;
        facebookLoginHelper = new FacebookLoginHelper(this, this);
        facebookLoginHelper.login();
    }

    /**
     * Signs in via Twitter
     */
    @Override
    public void onLoginViaTwitterClicked() {
        new PLTrackingHelper(this).trackEvent("LoginTwitter", "User", null, null);
        mCurrRequestType = RequestType.TWITTER_SIGN_IN;
        twitterManager = new TwitterManager(this, this);
        twitterManager.login();
    }

    /**
     * Signs in via Google
     */
    @Override
    public void onLoginViaGoogleClicked() {
        new PLTrackingHelper(this).trackEvent("LoginGoogle", "User", null, null);
        // A helper listens on the bus only while its sign-in runs; it is released when it ends.
        if (mGoogleLoginHelper != null) mGoogleLoginHelper.release();
        mGoogleLoginHelper = new GoogleLogin(this, this);
        // Without Play Services nothing starts; a missing GET_ACCOUNTS permission is requested
        // with code 5 and login continues in onRequestPermissionsResult.
        if (Utils.isGooglePlayServicesAvailable(this)){
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.GET_ACCOUNTS)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.GET_ACCOUNTS},
                        5);

            } else {
                mCurrRequestType = RequestType.GOOGLE_SIGN_IN;
                mGoogleLoginHelper.login();
            }
        }
    }

    //  >> Public login API>>

    //  <<Google Login ***********************************
    @Override
    public void onGoogleSignInSucceed() {
        // Releases the helper before finishing login, as the other social success callbacks do.
        mGoogleLoginHelper.release();
        hideProgressDialog();
        PlayerlineService.getAppConfig(this, this);
        updateVersionBar();
        finilizeLogin();
    }

    @Override
    public void onGoogleSignInFailed(String errorMessage) {
        // A failure only releases the helper and shows a toast; no error dialog is shown.
        mGoogleLoginHelper.release();
        Toast.makeText(this, "Google Sign In has failed.", Toast.LENGTH_LONG).show();
    }
    //  >> Google Login ************************************
    ///</editor-fold>
}
