/*
 * Shows one user's profile as a single scrolling list. onCreate works out which user id to show
 * and asks ProfilePresenter to load it. The presenter answers through the ProfileView methods:
 * startLoadProfile swaps the list for a progress bar, successLoadedProfile builds a MergeAdapter
 * of header, stats, expertise and NHL week prediction sections, and failedLoadProfile shows a
 * dialog that depends on the error type. The edit menu item appears only for the viewer's own
 * loaded profile. A successful edit and a network retry both reload the same stored mUserId.
 */
package com.teldavia.android.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;
import com.commonsware.cwac.merge.MergeAdapter;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldavia.android.R;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.model.profile.ProfileData;
import com.teldavia.android.model.profile.Stats;
import com.teldavia.android.model.profile.User;
import com.teldavia.android.model.profile.WeekPrediction;
import com.teldavia.android.mvp.presenter.ProfilePresenter;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.view.ProfileView;
import com.teldavia.android.ui.adapter.ProfileExpertsAdapter;
import com.teldavia.android.ui.adapter.WeekPredictionsAdapter;
import com.teldavia.android.ui.dialog.NetworkErrorDialog;
import com.teldavia.android.ui.view.IconClickableTextView;
import com.teldavia.android.ui.view.ProgressTextView;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;
import com.teldavia.android.utils.managers.ConfigManager;
import com.teldavia.android.utils.managers.DialogManager;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Besides the ProfileView callbacks, this class handles the network error dialog actions, where
 * retry reloads the same user, and clicks on the pro icon drawn beside the username.
 */
public class ProfileActivity extends DrawerActivity implements
        NetworkErrorDialog.OnNetworkErrorDialogActionsPerformed,
        IconClickableTextView.TextViewDrawableClickPerformed,
        ProfileView {

    private static final String TAG = ProfileActivity.class.getSimpleName();

    /**
     * Filled through ProfileActivity$$PresentersBinder with the instance made by
     * provideProfilePresenter; every load, menu visibility check and data lookup goes through it.
     */
    @InjectPresenter
    ProfilePresenter mProfilePresenter;

    /**
     * Rebuilt from scratch by initAdapter on each successful load; initWeekPrediction appends to
     * it, so it must run after initAdapter.
     */
    private MergeAdapter mAdapter;
    /**
     * Kept so that successLoadedProfile can reveal the edit item when data arrives after the menu
     * was built; null until the menu is created.
     */
    private MenuItem mBtnEditProfileMenuItem;
    private ListView mListView;
    private ProgressBar mProgressBar;
    /**
     * Matched in onActivityResult to tell the edit screen's result apart from other results.
     */
    private final int REQUEST_CODE_PROFILE_EDIT = 1;
    /**
     * Resolved once in initPlayerProfile and reused for retries, reloads after an edit, and the
     * tracking id; it holds the stored email when no user id is available.
     */
    private String mUserId;

    @ProvidePresenter
    ProfilePresenter provideProfilePresenter() {
        // The presenter receives this activity as its constructor argument.
        return new ProfilePresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list and progress bar must be found before initPlayerProfile starts loading, because
        // startLoadProfile toggles their visibility.
        setContentView(R.layout.activity_profile);

        mListView = (ListView) findViewById(R.id.list);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_profile);

        initPlayerProfile();

        mToolbarTitle.setText(getString(R.string.profile_nav));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Crashlytics.log(Log.DEBUG, TAG, "onNewIntent");

        // The new intent is stored first so that the restarted instance reads its extras, and with
        // them the user to show, in onCreate.
        setIntent(intent);
        finish();
        startActivity(getIntent());
        highlightLink();
    }

    @Override
    public boolean onPrepareOptionsMenu(android.view.Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Crashlytics.log(Log.DEBUG, TAG, "onPrepareOptionsMenu");

        // The item is looked up again on every prepare pass. It is shown only when the presenter
        // reports the viewer's own profile, a finished load and a non-null user, and it stays
        // hidden while loading.
        mBtnEditProfileMenuItem = menu.findItem(R.id.action_edit);
        if(mProfilePresenter.isMyProfile() && mProfilePresenter.isProfileLoaded()
                && mProfilePresenter.getUser() != null) {
            mBtnEditProfileMenuItem.setVisible(true);
        } else {
            mBtnEditProfileMenuItem.setVisible(false);
        }

        Crashlytics.log(Log.DEBUG, TAG, mBtnEditProfileMenuItem != null ?
                "mBtnEditProfileMenuItem is NOT null" : "\"mBtnEditProfileMenuItem is null\"");

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Applies the same visibility rule as onPrepareOptionsMenu, so the first drawing of the
        // menu is already correct.
        getMenuInflater().inflate(R.menu.user_profile_menu, menu);
        mBtnEditProfileMenuItem = menu.findItem(R.id.action_edit);
        if(mProfilePresenter.isMyProfile() && mProfilePresenter.isProfileLoaded()
                && mProfilePresenter.getUser() != null) {
            mBtnEditProfileMenuItem.setVisible(true);
        } else {
            mBtnEditProfileMenuItem.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean eventConsumed = false;

        switch (item.getItemId()) {
            case R.id.action_edit:
                showProfileEditActivity();
                eventConsumed = true;
                break;
            default:
                // Items other than edit are left to the superclass, and its answer decides whether
                // the event counts as consumed.
                eventConsumed = super.onOptionsItemSelected(item);
                break;
        }
        return eventConsumed;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Crashlytics.log(Log.DEBUG, TAG, "onActivityResult with result code " + resultCode);
        // Only a RESULT_OK from the edit screen reloads the profile; a cancelled edit leaves the
        // list as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PROFILE_EDIT:
                    mProfilePresenter.loadProfile(this, mUserId);
                    break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Opens the analytics session that onStop closes with onEndSession.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

        // Presenter start and stop calls are forwarded in pairs with the activity's own lifecycle.
        mProfilePresenter.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);

        mProfilePresenter.onStop();
    }

    @Override
    public void onRetryClicked() {
        // Retrying from the network error dialog reloads the same mUserId that failed.
        mProfilePresenter.loadProfile(this, mUserId);
    }

    @Override
    public void onSendFeedbackClicked(String zendeskAdditionalInfo) {
        // The diagnostics text is stored before the feedback screen opens so that it can be
        // attached.
        setZendeskFeedbackAdditionalInfo(zendeskAdditionalInfo);
        onSendFeedback();
    }

    @Override
    public void onProIconClick() {
        // Opens the membership screen only when the app user is not pro and the profile being
        // viewed belongs to someone else; in every other case the click does nothing.
        if(!ConfigManager.getInstance().getProConfig().isPro() && !mProfilePresenter.isMyProfile()) {
            Intent intent = new Intent(this, MyMembershipActivity.class);
            startActivity(intent);
        }
    }

    // ================================================================================
    // Private methods
    // ================================================================================


    private void initHeaderView(View v, User userInfo) {
        // Any NullPointerException, for example from a null userInfo, is logged, and the rest of
        // the header is left unfilled instead of the app crashing.
        Crashlytics.log(Log.DEBUG, TAG, "Initializing header view");
        try {
            ImageLoader.getInstance().displayImage(userInfo.imageUrl,
                    (ImageView) v.findViewById(R.id.user_image), mProfilePresenter.getDisplayOptionsForPlayerImage(this));

            ((TextView) v.findViewById(R.id.user_name)).setText("@" + userInfo.name);

            ((TextView) v.findViewById(R.id.first_last_name))
                    .setText(userInfo.firstName + " " + userInfo.lastName);

            // An empty or null location hides the row with GONE, so it takes up no space in the
            // header.
            if (!TextUtils.isEmpty(userInfo.location)) {
                ((TextView) v.findViewById(R.id.location)).setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(R.id.location)).setText(userInfo.location);
            } else {
                ((TextView) v.findViewById(R.id.location)).setVisibility(View.GONE);
            }
        } catch (NullPointerException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    private void initStatsView(View v, Stats stats) {
        // The total counts use grouping separators from the default locale, so 12345 is shown as
        // "12,345" in an English locale, while the seven-day counts are shown without grouping.
        Crashlytics.log(Log.DEBUG, TAG, "Initializing stats view");
        ((TextView) v.findViewById(R.id.predictions)).setText(String.format("%,d", stats.totalPredictions));

        ((TextView) v.findViewById(R.id.last_seven_days_prediction)).setText(String.valueOf(stats.lastSevenDaysPredictions));

        // When overallAccuracy is empty or null, the percent view keeps whatever the layout gives
        // it.
        if(!TextUtils.isEmpty(stats.overallAccuracy)) {
            // Keeps only the digits and the decimal point, e.g. "73%" gives a progress value of 73
            // and "87.5%" rounds to 88. Text with no digits, such as "N/A", is shown as it is.
            String sWithoutPercents = stats.overallAccuracy.replaceAll("[^\\d.]+", "");
            if(TextUtils.isEmpty(sWithoutPercents)) {
                ((ProgressTextView) v.findViewById(R.id.percents)).setText(stats.overallAccuracy);
            } else {
                ((ProgressTextView) v.findViewById(R.id.percents)).setValue((int) Math.round(Double.parseDouble(sWithoutPercents)));
            }
        }

        ((TextView) v.findViewById(R.id.prediction_rating)).setText(stats.predictionRating);
        ((TextView) v.findViewById(R.id.tv_total_comments_made_count)).setText(String.format("%,d", stats.totalComments));
        ((TextView) v.findViewById(R.id.tv_total_comments_last_seven_days)).setText(String.valueOf(stats.lastSevenDaysComments));
    }

    /**
     * Adds a section title of the form "<sport> <week title> <week number> <predictions title>",
     * then an adapter over prediction.players, both appended to mAdapter.
     */
    private void initWeekPrediction(WeekPrediction prediction, String userImageUrl) {
        Crashlytics.log(Log.DEBUG, TAG, "Initializing week predictions");
        View v;
        v = LayoutInflater.from(this).inflate(R.layout.profile_separator_view, mListView, false);

        TextView mTvWeekSeparator = (TextView) v.findViewById(R.id.section_title);

        Spannable sportNameSpannable = new SpannableString(prediction.sportName);
        // Each span covers the whole of its own string, so only the sport name (green) and the
        // week number (white) are coloured; the plain text appended around them keeps the view's
        // default colour.
        sportNameSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pl_bt_green)), 0, sportNameSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        Spannable predictionWeekSpannable = new SpannableString(String.valueOf(prediction.week));
        predictionWeekSpannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, predictionWeekSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTvWeekSeparator.append(sportNameSpannable);
        mTvWeekSeparator.append(" ");
        mTvWeekSeparator.append(getString(R.string.week_title));
        mTvWeekSeparator.append(" ");
        mTvWeekSeparator.append(predictionWeekSpannable);
        mTvWeekSeparator.append(" ");
        mTvWeekSeparator.append(getString(R.string.predictions_title));

        // The title view is added before its adapter so that it appears directly above that week's
        // rows.
        mAdapter.addView(v);
        WeekPredictionsAdapter adapter = new WeekPredictionsAdapter(this, prediction.players, options,
                mProfilePresenter.getDisplayImageOptionsForUserImage(), userImageUrl);
        mAdapter.addAdapter(adapter);
    }

    private void initPlayerProfile() {
        // User id priority: a SELECTED_USER_ID extra other than "0", then the stored USER_ID when
        // Utils.hasUserId is true, then the stored EMAIL. For example, an extra of "0" or no
        // extras at all falls through to the stored values.
        try {
            if (getIntent().getExtras() != null && !"0".equals(Utils.getStringFromBundle(
                    getIntent().getExtras(), "SELECTED_USER_ID", "0"))) {
                mUserId = Utils.getStringFromBundle(getIntent().getExtras(), "SELECTED_USER_ID", "0");
            } else if (Utils.hasUserId(this)) {
                mUserId = SharedPreference.getData(this, SharedPreference.USER_ID);
            } else {
                mUserId = SharedPreference.getData(this, SharedPreference.EMAIL);
            }

            // The flag can only set the own-profile mode on; a false or missing extra leaves the
            // presenter's setting unchanged.
            if ((Boolean) getIntent().getBooleanExtra("is_opening_my_profile", false)) {
                mProfilePresenter.setMyProfile(true);
            }

            mProfilePresenter.loadProfile(this, mUserId);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        Crashlytics.log(Log.DEBUG, TAG, "Player profile initialized");
    }

    private void initAdapter(ProfileData data) {
        // Section order is header, "all time stats" title, stats, and then, only when there are
        // expertises, an "expert on" title followed by their adapter.
        mAdapter = new MergeAdapter();

        View v = LayoutInflater.from(this).inflate(R.layout.header_profile_view, mListView, false);
        // A null user still adds the inflated header, but left unfilled.
        if (data.data.user != null) {
            initHeaderView(v, data.data.user);
        }
        if(data.data.user != null && data.data.user.isPro) {
            addProLabel(v);
        }
        mAdapter.addView(v);

        v = LayoutInflater.from(this).inflate(R.layout.profile_separator_view, mListView, false);

        ((TextView) v.findViewById(R.id.section_title)).setText(R.string.all_time_stats);
        mAdapter.addView(v);

        v = LayoutInflater.from(this).inflate(R.layout.profile_stats_view, mListView, false);
        // Unlike user, stats is passed on without a null check.
        initStatsView(v, data.data.stats);

        mAdapter.addView(v);


        if (data.data.playerExpertises != null && data.data.playerExpertises.size() > 0) {
            v = LayoutInflater.from(this).inflate(R.layout.profile_separator_view, mListView, false);
            ((TextView) v.findViewById(R.id.section_title)).setText(R.string.expert_on);
            mAdapter.addView(v);

            ProfileExpertsAdapter adapter = new ProfileExpertsAdapter(this,
                    data.data.playerExpertises);
            mAdapter.addAdapter(adapter);
        }
    }

    /**
     * Puts the pro icon in the right-hand drawable slot of the username; taps on it reach
     * onProIconClick through the listener registered here.
     */
    private void addProLabel(final View view) {
        IconClickableTextView tvUsername = (IconClickableTextView) view.findViewById(R.id.user_name);
        tvUsername.setOnDrawableClickListener(this);
        tvUsername.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pro_icon_profile, 0);
    }

    private void showProfileEditActivity() {
        Intent intent = new Intent(this, ProfileEditActivity.class);

        // The current User is handed to the edit screen; its result comes back under
        // REQUEST_CODE_PROFILE_EDIT.
        intent.putExtra("arg_user_profile_data", mProfilePresenter.getUser());
        startActivityForResult(intent, REQUEST_CODE_PROFILE_EDIT);
    }

    // ================================================================================
    // ProfileView implementation
    // ================================================================================


    @Override
    public void startLoadProfile() {
        // The list stays hidden until hideProgress or the server error branch of failedLoadProfile
        // shows it again.
        mProgressBar.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);

        PLTrackingHelper plTrackingHelper = new PLTrackingHelper(this);
        Map<String, String> trackingParams = new HashMap<>();

        // Each load start is recorded as a "UserProfile" content view, keyed by the id being
        // loaded.
        trackingParams.put("id", mUserId);
        plTrackingHelper.trackContentView("UserProfile", trackingParams);
    }

    @Override
    public void failedLoadProfile(ErrorType errorType, BaseServerEvent event) {
        // The casts assume the presenter sends a NetworkErrorEvent for network and server errors
        // and a ServerAlertEvent for alerts. Error types not listed here are ignored.
        switch (errorType) {
            case NO_INTERNET:
            case CONNECTION_TIMEOUT:
                // The progress bar stays up behind the retry dialog; a retry starts a new load.
                showNetworkErrorDialog((NetworkErrorEvent) event);
                break;
            case SERVER_ERROR:
                NetworkErrorEvent errorEvent = (NetworkErrorEvent) event;
                handleServerError(errorEvent);

                // Only the server error branch brings the list back from here.
                mProgressBar.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);

                break;
            case SERVER_ALERT:
                DialogManager.getInstance().showServerAlertDialog(this, ((ServerAlertEvent) event).getTitle(),
                        ((ServerAlertEvent) event).getMessage(), 0, "OK");
                break;
        }
    }

    /**
     * Visibility set in this method is only ever switched on. If the menu is not built yet,
     * onCreateOptionsMenu applies the same check later.
     */
    @Override
    public void successLoadedProfile() {
        if(mBtnEditProfileMenuItem != null && mProfilePresenter.isMyProfile()
                && mProfilePresenter.getUser() != null) {
            mBtnEditProfileMenuItem.setVisible(true);
        }
        initAdapter(mProfilePresenter.getProfileData());


        // removal of all other sports than nhl
        if (mProfilePresenter.getProfileData().data.weekPredictions != null) {
            for (WeekPrediction prediction : mProfilePresenter.getProfileData().data.weekPredictions) {
                // The first comparison is always false, so only predictions whose sport name
                // lowercases to "nhl" are added: "NHL" passes and "NBA" is skipped.
                if ("nhl".equals("allSports") || prediction.sportName.toLowerCase().equals("nhl")) {
                    initWeekPrediction(prediction, mProfilePresenter.getUser() != null
                            ? mProfilePresenter.getUser().imageUrl : null);

                }
            }
        }

        // The adapter is attached only after all sections are added, so the list is given the full
        // set of sections at once.
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void hideProgress() {
        mProgressBar.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }
}
