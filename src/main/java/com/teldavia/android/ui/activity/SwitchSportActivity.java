/*
 * Shows a menu of four sport checkboxes, marks the one stored under the "SPORT_ITEM" preference,
 * and closes with RESULT_OK as soon as any box changes, saving that box's sport. onCreate must
 * find the views first, then set the initial check state, and attach the listeners last. The
 * checkbox list built in findViews is what uncheckOtherSports walks to keep one box checked. A
 * Flurry session is opened in onStart and closed in onStop.
 */
package com.teldavia.android.ui.activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.teldavia.android.R;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

import java.util.ArrayList;

public class SwitchSportActivity extends DrawerActivity implements CompoundButton.OnCheckedChangeListener {
	private CheckBox              mCbNFLSport;
	private CheckBox              mCbMLBSport;
	private CheckBox              mCbNBASport;
	private CheckBox              mCbNHLSport;
	private TextView              mTvNFLTitle;
	private TextView              mTvMLBTitle;
	private TextView              mTvNBATitle;
	private TextView              mTvNHLTitle;
	/**
	 * Filled in findViews in NFL, MLB, NBA, NHL order; uncheckOtherSports relies on it holding
	 * every sport box.
	 */
	private ArrayList<CheckBox>   mInitializedSportsCbs = new ArrayList<CheckBox>();


	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switch_sport_activity);
		setToolbarTitle(getString(R.string.sports));
		findViews();
		// Runs before setListeners so that restoring the saved check does not fire
		// onCheckedChanged, which would save the same sport again and finish the activity at once.
		initSelectedSport();
		setListeners();
	}

	private void findViews() {
		mTvNFLTitle = (TextView) findViewById(R.id.tv_nfl_title);
		mTvMLBTitle = (TextView) findViewById(R.id.tv_mlb_title);
		mTvNBATitle = (TextView) findViewById(R.id.tv_nba_title);
		mTvNHLTitle = (TextView) findViewById(R.id.tv_nhl_title);
		mCbNFLSport = (CheckBox) findViewById(R.id.cb_nfl_sport);
		mCbMLBSport = (CheckBox) findViewById(R.id.cb_mlb_sport);
		mCbNBASport = (CheckBox) findViewById(R.id.cb_nba_sport);
		mCbNHLSport = (CheckBox) findViewById(R.id.cb_nhl_sport);
		mInitializedSportsCbs.add(mCbNFLSport);
		mInitializedSportsCbs.add(mCbMLBSport);
		mInitializedSportsCbs.add(mCbNBASport);
		mInitializedSportsCbs.add(mCbNHLSport);
	}

	private void setListeners() {
		mCbNFLSport.setOnCheckedChangeListener(this);
		mCbMLBSport.setOnCheckedChangeListener(this);
		mCbNBASport.setOnCheckedChangeListener(this);
		mCbNHLSport.setOnCheckedChangeListener(this);
	}

    /**
     * Save user preference with chosen sport
     * @param sport chosen sport
     */
    private void saveSport(final String sport) {
		uncheckOtherSports(sport);
        // The same value goes under both keys, so code reading either key sees the newly chosen
        // sport.
        SharedPreference.putData(this, "NEWS_TYPE", sport);
        SharedPreference.putData(this, "SPORT_ITEM", sport);
        new PLTrackingHelper(this).trackContentView("SelectSportNav", null);
		// RESULT_OK tells the launching screen that a sport was picked before finish returns
		// control to it.
		setResult(RESULT_OK);
		finish();
    }

	/**
	 * Initialize starting value for sport menu
	 */
	private void initSelectedSport() {
		// Only the four exact codes below mark a box and color its title; any other stored value
		// leaves every box unchecked and every title in its layout color.
		String sportType = SharedPreference.getData(this, "SPORT_ITEM");

		switch (sportType) {
			case "NFL":
				mCbNFLSport.setChecked(true);
				mTvNFLTitle.setTextColor(getResources().getColor(R.color.pl_green));
				break;
			case "MLB":
				mCbMLBSport.setChecked(true);
				mTvMLBTitle.setTextColor(getResources().getColor(R.color.pl_green));
				break;
			case "NBA":
				mCbNBASport.setChecked(true);
				mTvNBATitle.setTextColor(getResources().getColor(R.color.pl_green));
				break;
			case "NHL":
				mCbNHLSport.setChecked(true);
				mTvNHLTitle.setTextColor(getResources().getColor(R.color.pl_green));
				break;
		}
	}

	/**
	 * Allow only one checkbox to be selected at a time
	 * @param sportName - name of the selected sport
	 */
	private void uncheckOtherSports(String sportName) {
		for (CheckBox checkBox : mInitializedSportsCbs) {
			// A box is left alone only when its label text equals the sport code; every other box
			// is cleared, including one whose label differs from the code in any way.
			if (! checkBox.getText().equals(sportName)) {
				// The listener is detached around setChecked(false) so clearing a box does not
				// call onCheckedChanged and re-enter saveSport for another sport.
				checkBox.setOnCheckedChangeListener(null);
				checkBox.setChecked(false);
				checkBox.setOnCheckedChangeListener(this);
			}
		}
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
		// isChecked is not consulted, so both checking and unchecking a box save that box's sport
		// and close the screen.
		switch (buttonView.getId()) {
			case R.id.cb_nfl_sport:
				saveSport("NFL");
				break;
			case R.id.cb_mlb_sport:
				saveSport("MLB");
				break;
			case R.id.cb_nba_sport:
				saveSport("NBA");
				break;
			case R.id.cb_nhl_sport:
				saveSport("NHL");
				break;
		}
	}
}
