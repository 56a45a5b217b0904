/*
 * Shows a searchable, swipe-to-refresh list of players whose data lives in the presenter. onCreate
 * wires the views, builds an adapter over the presenter's player list and starts a first load. The
 * presenter then drives the screen through startLoadPlayers, successLoadPlayers,
 * failedLoadPlayers, hideProgress, showPlayersEmptyView and filterPerformed. Each search edit goes
 * to processFilter, and each filter result swaps in a new adapter over either the filtered or the
 * full list. Row taps, swipe refreshes, network-error retries and a successful return from the
 * sport switcher are all passed back to the presenter as clicks or reloads.
 */
package com.teldavia.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.teldavia.android.R;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.model.player.Player;
import com.teldavia.android.mvp.presenter.PlayersScreenPresenter;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.view.PlayersScreenView;
import com.teldavia.android.ui.adapter.PlayerInfoAdapter;
import com.teldavia.android.ui.dialog.NetworkErrorDialog;
import com.teldavia.android.ui.view.ClearableEditText;
import com.teldavia.android.ui.view.IndexableListView;
import com.teldavia.android.utils.ActivityUtils;
import com.teldavia.android.utils.SharedPreference;

import java.util.ArrayList;

public class PlayersScreenActivity extends DrawerActivity
        implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener,
        NetworkErrorDialog.OnNetworkErrorDialogActionsPerformed, View.OnClickListener, PlayersScreenView {

    private static final String TAG = PlayersScreenActivity.class.getSimpleName();
    private IndexableListView mLvPlayers;
    private ClearableEditText mEtSearch;
    private TextView mTvStatus;
    private ProgressBar mProgressBar;
    private PlayerInfoAdapter mPlayersAdapter;
    private SwipeRefreshLayout mSwipeToRefresh;
    /**
     * Read once from shared preferences under "SPORT_ITEM" in onCreate, and used again when the
     * toolbar title is rebuilt after a sport switch.
     */
    private String sportType = null;

    @InjectPresenter
    PlayersScreenPresenter presenter;

    @ProvidePresenter
    PlayersScreenPresenter providePlayersPresenter() {
        // Passes this activity into the presenter; the generated binder calls this method to
        // create it.
        return new PlayersScreenPresenter(PlayersScreenActivity.this);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.players_screen);

        sportType = SharedPreference.getData(this, "SPORT_ITEM");
        initViews();
        setListeners();
        if ("allSports".equals("nhl")) {
            setToolbarTitle(sportType + " " + getString(R.string.players));
        } else {
            setToolbarTitle(getString(R.string.players));
        }
        // The search field takes its fuzz setting from a constant on the presenter.
        mEtSearch.setFuzz(PlayersScreenPresenter.ET_FUZZ_VALUE);
        mSwipeToRefresh
                .setColorSchemeResources(R.color.pl_green, R.color.pl_green_pressed, R.color.pl_light_green);

        // Hides the soft keyboard when the list's scroll state changes to 1. The per-frame
        // onScroll callback is left empty.
        mLvPlayers.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView v, int s) {
                if (s == 1) {
                    hideSoftKeyboard();
                }
            }

            public void onScroll(AbsListView v, int first, int vCount, int tCount) {
            }
        });

        // The adapter must exist before refreshList runs, because refreshList clears the
        // presenter's list and notifies this adapter.
        initListView();

        // The first load uses reload=false, so startLoadPlayers hides the list and shows the
        // progress bar.
        refreshList();

        showKeyboardIfNeeded();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        presenter.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
        // The keyboard is hidden when the screen stops, as well as when the list is scrolled.
        hideSoftKeyboard();
        presenter.onStop();

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        if ("allSports".equals("nhl")) {
            getMenuInflater().inflate(R.menu.players_screen_menu, menu);

            MenuItem selectSportMenuItem = menu.findItem(R.id.action_select_sport);
            TextView tvSelectSport = (TextView) MenuItemCompat.getActionView(selectSportMenuItem)
                    .findViewById(R.id.tv_select_sport);
            // The activity handles taps on the sport selector inside the menu's action view
            // through onClick.
            tvSelectSport.setOnClickListener(this);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.tv_select_sport:
                // Request code 305 pairs this launch with the check in onActivityResult.
                startActivityForResult(new Intent(this, SwitchSportActivity.class),
                        305);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A swipe reloads with reload=true, so startLoadPlayers leaves the list visible, and
        // hideProgress later stops the swipe spinner.
        presenter.loadPlayers(true);
        mTvStatus.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return for request 305 reloads the list and renames the toolbar; any
        // other return changes nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 305) {
                refreshList();
                mToolbarTitle.setText(sportType + " " + getString(R.string.players));
            }
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position,
                            final long id) {
        // position is looked up in the current adapter, which holds the filtered list after a
        // search, so the tapped player is the one shown on screen.
        presenter.onItemClick(mPlayersAdapter.getItem(position));
    }

    @Override
    public void onRetryClicked() {
        // Shows the progress bar here because reload=true makes startLoadPlayers skip it.
        mProgressBar.setVisibility(View.VISIBLE);
        presenter.loadPlayers(true);
    }

    @Override
    public void onSendFeedbackClicked(String zendeskAdditionalInfo) {
        setZendeskFeedbackAdditionalInfo(zendeskAdditionalInfo);
        onSendFeedback();
    }

    private void showKeyboardIfNeeded() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            final boolean showKeyboard = getIntent().getExtras()
                    .getBoolean("arg_show_keyboard_after_opening");
            if (showKeyboard) {
                mEtSearch.requestFocus();
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        }
    }

    private class SearchFieldWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                      final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before,
                                  final int count) {
            // The cancel icon appears on the right only while there is text; the search icon stays
            // on the left in both cases.
            if (!mEtSearch.getText().toString().isEmpty()) {
                mEtSearch.setCompoundDrawablesWithIntrinsicBounds(
                        android.R.drawable.ic_menu_search, 0, R.drawable.cancel_btn, 0);
            } else {
                mEtSearch.setCompoundDrawablesWithIntrinsicBounds(
                        android.R.drawable.ic_menu_search, 0, 0, 0);
            }

            // Every change, including one that empties the field, is sent to the presenter, which
            // answers through filterPerformed.
            presenter.processFilter(mEtSearch.getText().toString());

        }

        @Override
        public void afterTextChanged(final Editable s) {
        }
    }

    private void refreshList() {
        Crashlytics.log(Log.DEBUG, TAG, "refresh list");
        // Clearing the text can reach SearchFieldWatcher and so the filter. The presenter's list
        // is then emptied and the adapter notified before the new load starts.
        mEtSearch.setText("");
        presenter.getPlayers().clear();
        mPlayersAdapter.notifyDataSetChanged();
        mLvPlayers.setFastScrollEnabled(true);
        presenter.loadPlayers(false);
    }

    protected void hideSoftKeyboard() {
        ActivityUtils.hideKeyboard(this);
    }

    private void setAdapterNew(ArrayList<Player> players) {
        // Each call replaces the adapter, so mPlayersAdapter may afterwards wrap a list other than
        // the presenter's full player list.
        mPlayersAdapter = new PlayerInfoAdapter(this, R.layout.player_list_item, players);
        mLvPlayers.setAdapter(mPlayersAdapter);
        mPlayersAdapter.notifyDataSetChanged();
    }

    private void initViews() {
        mLvPlayers = (IndexableListView) findViewById(R.id.players_screen_list);
        mSwipeToRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_players);
        mEtSearch = (ClearableEditText) findViewById(R.id.et_search_query);
        mTvStatus = (TextView) findViewById(R.id.tv_status);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_players_search);
    }

    private void setListeners() {
        mEtSearch.addTextChangedListener(new SearchFieldWatcher());
        mSwipeToRefresh.setOnRefreshListener(this);
        mLvPlayers.setOnItemClickListener(this);
    }

    private void initListView() {
        mLvPlayers.setTextFilterEnabled(true);
        mLvPlayers.setFastScrollEnabled(true);
        // The adapter wraps the presenter's own list, so later changes to that list need only
        // notifyDataSetChanged.
        mPlayersAdapter = new PlayerInfoAdapter(this, R.layout.player_list_item, presenter.getPlayers());
        mLvPlayers.setAdapter(mPlayersAdapter);
    }

    @Override
    public void startLoadPlayers(boolean reload) {
        if (!reload) {
            mProgressBar.setVisibility(View.VISIBLE);
            mLvPlayers.setVisibility(View.GONE);
        }
        mTvStatus.setVisibility(View.VISIBLE);
        mTvStatus.setText(getString(R.string.loading_msg));
        // Tracking fires at the start of every load, the first load and reloads alike.
        presenter.trackPlayerListView();
    }

    @Override
    public void failedLoadPlayers(ErrorType errorType, BaseServerEvent event) {
        // Each branch casts the event, so it must be a NetworkErrorEvent for the network and
        // server-error types and a ServerAlertEvent for alerts; other types are ignored.
        switch (errorType) {
            case NO_INTERNET:
            case CONNECTION_TIMEOUT:
                showNetworkErrorDialog((NetworkErrorEvent) event);
                break;
            case SERVER_ERROR:
                handleServerError((NetworkErrorEvent) event);
                break;
            case SERVER_ALERT:
                handleServerAlert((ServerAlertEvent) event);
                break;
            default:
                break;
        }
    }

    @Override
    public void successLoadPlayers() {
        // Only redraws; the loaded players must already be in the list the current adapter holds.
        mPlayersAdapter.notifyDataSetChanged();
    }

    @Override
    public void showPlayersEmptyView() {
        mLvPlayers.setVisibility(View.GONE);
        mTvStatus.setVisibility(View.VISIBLE);
        mTvStatus.setText(getString(R.string.no_search_results));
    }

    @Override
    public void hideProgress() {
        mProgressBar.setVisibility(View.GONE);
        mTvStatus.setVisibility(View.GONE);
        mLvPlayers.setVisibility(View.VISIBLE);
        // The swipe spinner is stopped only when a swipe refresh is running.
        if (mSwipeToRefresh != null && mSwipeToRefresh.isRefreshing()) {
            mSwipeToRefresh.setRefreshing(false);
        }
    }

    @Override
    public void filterPerformed(boolean existPlayers) {
        // existPlayers chooses the adapter's list, while the visibility below depends only on
        // whether the filtered list is empty. For example, an empty filtered list with
        // existPlayers false puts the full list in the adapter but hides the list and shows the
        // no-results text.
        if (existPlayers) {
            setAdapterNew(presenter.getFilteredPlayers());
        } else {
            setAdapterNew(presenter.getPlayers());
        }
        if (!presenter.getFilteredPlayers().isEmpty()) {
            mLvPlayers.setVisibility(View.VISIBLE);
            mTvStatus.setVisibility(View.GONE);
        } else {
            mLvPlayers.setVisibility(View.GONE);
            mTvStatus.setVisibility(View.VISIBLE);
            mTvStatus.setText(getString(R.string.no_search_results));
        }
    }
}
