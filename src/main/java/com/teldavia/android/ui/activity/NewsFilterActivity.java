/*
 * Shows a news filter screen with three controls: a choice between all players and followed
 * players, a single player position, and which news sources to include, all backed by
 * FilterPresenter's filter data. onCreate builds a list header holding the player switch and a
 * position RadioGroup. The positions and the source list come from the config item for the sport
 * kept in SharedPreference, and each widget's initial state is read from the presenter. Clicks go
 * to the presenter, which answers through the NewsFilterView callbacks to reset buttons, ask for
 * login, require pro, or show or hide the Save action. Saving pushes the adapter's source states
 * into the presenter and tracks the change, and onFilterDataSaved returns the filter data as the
 * activity result.
 */
package com.teldavia.android.ui.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;
import com.flurry.android.FlurryAgent;
import com.teldavia.android.R;
import com.teldavia.android.listener.NewsSourceSelectedListener;
import com.teldavia.android.model.NewsSourceState;
import com.teldavia.android.model.config.newslist.ConfigNewsListItem;
import com.teldavia.android.model.config.newslist.NewsSource;
import com.teldavia.android.model.config.newslist.PlayerPosition;
import com.teldavia.android.mvp.presenter.FilterPresenter;
import com.teldavia.android.mvp.view.NewsFilterView;
import com.teldavia.android.ui.adapter.NewsSourcesAdapter;
import com.teldavia.android.ui.dialog.ProRequiredDialog;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;
import com.teldavia.android.utils.managers.ConfigManager;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NewsFilterActivity extends BaseActionBarActivity implements View.OnClickListener,
    NewsSourceSelectedListener, NewsFilterView {
    private final String TAG = NewsFilterActivity.class.getSimpleName();

    /**
     * Set by the generated presenter binder. Every method below that reads filter data depends on
     * it already being assigned.
     */
    @InjectPresenter
    FilterPresenter presenter;

    @ProvidePresenter
    FilterPresenter provideFilterPresenter(){
        return new FilterPresenter(this);
    }

    private View mLvHeader;
    private RadioButton mRbAllPlayers, mRbFollowedPlayers;
    private LinearLayout mLlPlayerPositionsContainer;
    private ListView mLvNewsSources;
    /**
     * Holds every position button, starting with the synthetic All Positions one. The click
     * handler walks this list to uncheck the others.
     */
    private ArrayList<RadioButton> mPlayerPositionsRbs = new ArrayList<>();
    private NewsSourcesAdapter mNewsSourcesAdapter;
    /**
     * Null until onCreateOptionsMenu runs, and showHideSaveButtonIfNeed skips its work while it is
     * null.
     */
    private Menu mMenu;
    /**
     * The position button from the last click. disableButtons unchecks it when login or pro is
     * refused, and a null value makes it reset the player switch instead.
     */
    private RadioButton mSelectedPositionRb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_filter_layout);
        // findViews must come first because it inflates mLvHeader. The header is then added before
        // initNewsSources sets the adapter, since older ListView versions reject headers added
        // after an adapter.
        findViews();
        mLvNewsSources.addHeaderView(mLvHeader);
        initToolbar();
        setListeners();
        // Both init steps read the presenter's filter data to decide the initial checked states.
        initPlayerPositions();
        initNewsSources();
        // Runs after initNewsSources so that the adapter, when the config exists, is ready to take
        // the excluded sources.
        updateUIWithFilterData();
        bringVersionBarToFront();
        (new PLTrackingHelper(this)).trackContentView("filters", null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.news_filter_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.action_save);

        // The Save item uses a custom action view, so the click listener goes on its TextView and
        // ends up in this class's onClick switch.
        View mAddActionView = MenuItemCompat.getActionView(menuItem);
        TextView tvSave = (TextView) mAddActionView.findViewById(R.id.tv_save);
        tvSave.setOnClickListener(this);

        // Save starts hidden and only appears once the presenter reports changed settings.
        tvSave.setVisibility(View.GONE);

        mMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        // The presenter follows the activity's start/stop lifecycle.
        presenter.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
        presenter.onStop();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_save:
                // Tracking reads the presenter's state before the adapter's source states are
                // copied in again just below.
                trackFiltersChangedEvent(presenter.getFilterData().isOnlyFollowPlayers(),
                        presenter.buildCommaSeparatedPositions(), presenter.buildCommaSeparatedDeselectedSources());

                presenter.setFilterExcludedSources(mNewsSourcesAdapter.getNewsSourcesStates());
                presenter.save();
                break;
            case R.id.rb_all_players:
                // The presenter is told only when the click left the button checked. If it refuses
                // with askLogin or showProRequiredDialog, disableButtons puts the switch back on
                // All Players.
                if (((RadioButton) view).isChecked()) {
                    presenter.selectNews(false);
                }
                break;
            case R.id.rb_players_follow:
                if (((RadioButton) view).isChecked()) {
                    presenter.selectNews(true);
                }
                break;
        }
    }

    @Override
    public void onNewsSourceSelected(ArrayList<NewsSourceState> newsSourceStates) {
        // Ignores the passed list and rereads the adapter's states.
        presenter.setFilterExcludedSources(mNewsSourcesAdapter.getNewsSourcesStates());
    }

    private void initToolbar() {
        setToolbarTitle(getString(R.string.news_filter));
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void findViews() {
        // Inflated without a parent because addHeaderView attaches it. The radio buttons live in
        // this header, so they are looked up on it rather than on the content view.
        mLvHeader = getLayoutInflater().inflate(R.layout.news_filter_list_header, null);
        mRbAllPlayers = (RadioButton) mLvHeader.findViewById(R.id.rb_all_players);
        mRbFollowedPlayers = (RadioButton) mLvHeader.findViewById(R.id.rb_players_follow);
        mLlPlayerPositionsContainer = (LinearLayout) mLvHeader.findViewById(R.id.ll_player_positions_container);
        mLvNewsSources = (ListView) findViewById(R.id.lv_news_sources);
    }

    private void setListeners() {
        mRbAllPlayers.setOnClickListener(this);
        mRbFollowedPlayers.setOnClickListener(this);
    }

    /**
     * Adds nothing when no config item exists. When the item has no positions, an empty RadioGroup
     * is still added.
     */
    private void initPlayerPositions() {
        ConfigNewsListItem configNewsListItem = ConfigManager.getInstance().
                getNewsListItem(SharedPreference.getData(this, "SPORT_ITEM"));

        if (configNewsListItem == null) {
            Log.d(TAG, "Player positions from config are null!");
            return;
        }

        RadioGroup rgPositions = new RadioGroup(this);
        if (configNewsListItem.getPlayerPositions() != null) {
            RadioGroup.LayoutParams rgLayoutParams = new RadioGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rgPositions.setOrientation(RadioGroup.VERTICAL);
            rgPositions.setLayoutParams(rgLayoutParams);

            // The synthetic entry is checked either when the stored position is blank (see the
            // check below) or when it equals "all_positions" (inside buildPositionRadioButton).
            RadioButton rbAllPositions = buildPositionRadioButton(
                    new PlayerPosition("All Positions", "all_positions"));
            mPlayerPositionsRbs.add(rbAllPositions);

            if (presenter.getFilterData().getSelectedPlayerPosition().trim().isEmpty()) {
                rbAllPositions.setChecked(true);
            }
            rgPositions.addView(rbAllPositions);

            // Config positions follow the All entry in config order.
            for (PlayerPosition position : configNewsListItem.getPlayerPositions()) {
                RadioButton rb = buildPositionRadioButton(position);
                mPlayerPositionsRbs.add(rb);
                rgPositions.addView(rb);
            }
        }

        mLlPlayerPositionsContainer.addView(rgPositions);
    }


    /**
     * Each source is checked unless its name is in the excluded list; a null list leaves all of
     * them checked. For example, with excluded ["A"] and sources A and B, A is unchecked and B is
     * checked. With no config the adapter stays null, which updateUIWithFilterData allows for.
     */
    private void initNewsSources() {
        ConfigNewsListItem configNewsListItem = ConfigManager.getInstance().
                getNewsListItem(SharedPreference.getData(this, "SPORT_ITEM"));

        if (configNewsListItem == null) {
            Log.d(TAG, "News sources from config are null!");
            return;
        }

        ArrayList<NewsSource> newsSources = configNewsListItem.getNewsSources();
        for (NewsSource newsSource : newsSources) {
            if (presenter.getFilterData().getExcludedSources() != null &&
                    presenter.getFilterData().getExcludedSources().contains(newsSource.getSourceName())) {
                newsSource.setChecked(false);
            } else {
                newsSource.setChecked(true);
            }
        }


        // The activity is passed as the NewsSourceSelectedListener, so toggling a source calls
        // onNewsSourceSelected.
        mNewsSourcesAdapter = new NewsSourcesAdapter(this,
                R.layout.news_source_list_item, configNewsListItem.getNewsSources(), this);
        mNewsSourcesAdapter.setExcludedNewsSources(presenter.getFilterData().getExcludedSources());
        mLvNewsSources.setAdapter(mNewsSourcesAdapter);
    }

    private RadioButton buildPositionRadioButton(final PlayerPosition playerPosition) {
        RadioButton radioButton;

        // The four-argument RadioButton constructor with a style resource exists only from
        // Lollipop (API 21), so older versions apply the style through a themed context.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            radioButton = new RadioButton(new ContextThemeWrapper(this, R.style.NewsFilterButtonsStyle));
        } else {
            radioButton = new RadioButton(this, null, 0, R.style.NewsFilterButtonsStyle);
        }

        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // ColorStateList uses the first state set that matches. Checked or selected gives
        // pl_green, and the empty set matches anything else and gives light_gray, so it has to
        // come last.
        final int[][] states = new int[][]{new int[]{android.R.attr.state_checked},
                new int[]{android.R.attr.state_selected},
                new int[]{}};
        final int[] colors = new int[]{getResources().getColor(R.color.pl_green),
                getResources().getColor(R.color.pl_green),
                getResources().getColor(R.color.light_gray)};
        ColorStateList colorList = new ColorStateList(states, colors);
        radioButton.setTextColor(colorList);
        radioButton.setText(playerPosition.getDisplayName());
        radioButton.setTextSize(20f);
        // Margins are 1dp left and right, 2dp top and 0 bottom, converted to pixels.
        layoutParams.setMargins(Utils.dpToPx(1), Utils.dpToPx(2), Utils.dpToPx(1), 0);
        radioButton.setGravity(Gravity.CENTER_HORIZONTAL);
        // An empty drawable hides the radio circle, so only the text colour shows the checked
        // state.
        radioButton.setButtonDrawable(new StateListDrawable());
        radioButton.setLayoutParams(layoutParams);
        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded before the checks so that showProRequiredDialog's disableButtons can
                // uncheck this button.
                mSelectedPositionRb = (RadioButton) v;
                if(isLoggedIn()) {
                    if (ConfigManager.getInstance().getProConfig().isPro()) {
                        // Logged-in pro users get the choice: every other button is unchecked
                        // manually, matched by display text rather than identity, then the
                        // presenter gets the filter name and Save is re-evaluated.
                        for (RadioButton rb : mPlayerPositionsRbs) {
                            if (!rb.getText().toString().equals(playerPosition.getDisplayName())) {
                                rb.setChecked(false);
                            }
                        }
                        ((RadioButton) v).setChecked(true);
                        presenter.selectPlayerPosition(playerPosition.getFilterName());
                        showHideSaveButtonIfNeed();
                    } else {
                        showProRequiredDialog();
                        ((RadioButton) v).setChecked(false);
                    }
                } else {
                    ((RadioButton) v).setChecked(false);
                    // Cleared so that a later disableButtons call resets the player switch instead
                    // of a position.
                    mSelectedPositionRb = null;
                    showLoginOptions();
                }
            }
        });

        // The initial state compares the filter name (not the display name) with the stored
        // selection.
        if (playerPosition.getFilterName().equals(presenter.getFilterData().getSelectedPlayerPosition())) {
            radioButton.setChecked(true);
        } else {
            radioButton.setChecked(false);
        }

        return radioButton;
    }

    /**
     * Sets both player buttons explicitly so exactly one is checked, then refreshes the adapter
     * with the current excluded sources.
     */
    private void updateUIWithFilterData() {
        if (presenter.getFilterData() != null) {
            if (presenter.getFilterData().isOnlyFollowPlayers()) {
                mRbFollowedPlayers.setChecked(true);
                mRbAllPlayers.setChecked(false);
            } else {
                mRbFollowedPlayers.setChecked(false);
                mRbAllPlayers.setChecked(true);
            }

            if (mNewsSourcesAdapter != null) {
                mNewsSourcesAdapter.setExcludedNewsSources(presenter.getFilterData().getExcludedSources());
                mNewsSourcesAdapter.notifyDataSetChanged();
            }
        }

    }

    private void showHideSaveButtonIfNeed() {
        if (mMenu != null) {
            MenuItem menuItem = mMenu.findItem(R.id.action_save);
            // Visible only when the presenter reports settings that differ from the saved ones.
            MenuItemCompat.getActionView(menuItem).findViewById(R.id.tv_save)
                    .setVisibility(presenter.checkIfFilterSettingsChanged() ? View.VISIBLE : View.GONE);
        }
    }

    private void trackFiltersChangedEvent(boolean following, String playerPosition, String deselectedSources) {
        Map<String, String> trackingParams = new HashMap<>();
        // The boolean is sent as the string "true" or "false".
        trackingParams.put("following", String.valueOf(following));
        trackingParams.put("playerPosition", playerPosition);
        trackingParams.put("deselectedSources", deselectedSources);

        (new PLTrackingHelper(this)).trackEvent("FiltersChanged", "Navigation", null, trackingParams);
    }

    private void displayProRequiredDialog() {
        // Builds the screen name "Watching Switch > Followed Players" for the dialog.
        String screenName = new StringBuilder("Watching Switch").append(" > ").append("Followed Players").toString();

        ProRequiredDialog dialog = ProRequiredDialog.newInstance(screenName);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(dialog, null);
        // Allowing state loss lets the dialog be shown after onSaveInstanceState without an
        // exception, at the cost that it may not be restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * With no recorded position the refusal came from the player switch, so the switch goes back
     * to All Players. Otherwise the recorded position button is unchecked and forgotten.
     */
    private void disableButtons(){
        if(mSelectedPositionRb == null) {
            mRbAllPlayers.setChecked(true);
            mRbFollowedPlayers.setChecked(false);
        }
        if(mSelectedPositionRb != null) {
            mSelectedPositionRb.setChecked(false);
            mSelectedPositionRb = null;
        }
    }

    @Override
    public void onSelectedAllNews() {
        mRbAllPlayers.setChecked(true);
    }
    @Override
    public void onSelectedFollowedNewsOnly() {

    }
    @Override
    public void onSelectedPlayerPosition() {

    }
    @Override
    public void onSelectedNewsSource() {

    }
    @Override
    public void askLogin() {
        disableButtons();
        showLoginOptions();
    }
    @Override
    public void showProRequiredDialog() {
        // Same reset as askLogin, followed by the pro dialog.
        disableButtons();
        displayProRequiredDialog();
    }
    @Override
    public void checkSaveButtonState() {
        showHideSaveButtonIfNeed();
    }
    @Override
    public void onFilterDataSaved() {
        Intent dataIntent = new Intent();
        // Callers read the result under the key "arg_filter_data".
        dataIntent.putExtra("arg_filter_data", presenter.getFilterData());
        setResult(RESULT_OK, dataIntent);
        finish();
    }
}
