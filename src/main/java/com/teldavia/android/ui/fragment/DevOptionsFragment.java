/*
 * Developer settings screen that loads stored preferences into checkboxes and a server radio
 * group, writes each toggle or selection straight back to SharedPreference, and shows read-only
 * diagnostics for the push token, renewal reminder and rate-panel counters. onCreateView binds the
 * views and attaches every listener. onActivityCreated then restores the saved endpoint selection,
 * the checkbox states and the diagnostics. Because the listeners are attached first, the restoring
 * setChecked calls reach the same handlers whenever they change a view's state. Event-bus
 * subscribers and onActivityResult refresh the token and reminder text, and the membership events
 * request the app config again.
 */
package com.teldavia.android.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.common.eventbus.Subscribe;
import com.teldavia.android.R;
import com.teldavia.android.api.PlayerlineService;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.eventbus.GcmRegistrationIdSentEvent;
import com.teldavia.android.eventbus.MembershipCancelledEvent;
import com.teldavia.android.eventbus.MembershipExpiredEvent;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.eventbus.UpdateRenewReminderEvent;
import com.teldavia.android.io.gcm.FcmHelper;
import com.teldavia.android.model.config.RateConfig;
import com.teldavia.android.ui.activity.BaseActionBarActivity;
import com.teldavia.android.ui.activity.DrawerActivity;
import com.teldavia.android.ui.activity.IPlayerLineView;
import com.teldavia.android.utils.IOUtils;
import com.teldavia.android.utils.NewsReadCounter;
import com.teldavia.android.utils.ProExpiredDialogDisplayChecker;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;
import com.teldavia.android.utils.managers.ConfigManager;
import com.teldavia.android.utils.managers.RatePanelManager;

import java.io.File;

public class DevOptionsFragment extends PlayerlineBaseFragment implements CompoundButton.OnCheckedChangeListener,
    View.OnClickListener,
    IPlayerLineView {

  private final String TAG = DevOptionsFragment.class.getSimpleName();

  /**
   * Server picker; the checked button maps to an endpoint index stored as a decimal string under
   * PREF_ENDPOINT_INDEX.
   */
  private RadioGroup rgServer;

  /**
   * Stays visible until setGcmToken receives a non-empty token, which hides it and shows
   * mTvGcmTokenValue instead.
   */
  private ProgressBar mPbGcmToken;

  /**
   * Endpoint indices persisted by updateAppEndpoint; the live button writes 0 rather than
   * LIVE_INDEX, and both values check the live button when read back.
   */
  private final int STAGING_INDEX = 1;
  private final int DEV_INDEX = 2;
  private final int INVALID_INDEX = 3;
  private final int LIVE_INDEX = 4;

  /**
   * Each checkbox is bound to one preference flag; onCheckedChanged persists it and
   * initWithDefaultData restores it.
   */
  private CheckBox mCbEnableVersionBar;
  private CheckBox mCbShowServerResponse;
  private CheckBox mCbShowFlurryAdsErrors;
  private CheckBox mCbRatePanelPreviewMode;

  private CheckBox mCbMakeLogsEnabled;

  private CheckBox mCbEnableTestCases;

  /**
   * All buttons share onClick, which dispatches on view id.
   */
  private Button mBtnSetTokenToNothing;
  private Button mBtnSendLogs;
  private Button mBtnForceCrash;

  private Button mBtnCancelMembership;
  private Button mBtnExpireMembership;


  /**
   * Read-only values filled by initRenewReminder and setGcmToken.
   */
  private TextView mTvRenewReminderValue;
  private TextView mTvGcmTokenValue;

  /**
   * Rate-panel diagnostics filled by initRatePanelData and initCanShowRatePanel.
   */
  private TextView mTvAppLaunchFirstTimeValue;
  private TextView mTvAppUsesTodayValue;
  private TextView mTvAppUsesOverallValue;
  private TextView mTvAppLastCrashTimeValue;
  private TextView mTvNeedToWaitAfterCrashValue;
  private TextView mTvNewsReadThisSessionValue;
  private TextView mTvLastTimeRatePanelShownValue;
  private TextView mTvCanShowRatePanelValue;

  @Override
  public View onCreateView(LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {

    // Inflated with a null parent, so the layout's root is created without layout params from any
    // container.
    View rootView = inflater.inflate(R.layout.fragment_dev_options, null);

    // findViews must run before setListeners and the radio listener, because both dereference the
    // fields it assigns.
    findViews(rootView);
    setListeners();


    // Each selection persists the endpoint at once; the setChecked calls in onActivityCreated also
    // reach this listener, since it is attached before them.
    rgServer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ids that match no case leave the stored endpoint unchanged.
        switch (checkedId) {
          case R.id.live:
            // live is stored as 0 and falls back to the default case when read
            updateAppEndpoint(0, "http://live.example");
            break;
          case R.id.staging:
            updateAppEndpoint(STAGING_INDEX, "http://staging.example");
            break;
          case R.id.dev:
            updateAppEndpoint(DEV_INDEX, "http://dev.example");
            break;
          case R.id.invalid:
            updateAppEndpoint(INVALID_INDEX, "http://invalid.example");
            break;
        }
      }
    });

    // The saved id may still be empty at this point; setGcmToken then keeps the progress bar until
    // onGcmRegistrationIdSent or onActivityResult supplies a value.
    Log.d(TAG, "GCM token: " + FcmHelper.getSavedFcmRegistrationId(getActivity()));
    setGcmToken(FcmHelper.getSavedFcmRegistrationId(getActivity()));

    return rootView;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Read here rather than in onCreateView so the restoring setChecked calls run after the
    // listeners are attached.
    String epIndexValue = SharedPreference.getData(getActivity(), "PREF_ENDPOINT_INDEX");
    int epIndex;
    // "nothing" means no endpoint has been chosen yet
    if ("nothing".equals(epIndexValue)) {
      epIndex = 0;
    } else {
      // Any other non-numeric text makes parseInt throw NumberFormatException.
      epIndex = Integer.parseInt(epIndexValue);
    }

    // Example: stored "2" checks the dev button, while "0", "4" or any unmatched number checks the
    // live button.
    switch (epIndex) {
      case STAGING_INDEX:
        ((RadioButton) rgServer.findViewById(R.id.staging)).setChecked(true);
        break;
      case DEV_INDEX:
        ((RadioButton) rgServer.findViewById(R.id.dev)).setChecked(true);
        break;
      case INVALID_INDEX:
        ((RadioButton) rgServer.findViewById(R.id.invalid)).setChecked(true);
        break;
      case LIVE_INDEX:
        ((RadioButton) rgServer.findViewById(R.id.live)).setChecked(true);
        break;
      default:
        ((RadioButton) rgServer.findViewById(R.id.live)).setChecked(true);
    }

    // Checkbox states and diagnostics are filled only after the view hierarchy exists; these three
    // calls don't depend on each other.
    initWithDefaultData();
    initRatePanelData();
    initRenewReminder();
  }

  /**
   * Every id must exist in fragment_dev_options, or its field stays null and setListeners fails
   * with a NullPointerException.
   */
  private void findViews(View rootView) {
    mCbEnableVersionBar = (CheckBox) rootView.findViewById(R.id.cb_enable_version_bar_overlay);
    mCbShowServerResponse = (CheckBox) rootView.findViewById(R.id.cb_show_server_response);
    mCbShowFlurryAdsErrors = (CheckBox) rootView.findViewById(R.id.cb_show_flurry_ads_errors);
    mCbMakeLogsEnabled = (CheckBox) rootView.findViewById(R.id.cb_make_logs_enabled);
    mCbEnableTestCases = (CheckBox) rootView.findViewById(R.id.cb_enable_test_cases);

    mBtnSetTokenToNothing = (Button) rootView.findViewById(R.id.btn_set_token_to_nothing);
    mBtnSendLogs = (Button) rootView.findViewById(R.id.btn_send_logs);
    mBtnForceCrash = (Button) rootView.findViewById(R.id.btn_crash);

    mBtnCancelMembership = (Button) rootView.findViewById(R.id.btn_cancel_membership);
    mBtnExpireMembership = (Button) rootView.findViewById(R.id.btn_expire_membership);

    mTvRenewReminderValue = (TextView) rootView.findViewById(R.id.tv_renew_reminder_value);

    rgServer = (RadioGroup) rootView.findViewById(R.id.rg_server);

    mTvGcmTokenValue = (TextView) rootView.findViewById(R.id.tv_gcm_token_value);
    mPbGcmToken = (ProgressBar) rootView.findViewById(R.id.pb_gcm_token);

    mCbRatePanelPreviewMode = (CheckBox) rootView.findViewById(R.id.cb_rate_panel_preview_mode);

    mTvAppLaunchFirstTimeValue = (TextView) rootView.findViewById(R.id.tv_app_launch_last_time_value);
    mTvAppUsesTodayValue = (TextView) rootView.findViewById(R.id.tv_app_uses_today_value);
    mTvAppUsesOverallValue = (TextView) rootView.findViewById(R.id.tv_app_uses_overall_value);
    mTvAppLastCrashTimeValue = (TextView) rootView.findViewById(R.id.tv_app_last_crash_time_value);
    mTvNeedToWaitAfterCrashValue = (TextView) rootView.findViewById(R.id.tv_need_to_wait_after_crash_value);
    mTvNewsReadThisSessionValue = (TextView) rootView.findViewById(R.id.tv_news_read_this_session_value);
    mTvLastTimeRatePanelShownValue = (TextView) rootView.findViewById(R.id.tv_last_time_panel_shown_value);
    mTvCanShowRatePanelValue = (TextView) rootView.findViewById(R.id.tv_can_show_rate_panel_value);

  }

  /**
   * Every checkbox routes to onCheckedChanged and every button routes to onClick, both implemented
   * by this fragment.
   */
  private void setListeners() {
    mCbEnableVersionBar.setOnCheckedChangeListener(this);
    mCbShowServerResponse.setOnCheckedChangeListener(this);
    mCbMakeLogsEnabled.setOnCheckedChangeListener(this);
    mCbShowFlurryAdsErrors.setOnCheckedChangeListener(this);
    mCbRatePanelPreviewMode.setOnCheckedChangeListener(this);
    mCbEnableTestCases.setOnCheckedChangeListener(this);

    mBtnSetTokenToNothing.setOnClickListener(this);
    mBtnSendLogs.setOnClickListener(this);
    mBtnForceCrash.setOnClickListener(this);

    mBtnCancelMembership.setOnClickListener(this);
    mBtnExpireMembership.setOnClickListener(this);
  }

  /**
   * Writes the index and URL, marks the feed for refresh, redraws the version bar and requests the
   * app config with this fragment as the callback view. The host activity must be a
   * DrawerActivity, or the cast throws ClassCastException.
   */
  private void updateAppEndpoint(int index, String endpoint) {

    // String.valueOf keeps the decimal form that onActivityCreated parses back with
    // Integer.parseInt.
    SharedPreference.putData(getActivity(), "PREF_ENDPOINT_INDEX", String.valueOf(index));
    SharedPreference.putData(getActivity(), "PREF_APP_ENDPOINT", String.valueOf(endpoint));
    SharedPreference.putData(getActivity(), SharedPreference.PREF_REFRESH_FEED, "true");

    ((DrawerActivity) getActivity()).updateVersionBar();

    PlayerlineService.getAppConfig(getActivity(), DevOptionsFragment.this);

  }

  /**
   * Three flags are stored as "true"/"false" strings and compared after trim, and three as
   * booleans. Each must be read with the getter that matches how onCheckedChanged writes it.
   */
  private void initWithDefaultData() {
    boolean isEnabledVerionBarOverlay
        = "true".equals(SharedPreference.getData(getActivity(),
        SharedPreference.ENABLED_VERSION_BAR_OVERLAY).trim());
    boolean isDevOptionsEnabled
        = "true".equals(SharedPreference.getData(getActivity(),
        SharedPreference.SHOW_SERVER_RESPONSE).trim());

    boolean isShowLogs
        = "true".equals(SharedPreference.getData(getActivity(),
        SharedPreference.SHOW_LOGS).trim());

    boolean isShowFlurtAdsErrors
        = SharedPreference.getBooleanData(getActivity(),
        SharedPreference.SHOW_FLURRY_ADS_ERRORS);

    boolean isRatePanelPreviewMode
        = SharedPreference.getBooleanData(getActivity(),
        SharedPreference.IS_RATE_PANEL_IN_PREVIEW_MODE);

    boolean isTestCasesEnabled
        = SharedPreference.getBooleanData(getActivity(),
        SharedPreference.IS_TEST_CASES_ENABLED);

    // setChecked fires onCheckedChanged whenever it changes the state, so restored values are
    // written back through the same path, and the version-bar case also redraws the bar.
    mCbEnableVersionBar.setChecked(isEnabledVerionBarOverlay);
    mCbShowServerResponse.setChecked(isDevOptionsEnabled);
    mCbMakeLogsEnabled.setChecked(isShowLogs);
    mCbShowFlurryAdsErrors.setChecked(isShowFlurtAdsErrors);
    mCbRatePanelPreviewMode.setChecked(isRatePanelPreviewMode);
    mCbEnableTestCases.setChecked(isTestCasesEnabled);
  }

  @Override
  public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
    // Dispatches on the checkbox id; the string-backed and boolean-backed flags use different
    // SharedPreference setters, matching initWithDefaultData.
    switch (compoundButton.getId()) {
      case R.id.cb_enable_version_bar_overlay:
        Log.d(TAG, "setChecked: " + String.valueOf(isChecked));
        // Stored in string form so the "true" comparison in initWithDefaultData matches it; the
        // host bar is then redrawn so the change shows at once.
        SharedPreference.putData(getActivity(), SharedPreference.ENABLED_VERSION_BAR_OVERLAY,
            String.valueOf(isChecked));
        ((DrawerActivity) getActivity()).updateVersionBar();
        break;
      case R.id.cb_show_server_response:
        SharedPreference.putData(getActivity(), SharedPreference.SHOW_SERVER_RESPONSE,
            String.valueOf(isChecked));
        break;
      case R.id.cb_make_logs_enabled:
        SharedPreference.putData(getActivity(), SharedPreference.SHOW_LOGS,
            String.valueOf(isChecked));
        break;
      case R.id.cb_show_flurry_ads_errors:
        SharedPreference.putBooleanData(getActivity(), SharedPreference.SHOW_FLURRY_ADS_ERRORS,
            isChecked);
        break;
      case R.id.cb_enable_test_cases:
        SharedPreference.putBooleanData(getActivity(), SharedPreference.IS_TEST_CASES_ENABLED,
            isChecked);
        break;
      // After the flag is stored, the can-show line is recomputed so it switches to or from the
      // preview text.
      case R.id.cb_rate_panel_preview_mode:
        SharedPreference.putBooleanData(getActivity(),
            SharedPreference.IS_RATE_PANEL_IN_PREVIEW_MODE, isChecked);
        initCanShowRatePanel();
      default:
        break;
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only successful results are handled; request codes other than 302 are ignored.
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        // registration id request
        case 302:
          setGcmToken(FcmHelper.getSavedFcmRegistrationId(getActivity()));
          break;
      }
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btn_set_token_to_nothing:
        // Stores the literal "nothing" as the app token, and a long toast confirms it.
        SharedPreference.putData(getActivity(), SharedPreference.APPTOKEN, "nothing");
        Toast.makeText(getActivity(), "Initialized token with value 'nothing'", Toast.LENGTH_LONG)
            .show();
        break;
      case R.id.btn_send_logs:
        // Mailing is attempted only when the file at IOUtils.getPathToLogFile() exists; otherwise
        // a toast reports that it is absent.
        File file = new File(IOUtils.getPathToLogFile());
        if (file.exists()) {
          IOUtils.sendLogsToEmail(getActivity());
        } else {
          Toast.makeText(getActivity(), "File with logs does not exists.", Toast.LENGTH_LONG)
              .show();
        }
        break;
      // Crashlytics' crash() throws a runtime exception so that a crash report is produced.
      case R.id.btn_crash:
        Crashlytics.getInstance().crash();
      case R.id.btn_cancel_membership:
        // Both membership requests use this fragment as the callback view; the subscribers below
        // reload the config on MembershipCancelledEvent and MembershipExpiredEvent.
        PlayerlineService.proCancelMembership(getActivity(), this);
        break;
      case R.id.btn_expire_membership:
        PlayerlineService.proExpireMembership(getActivity(), this);
        break;
    }
  }

  @Override
  public void onServerError(NetworkErrorEvent event) {
    super.onServerError(event);
  }

  @Override
  public void onConnectionError(Object feedItems, boolean isMoreItems,
      NetworkErrorTypes errorType,
      String errorMessage,
      NetworkErrorEvent errorEvent) {
    // isAdded skips the callback once the fragment is detached. The progress dialog is hidden for
    // every error type, but only a missing connection or a timeout opens the network error dialog.
    if (isAdded()) {
      hideProgressDialog();
      switch (errorType) {
        case NO_INTERNET_CONNECTION:
        case CONNECTION_TIMEOUT:
          showNetworkErrorDialog(errorEvent);
          break;
      }
    }
  }

  @Override
  @Subscribe
  public void onServerAlert(ServerAlertEvent event) {
    super.onServerAlert(event);
  }


  /**
   * Requests the app config again so the changed membership state is fetched.
   */
  @Subscribe
  public void onMembershipExpired(MembershipExpiredEvent event) {
    PlayerlineService.getAppConfig(getActivity(), DevOptionsFragment.this);
  }

  @Subscribe
  public void onMembershipCancelled(MembershipCancelledEvent event) {
    PlayerlineService.getAppConfig(getActivity(), DevOptionsFragment.this);
  }

  @Subscribe
  public void onGcmRegistrationIdSent(GcmRegistrationIdSentEvent event) {
    Log.d(TAG, "onGcmRegistrationIdSent");
    setGcmToken(FcmHelper.getSavedFcmRegistrationId(getActivity()));
  }

  @Subscribe
  public void onUpdateRenewReminder(UpdateRenewReminderEvent event) {
    Log.d(TAG, "onRenewDialogLaterClicked");
    initRenewReminder();
  }

  /**
   * Hands the extra info to the host, which must be a BaseActionBarActivity, then asks
   * baseCallbacks to start the feedback flow.
   */
  @Override
  public void onSendFeedbackClicked(String feedbackAdditionalInfo) {
    ((BaseActionBarActivity) getActivity()).setZendeskFeedbackAdditionalInfo(feedbackAdditionalInfo);
    baseCallbacks.onSendFeedback();
  }

  /**
   * Retry does nothing on this screen.
   */
  @Override
  public void onRetryClicked() {

  }

  /**
   * gcmToken must be non-null, since isEmpty is called on it. An empty token leaves the progress
   * bar showing and the text hidden; a non-empty token swaps them and displays the value.
   */
  private void setGcmToken(String gcmToken) {
    if (!gcmToken.isEmpty()) {
      mPbGcmToken.setVisibility(View.GONE);
      mTvGcmTokenValue.setVisibility(View.VISIBLE);
      mTvGcmTokenValue.setText(gcmToken);
    }
  }

  private void initRenewReminder() {
    // Shows the date on which ProExpiredDialogDisplayChecker next expects the dialog.
    mTvRenewReminderValue.setText(ProExpiredDialogDisplayChecker.getInstance(getActivity())
        .getNextDateDialogShouldBeShown());
  }

  /**
   * Shows each rate-panel condition as "current of required", taking counters from preferences and
   * NewsReadCounter and thresholds from the RateConfig in ConfigManager, which must already hold
   * one.
   */
  private void initRatePanelData() {
    RateConfig rateConfig = ConfigManager.getInstance().getRateConfig();

    mTvAppLaunchFirstTimeValue.setText(String.valueOf(Utils.getTimeInReadableFormatLeftFromMillis(
        SharedPreference.getLongData(getActivity(),
            SharedPreference.PREF_TIME_LEFT_SINCE_LAST_INSTALL_OR_UPDATE))));

    // Example: 2 uses today with a minimum of 3 gives "2 of 3". The ' ' chars are appended as
    // text, not added as numbers, because the left operand is already a String.
    String appUsesTodayValueStr
        = String.valueOf(SharedPreference.getIntData(getActivity(), SharedPreference.PREF_APP_USES_COUNT_TODAY))
        + ' '
        + "of"
        + ' '
        + rateConfig.getMinPrevSessionsToday();

    mTvAppUsesTodayValue.setText(appUsesTodayValueStr);

    String appUsesOverallValueStr
        = String.valueOf(SharedPreference.getIntData(getActivity(), SharedPreference.PREF_APP_USES_COUNT_OVERALL))
        + ' '
        + "of"
        + ' '
        + rateConfig.getMinSessionsAfterNewVersion();

    mTvAppUsesOverallValue.setText(appUsesOverallValueStr);

    long dateOfLatestCrashInMillis = SharedPreference.getLongData(getActivity(),
        SharedPreference.PREF_DATE_OF_LATEST_CRASH);

    // This divides the time elapsed since the stored crash date into whole days. For example,
    // 864,000,000 ms ago is 10 days.
    int daysLeftAfterLastCrash = (int) ((System.currentTimeMillis() - dateOfLatestCrashInMillis) / 86_400_000L);

    // A stored value of 0 or less means no crash was recorded and shows "Never".
    mTvAppLastCrashTimeValue.setText(dateOfLatestCrashInMillis > 0 ?
        Utils.getTimeInReadableFormatLeftFromMillis(dateOfLatestCrashInMillis) :
        "Never");

    // The wait is 30 minus the elapsed days. 3 days shows "27 days", and no recorded crash or 30
    // days or more shows "-".
    int needToWaitDaysAfterCrash = 0;
    if (dateOfLatestCrashInMillis > 0) {
      needToWaitDaysAfterCrash = 30 - daysLeftAfterLastCrash;
    }

    mTvNeedToWaitAfterCrashValue.setText(needToWaitDaysAfterCrash > 0 ?
        String.valueOf(needToWaitDaysAfterCrash) + " days" : "-");

    // Reads the in-memory NewsReadCounter rather than preferences, so the count reflects the
    // current session only.
    String newsReadThisSessionValueStr
        = String.valueOf(NewsReadCounter.getInstance().getNewsReadCount())
        + ' '
        + "of"
        + ' '
        + rateConfig.getMinNewsItemsReadThisSession();

    mTvNewsReadThisSessionValue.setText(newsReadThisSessionValueStr);

    long dateWhenPanelWasShownLastTime = SharedPreference.getLongData(getActivity(),
        SharedPreference.RATE_PANEL_SHOWN_LAST_TIME_DATE_IN_MILLIS);

    // A stored value of 0 or less shows "Never", the same rule as for the crash date.
    mTvLastTimeRatePanelShownValue.setText(dateWhenPanelWasShownLastTime > 0 ?
        Utils.getTimeInReadableFormatLeftFromMillis(dateWhenPanelWasShownLastTime) :
        "Never");

    // Computed last because it reads the preview flag as well as the counters shown above.
    initCanShowRatePanel();
  }

  /**
   * Preview mode short-circuits the check. Otherwise a new RatePanelManager decides, and when it
   * refuses, its reason text replaces a plain "No".
   */
  private void initCanShowRatePanel() {
    boolean isPreviewModeEnabled
        = SharedPreference.getBooleanData(getActivity(), SharedPreference.IS_RATE_PANEL_IN_PREVIEW_MODE);

    if (isPreviewModeEnabled) {
      mTvCanShowRatePanelValue.setText("Yes. Preview mode");
    } else {

      RatePanelManager ratePanelManager = new RatePanelManager(getActivity());
      mTvCanShowRatePanelValue.setText(ratePanelManager.canShow() ? "Yes" :
          ratePanelManager.getReasonWhyCanOrCantShowRatePanel());
    }
  }
}
