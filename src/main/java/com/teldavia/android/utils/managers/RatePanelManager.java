/*
 * Runs a bottom-sheet prompt that begins with an intro question and then leads to either a rate
 * step or a feedback step. The view-taking constructor hides the sheet, binds the title and two
 * buttons, loads RateConfig and fills in the intro texts. Button clicks go through onClick into
 * the yes and no handlers, which switch on mRatePanelType. From the intro, yes moves to the rate
 * step and no to the feedback step; each hides the sheet and shows it again after 300 ms with the
 * new texts. canShow checks stored preferences and config in a fixed order and records the reason
 * it refused. showRatePanel saves the current time, which canShow later reads to space out
 * prompts. The activity-only constructor just loads config, leaving the views, sheet behavior and
 * tracking helper unset.
 */
package com.teldavia.android.utils.managers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.BottomSheetBehavior;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teldavia.android.R;
import com.teldavia.android.model.config.RateConfig;
import com.teldavia.android.ui.activity.BaseActionBarActivity;
import com.teldavia.android.ui.view.RatePanelSheetBehavior;
import com.teldavia.android.utils.NewsReadCounter;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

import java.util.HashMap;
import java.util.Map;

public class RatePanelManager implements View.OnClickListener {

    private final String TAG = RatePanelManager.class.getSimpleName();

    private RatePanelSheetBehavior mRatePanelSheetBehavior;

    /**
     * Ui views
     */
    private TextView mTvTitle;
    private Button mBtnYes;
    private Button mBtnNo;

    private Activity mActivity;
    private View mRatePanelView;
    private PLTrackingHelper mPlTrackingHelper;
    private RateConfig mRateConfig;

    // should be set in ms
    private final long DELAY_BEFORE_NEXT_PANEL_IN_MILLIS = 300;

    /**
     * canShow compares this with the days since the latest crash, but only when the crash flag for
     * this version is set.
     */
    public static final int MIN_DAYS_SHOULD_LEFT_AFTER_LAST_CRASH = 30;

    public static enum RatePanelType {
        RATE_PANEL_INTRO, RATE_PANEL_RATE, RATE_PANEL_FEEDBACK
    }

    /**
     * Starts at RATE_PANEL_INTRO. A yes or no on the intro moves it forward, and setRatePanelType
     * can set it directly; the handlers here never move it back to the intro.
     */
    private RatePanelType mRatePanelType;

    /**
     * canShow writes this on each false outcome. The true outcome only logs, so after a success
     * the field keeps an earlier reason, or null if none was set.
     */
    private String mReasonWhyCanOrCantShowRatePanel;

    /**
     * Order matters: the views must be found before listeners attach to them, and config must load
     * before the intro texts read from mRateConfig.
     */
    public RatePanelManager(Activity activity, View ratePanelView) {
        mActivity = activity;
        mRatePanelView = ratePanelView;
        mRatePanelType = RatePanelType.RATE_PANEL_INTRO;

        // The view's bottom-sheet behavior must be a RatePanelSheetBehavior, otherwise this cast
        // throws ClassCastException.
        mRatePanelSheetBehavior = (RatePanelSheetBehavior) BottomSheetBehavior.from(ratePanelView);
        mRatePanelSheetBehavior.setAllowUserDragging(false);
        // The sheet starts hidden until showRatePanel expands it.
        mRatePanelSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        findRatePanelViews();
        setListeners();
        initFromConfig();
        initRatePanelViewForSpecificType();
        mPlTrackingHelper = new PLTrackingHelper(activity);
    }

    public RatePanelManager(Activity activity) {
        mActivity = activity;
        initFromConfig();
    }

    private void findRatePanelViews() {
        mTvTitle = (TextView) mRatePanelView.findViewById(R.id.tv_rate_title);
        mBtnYes = (Button) mRatePanelView.findViewById(R.id.btn_yes);
        mBtnNo = (Button) mRatePanelView.findViewById(R.id.btn_no);
    }

    private void setListeners() {
        mBtnYes.setOnClickListener(this);
        mBtnNo.setOnClickListener(this);
    }

    /**
     * A null config keeps the previous mRateConfig, which on a new instance is still null, so
     * later getter calls would fail.
     */
    private void initFromConfig() {
        RateConfig rateConfig = ConfigManager.getInstance().getRateConfig();
        if (rateConfig != null) {
            mRateConfig = rateConfig;
        }
    }

    /**
     * The intro step moves on to the rate step. The rate step tracks and opens the store; the
     * feedback step tracks and opens the activity's feedback flow.
     */
    private void actionYesForSpecificType() {
        switch (mRatePanelType) {
            case RATE_PANEL_INTRO:
                mRatePanelType = RatePanelType.RATE_PANEL_RATE;
                hideRatePanel();
                showPanelWithDelayInMillis(DELAY_BEFORE_NEXT_PANEL_IN_MILLIS);
                break;
            case RATE_PANEL_RATE:
                mPlTrackingHelper.trackEvent(
                        "RatePanel > Rate",
                        "App Rating",
                        null,
                        null);
                hideRatePanel();
                openPlayStore();
                break;
            // Requires mActivity to be a BaseActionBarActivity, otherwise the cast below throws
            // ClassCastException.
            case RATE_PANEL_FEEDBACK:
                mPlTrackingHelper.trackEvent(
                        "RatePanel > Feedback",
                        "App Rating",
                        null,
                        null);
                hideRatePanel();
                ((BaseActionBarActivity) mActivity).initSendFeedback(null);
                break;
        }
    }

    /**
     * The params map is made on every call but filled and sent only in the rate and feedback
     * cancel branches.
     */
    private void actionNoForSpecificType() {
        Map<String, String> trackingParams = new HashMap<>();

        switch (mRatePanelType) {
            // No on the intro leads to the feedback step, using the same hide-then-delayed-show
            // sequence as yes.
            case RATE_PANEL_INTRO:
                mRatePanelType = RatePanelType.RATE_PANEL_FEEDBACK;
                hideRatePanel();
                showPanelWithDelayInMillis(DELAY_BEFORE_NEXT_PANEL_IN_MILLIS);
                break;
            case RATE_PANEL_RATE:
                trackingParams.put(
                        "label",
                        "Rate > No");
                mPlTrackingHelper.trackEvent(
                        "RatePanel > Cancel",
                        "App Rating",
                        null,
                        trackingParams);
                hideRatePanel();
                break;
            case RATE_PANEL_FEEDBACK:
                trackingParams.put(
                        "label",
                        "Feedback > No");
                mPlTrackingHelper.trackEvent(
                        "RatePanel > Cancel",
                        "App Rating",
                        null,
                        trackingParams);
                hideRatePanel();
                break;
        }
    }

    /**
     * Each step sets the title and both button labels from its own group of config texts.
     */
    private void initRatePanelViewForSpecificType() {
        switch (mRatePanelType) {
            case RATE_PANEL_INTRO:
                mTvTitle.setText(mRateConfig.getTextIntroQuestion());
                mBtnYes.setText(mRateConfig.getTxtIntroAnswerY());
                mBtnNo.setText(mRateConfig.getTxtIntroAnswerN());
                break;
            case RATE_PANEL_RATE:
                mTvTitle.setText(mRateConfig.getTxtRateQuestion());
                mBtnYes.setText(mRateConfig.getTxtRateAnswerY());
                mBtnNo.setText(mRateConfig.getTxtRateAnswerN());
                break;
            case RATE_PANEL_FEEDBACK:
                mTvTitle.setText(mRateConfig.getTxtFeedbackQuestion());
                mBtnYes.setText(mRateConfig.getTxtFeedbackAnswerY());
                mBtnNo.setText(mRateConfig.getTxtFeedbackAnswerN());
                break;
        }
    }

    /**
     * Uses a separate tracking helper, so a yes on the rate step records both "RatePanel > Rate"
     * and "RatingRateNow".
     */
    private void openPlayStore() {
        new PLTrackingHelper(mActivity).trackEvent(
                "RatingRateNow",
                "App Rating",
                null,
                null);
        // The market URI is built from this app's own package name, so the store opens this app's
        // page.
        mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + mActivity.getPackageName())));
    }

    /**
     * Check if all conditions met for show Rate App Panel.
     * @return true if ready and false otherwise
     */
    public boolean canShow() {
        boolean result;
        int daysLeftAfterInstallOrUpdate = Utils.getDaysLeftFromDate(SharedPreference.getLongData(mActivity, SharedPreference.PREF_TIME_LEFT_SINCE_LAST_INSTALL_OR_UPDATE));
        // Number of days that have passed since the latest recorded crash.
        int daysLeftAfterLastCrash = Utils.getDaysLeftFromDate(SharedPreference.getLongData(mActivity, SharedPreference.PREF_DATE_OF_LATEST_CRASH));
        int appWasUsedTodayCount = SharedPreference.getIntData(mActivity, SharedPreference.PREF_APP_USES_COUNT_TODAY);
        int daysUntilPromptRate = mRateConfig.getMinDaysAfterNewVersion();
        int newsItemsReadCount = NewsReadCounter.getInstance().getNewsReadCount();

        // The checks run in this order: days since install or update, recent crash, uses today,
        // news read, days since the last prompt. The first failure sets the reason and ends the
        // chain, e.g. 3 days against a minimum of 5 gives "Days left 3 of 5".
        if (daysLeftAfterInstallOrUpdate < daysUntilPromptRate) {
            mReasonWhyCanOrCantShowRatePanel = "No. Not enough days left after install/update the app. Days left " + daysLeftAfterInstallOrUpdate + " of " + daysUntilPromptRate;
            Log.d(TAG, mReasonWhyCanOrCantShowRatePanel);
            result = false;
        } else {
            // The flag is stored as a string; Boolean.valueOf gives true only for "true" in any
            // case, and false for null or any other text.
            boolean isCrashHappened = Boolean.valueOf(SharedPreference.getData(mActivity, SharedPreference.PREF_CRASH_HAPPENED_IN_THIS_VERSION));
            // A crash 10 days ago with the flag set gives 10 < 30 and blocks the panel; with the
            // flag unset, crash age is ignored.
            if (isCrashHappened && (daysLeftAfterLastCrash < MIN_DAYS_SHOULD_LEFT_AFTER_LAST_CRASH)) {
                mReasonWhyCanOrCantShowRatePanel = "No. Not enough days left after last crash.";
                Log.d(TAG, mReasonWhyCanOrCantShowRatePanel);
                result = false;
            } else {
                if (appWasUsedTodayCount < mRateConfig.getMinPrevSessionsToday()) {
                    mReasonWhyCanOrCantShowRatePanel = "No. Not enough app uses today.";
                    Log.d(TAG, mReasonWhyCanOrCantShowRatePanel);
                    result = false;
                } else if (newsItemsReadCount < mRateConfig.getMinNewsItemsReadThisSession()) {
                    mReasonWhyCanOrCantShowRatePanel = "No. Not enough news items read. You read " + newsItemsReadCount + " of " + mRateConfig.getMinNewsItemsReadThisSession();
                    Log.d(TAG, mReasonWhyCanOrCantShowRatePanel);
                    result = false;
                } else {
                    long lastTimePanelShowedInMillis = SharedPreference.getLongData(mActivity, SharedPreference.RATE_PANEL_SHOWN_LAST_TIME_DATE_IN_MILLIS);
                    int daysLeftAfterLastPanelShow = Utils.getDaysLeftFromDate(lastTimePanelShowedInMillis);
                    // A stored time of 0 or less skips the spacing check. Otherwise, for example,
                    // a prompt shown 2 days ago with a 7-day setting blocks it.
                    if ((lastTimePanelShowedInMillis > 0) && (daysLeftAfterLastPanelShow < mRateConfig.getHaveNotAskedInXDays())) {
                        mReasonWhyCanOrCantShowRatePanel = "No. Not enough time left since last time Rate Panel show. After last shown left " + daysLeftAfterLastPanelShow + " days and need" + mRateConfig.getHaveNotAskedInXDays() + " days.";
                        Log.d(TAG, mReasonWhyCanOrCantShowRatePanel);
                        result = false;
                    } else {
                        Log.d(TAG, "All conditions to show rate panel are met.");
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    public String getReasonWhyCanOrCantShowRatePanel() {
        return mReasonWhyCanOrCantShowRatePanel;
    }

    /**
     * The handler's delayed reshow also calls this, so each step sends its own show event and
     * updates the saved time.
     */
    public void showRatePanel() {
        mPlTrackingHelper.trackEvent(
                "RatePanel > Show",
                "App Rating",
                null,
                null);
        // The time is saved before the sheet expands; canShow's spacing check reads this value.
        SharedPreference.putLongData(mActivity, SharedPreference.RATE_PANEL_SHOWN_LAST_TIME_DATE_IN_MILLIS, System.currentTimeMillis());
        mRatePanelSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    public void hideRatePanel() {
        mRatePanelSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    public boolean isPreviewModeEnabled() {
        return SharedPreference.getBooleanData(mActivity, SharedPreference.IS_RATE_PANEL_IN_PREVIEW_MODE);
    }

    /**
     * Refreshes the texts at once but does not show the sheet.
     */
    public void setRatePanelType(RatePanelType rpType) {
        mRatePanelType = rpType;
        initRatePanelViewForSpecificType();
    }

    /**
     * Handler(Callback) binds to the calling thread's Looper, so this must run on a thread that
     * has one, such as the main thread handling a click.
     */
    private void showPanelWithDelayInMillis(long delayMillis) {
        Handler mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Texts are set for the new step only when the message fires, just before the
                // sheet is shown again.
                initRatePanelViewForSpecificType();
                showRatePanel();
                return true;
            }
        });
        mHandler.sendEmptyMessageDelayed(0, delayMillis);
    }

    /******************************************
     * View.OnClickListener
     ******************************************/

    @Override
    public void onClick(View v) {
        // Only the yes and no buttons register this listener; other ids fall through to the empty
        // default.
        switch (v.getId()) {
            case R.id.btn_yes:
                actionYesForSpecificType();
                break;
            case R.id.btn_no:
                actionNoForSpecificType();
                break;
            default:
        }
    }

}
