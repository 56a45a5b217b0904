/*
 * Shows lines data as a list filtered by two spinners, game ranges and position names, with
 * loading and error states driven by LinesPresenter. onCreate wires the views and asks the
 * presenter to load. The presenter then calls back through the view methods: startLoadLines, then
 * successLoadLines, emptyLinesLoaded or failedLoadLines, and hideProgress. Spinner picks go to the
 * presenter, which drives the list refresh through onLineSelected. The spinners' adapters are
 * rebuilt only while the presenter reports a first game-range select, which a sport change sets
 * again. Network failures open a dialog whose retry reloads using the current game-range position.
 */
package com.teldavia.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.google.common.eventbus.Subscribe;
import com.teldavia.android.R;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.model.GameRangeAvailableItem;
import com.teldavia.android.model.Lines;
import com.teldavia.android.model.LinesData;
import com.teldavia.android.mvp.presenter.LinesPresenter;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.view.LinesView;
import com.teldavia.android.ui.adapter.LinesAdapter;
import com.teldavia.android.ui.adapter.LinesExpertsSpinnerAdapter;
import com.teldavia.android.ui.adapter.SpinnerAdapter;
import com.teldavia.android.ui.dialog.NetworkErrorDialog;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;
import com.teldavia.android.utils.managers.ConfigManager;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LinesActivity extends DrawerActivity implements IPlayerLineView, NetworkErrorDialog.OnNetworkErrorDialogActionsPerformed, LinesView {

    @InjectPresenter
    LinesPresenter presenter;

    @ProvidePresenter
    LinesPresenter provideLinesPresenter() {
        return new LinesPresenter(this);
    }

    private static final String TAG = LinesActivity.class.getSimpleName();

    private Spinner mLines;
    private Spinner mGameRanges;
    private ListView mLvLines;
    private TextView mEmptyView;
    private ProgressBar mProgressBar;

    private LinesAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lines);
        initViews();
        setListeners();
        initListAdapter();
        setScreenTitle();
        // The game-range spinner has no adapter yet, so getSelectedItemPosition returns
        // AdapterView.INVALID_POSITION (-1) on this first load.
        presenter.loadLines(mGameRanges.getSelectedItemPosition());
    }

    private void initViews() {
        mGameRanges = (Spinner) findViewById(R.id.sp_game_ranges);
        mLines = (Spinner) findViewById(R.id.lines);
        mLvLines = (ListView) findViewById(R.id.list);
        mEmptyView = (TextView) findViewById(android.R.id.empty);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_lines);
    }

    private void setListeners() {
        //SPINNER DATA CHANGES
        mLines.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Android also fires this when the spinner first gets an adapter and selects an
                // item, so the tracking event is sent then too.
                presenter.onLinesItemSelected(position);

                presenter.trackEvent("SelectPositionHeaderMenu");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mGameRanges.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                presenter.onGameRangeItemSelected(position);
                presenter.trackEvent("SelectWeekHeaderMenu");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initListAdapter() {
        // Starts with an empty list; options is an inherited field passed through to the adapter.
        mAdapter = new LinesAdapter(LinesActivity.this, new ArrayList<Lines>(), options);
        // The ListView shows this view on its own whenever the adapter has zero items.
        mLvLines.setEmptyView(findViewById(android.R.id.empty));
        mLvLines.setAdapter(mAdapter);

        mLvLines.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Lines line = ((LinesAdapter) parent.getAdapter()).getItem(position);
                // Only rows without an expert open a player profile; taps on expert rows do
                // nothing.
                if (line.expert == null) Utils.openUserProfile(LinesActivity.this, String.valueOf(line.player.id), line.player.name);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Opens an analytics session that onStop closes with onEndSession.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

        presenter.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);

        presenter.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result for request 305: the sport may have changed while the other screen was open.
        if (resultCode == RESULT_OK && requestCode == 305) {

            // The sport choice is read from shared preferences, because the other screen may have
            // changed it.
            String sport = SharedPreference.getData(this, "SPORT_ITEM");
            if (ConfigManager.getInstance().isLinesEnabledForSport(sport)) {
                setScreenTitle();
                // Both spinners are cleared, and the first-select flag is set again, so
                // successLoadLines rebuilds their adapters from the new data.
                mGameRanges.setAdapter(null);
                mLines.setAdapter(null);
                presenter.setFirstGameRangeSelect(true);
                presenter.loadLines();
            } else {
                // A sport without lines sends the user home, and finish removes this screen from
                // the back stack.
                startActivity(new Intent(LinesActivity.this, HomeActivity.class));
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // mAlertDialog is inherited; it is dismissed first so it does not outlive the activity.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        super.onBackPressed();
    }

    @Override
    public void onConnectionError(Object result, boolean isMoreItems, final NetworkErrorTypes errorType, String errorMessage,
            final NetworkErrorEvent errorEvent) {
        // errorType must be non-null here, since name() is called on it.
        Crashlytics.log(Log.DEBUG, TAG, "onConnectionError with error " + errorType.name());

        // Views are only touched on the UI thread, because this callback may arrive on another
        // thread.
        LinesActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                mProgressBar.setVisibility(View.GONE);
                mLvLines.setVisibility(View.VISIBLE);

                // Only timeouts and missing connections show the retry dialog; other types just
                // restore the list.
                switch (errorType) {
                    case CONNECTION_TIMEOUT:
                    case NO_INTERNET_CONNECTION:
                        showNetworkErrorDialog(errorEvent);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.help, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean eventConsumed;
        // The help item is consumed here, and every other item is left to the superclass.
        switch (item.getItemId()) {
        case R.id.action_help:
            onHelpMenuCLick();
            eventConsumed = true;
            break;

        default:
            eventConsumed = super.onOptionsItemSelected(item);
            break;
        }

        return eventConsumed;
    }

    @Override
    public void onRetryClicked() {
        // Reloads for whichever game-range position the spinner currently shows.
        presenter.loadLines(mGameRanges.getSelectedItemPosition());
    }

    @Override
    public void onSendFeedbackClicked(String zendeskAdditionalInfo) {
        // The extra info is stored before onSendFeedback runs.
        setZendeskFeedbackAdditionalInfo(zendeskAdditionalInfo);
        onSendFeedback();
    }

    @Subscribe
    public void onServerError(NetworkErrorEvent event) {
        handleServerError(event);
        LinesActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                mProgressBar.setVisibility(View.GONE);
                mLvLines.setVisibility(View.VISIBLE);
            }
        });
    }

    private void trackContentView(String position) {
        PLTrackingHelper plTrackingHelper = new PLTrackingHelper(LinesActivity.this);

        Map<String, String> params = new HashMap<String, String>();
        // With no selected item this gives "Game Range 0"; for an item named "Week 3" it gives
        // "Game Range Week 3".
        params.put("game_range", "Game Range " + (mGameRanges.getSelectedItem() == null ? "0" : ((GameRangeAvailableItem) mGameRanges.getSelectedItem()).getName()));
        params.put("position", position);

        plTrackingHelper.trackContentView("Lines", params);
    }

    private void setScreenTitle() {
        Crashlytics.log(Log.DEBUG, TAG, "setScreenTitle");

        String headerLabel = getResources().getString(R.string.lines_header);

        String selectedSport = "allSports";

        if ("nhl".equals(selectedSport)) {
            // set the title depending of sport
            String selectedNewsType = SharedPreference.getData(this, "SPORT_ITEM");
            headerLabel = selectedNewsType + " " + getResources().getString(R.string.lines_header);
        }

        // mToolbarTitle is inherited from the drawer activity.
        mToolbarTitle.setText(headerLabel);
    }

    private void onHelpMenuCLick() {
        // Tapping help does nothing until data has loaded with non-empty help text.
        if (presenter.getLinesData() != null && !TextUtils.isEmpty(presenter.getLinesData().data.helpText)) {
            InfoDialog dialog = InfoDialog.newInstance(presenter.getLinesData().data.helpText);
            dialog.show(getSupportFragmentManager(), "lines_help_dialog");
        }
    }

    // ********************* VIEW METHODS ********************* //
    @Override
    public void startLoadLines() {
        // The progress bar replaces the list while loading, and hideProgress reverses this.
        mProgressBar.setVisibility(View.VISIBLE);
        mLvLines.setVisibility(View.GONE);
    }

    @Override
    public void failedLoadLines(ErrorType errorType, BaseServerEvent event) {
        // Each case casts the event to the subtype its error type implies, so a mismatched event
        // throws ClassCastException. Error types not listed take no action.
        switch (errorType) {
            case SERVER_ALERT:
                handleServerAlert((ServerAlertEvent) event);
                break;
            case SERVER_ERROR:
                handleServerError((NetworkErrorEvent) event);
                break;
            case CONNECTION_TIMEOUT:
            case NO_INTERNET:
                showNetworkErrorDialog((NetworkErrorEvent) event);
                break;
        }
    }

    @Override
    public void successLoadLines() {

        // On later loads the existing spinner adapters and their selections are kept, and only the
        // list is refreshed.
        if (presenter.isFirstGameRangeSelect()) {
            SpinnerAdapter gameRangesSpinnerAdapter = new SpinnerAdapter(LinesActivity.this, R.layout.spinner_lines_item, presenter.getLinesData().data.gameRangesAvailable);
            mGameRanges.setAdapter(gameRangesSpinnerAdapter);

            // Selects the range whose id matches the data's gameRange, or falls back to the first
            // entry.
            GameRangeAvailableItem selectedItem = gameRangesSpinnerAdapter.getItemById(presenter.getLinesData().data.gameRange);

            if (selectedItem != null) {
                mGameRanges.setSelection(gameRangesSpinnerAdapter.getPosition(selectedItem));
            } else {
                mGameRanges.setSelection(0);
            }


            LinesExpertsSpinnerAdapter linesSpinnerAdapter = new LinesExpertsSpinnerAdapter(LinesActivity.this, R.layout.spinner_lines_item, presenter.getLinesData().data.positionNames);
            mLines.setAdapter(linesSpinnerAdapter);
        }

        // The list comes from the lines map, keyed by the selected position name's key. This needs
        // positionNames to be non-empty, since setAdapter leaves position 0 selected only when
        // there are items.
        mAdapter.updateData(presenter.getLinesData().data.lines.get(((LinesData.PositionName) mLines.getSelectedItem()).key));
        // Scrolls back to the top after the data changes.
        mLvLines.setSelection(0);

        trackContentView(((LinesData.PositionName) mLines.getSelectedItem()).key);

    }

    @Override
    public void emptyLinesLoaded(String emptyText) {
        // Clearing the list makes the empty view appear with the given text.
        mAdapter.updateData(new ArrayList<Lines>());
        mEmptyView.setText(emptyText);
    }

    @Override
    public void onLineSelected(int position) {
        Crashlytics.log(Log.DEBUG, TAG, "Selected line at position " + position);
        // Uses the item at the given position rather than the spinner's current selection.
        mAdapter.updateData(presenter.getLinesData().data.lines.get(((LinesData.PositionName) mLines.getItemAtPosition(position)).key));
        mLvLines.setSelection(0);
    }

    @Override
    public void onGameRangeSelected(int position) {
        // Only logs; the list is not changed here.
        Crashlytics.log(Log.DEBUG, TAG, "Selected game range at position " + position);
    }

    @Override
    public void hideProgress() {
        // Undoes startLoadLines.
        mProgressBar.setVisibility(View.GONE);
        mLvLines.setVisibility(View.VISIBLE);
    }
}
