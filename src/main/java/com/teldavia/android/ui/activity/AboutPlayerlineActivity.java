/*
 * Shows the About screen as tabs: about, terms and privacy web pages, plus a developer options tab
 * when it is enabled. mPageCount sets how many tabs the adapter reports. In test builds, holding
 * the toolbar title for three seconds starts a TapTimer whose finish opens a confirmation dialog.
 * Confirming saves the developer preferences, raises the count to four and refreshes the pager and
 * tab strip so the new tab appears. onPause and onStop dismiss the dialog and cancel the timer.
 */
package com.teldavia.android.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.teldavia.android.R;
import com.teldavia.android.ui.fragment.DevOptionsFragment;
import com.teldavia.android.ui.fragment.WebviewFragment;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

public class AboutPlayerlineActivity extends DrawerActivity {

	/**
	 * Number of tabs AboutAdapter reports: 3 by default, 4 when the developer options tab is
	 * shown.
	 */
	private int					mPageCount	= 3;

	private AboutAdapter		mAdapter;
	private AlertDialog			optionsDialog;

	/**
	 * Timer for a running long press; it is cancelled on touch up and in onStop.
	 */
	private TapTimer			tapTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_playerline);
		// Passed by the caller to open the pager on its last tab.
		boolean openedFromVersionBar = this.getIntent().getBooleanExtra("opened_from_version_bar",
				false);

		View customTitle = toolbar.findViewById(R.id.custom_title);
		TextView titleText = (TextView) customTitle.findViewById(R.id.tv_title);
		// Middle ellipsis keeps both the start of the name and the version visible when the title
		// is too wide.
		titleText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		titleText.setText(getSpannableTitle());
		customTitle.setVisibility(View.VISIBLE);

		if (Utils.isTestVersion(this)) {
			String devOptions = SharedPreference.getData(this, "PREF_DEV_OPTIONS");
			// A saved "true" adds the fourth, developer options tab before the adapter is created.
			if (devOptions.equals("true")) {
				mPageCount++;
			}
			// Holding the title opens the developer options dialog
			customTitle.setOnTouchListener(new View.OnTouchListener() {

				private long	touchDown	= 0;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (touchDown == 0) {
							// Fires after 3000 ms of holding; the 1000 ms ticks do nothing, so
							// only the finish, which opens the dialog, matters.
							tapTimer = new TapTimer(3000, 1000);
							tapTimer.start();
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						// Lifting before 3000 ms cancels the timer, so a short tap never opens the
						// dialog.
						if (tapTimer != null) tapTimer.cancel();
						touchDown = 0;
					}

					// Returning true consumes the touch, so ACTION_UP is delivered to this
					// listener.
					return true;
				}
			});
		}

		ViewPager viewPager = (ViewPager) findViewById(R.id.about_privacy_terms);
		mAdapter = new AboutAdapter(getSupportFragmentManager());
		if (mAdapter != null)
			viewPager.setAdapter(mAdapter);
		else {
			Crashlytics.log(Log.DEBUG, AboutPlayerlineActivity.class.getSimpleName(),
					"viewPager adapter is null");
		}

		PagerSlidingTabStrip pagerTabStrip = (PagerSlidingTabStrip) findViewById(R.id.sliding_tabs);
		pagerTabStrip.setViewPager(viewPager);
		if (openedFromVersionBar) {
			// Index mPageCount is one past the last tab; ViewPager clamps it, so this opens the
			// last tab (privacy with 3 tabs, developer options with 4).
			viewPager.setCurrentItem(mPageCount);
		}

		PLTrackingHelper mTrackingHelper = new PLTrackingHelper(this);
		mTrackingHelper.trackContentView("AboutLinks", null);
	}

	/**
	 * Builds "<app name> v<version>", with the name at the title size and the version at the
	 * smaller version size, joined by a plain space.
	 */
	private CharSequence getSpannableTitle() {
		int titleTextSize = getResources().getDimensionPixelSize(R.dimen.title_text_size);
		int versionTextSize = getResources().getDimensionPixelSize(R.dimen.version_text_size);

		String titleText = getString(R.string.app_name);
		String versionString = "v" + Utils.getAppVersion(this);

		SpannableString titleSpan = new SpannableString(titleText);
		titleSpan.setSpan(new AbsoluteSizeSpan(titleTextSize), 0, titleText.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		SpannableString versionSpan = new SpannableString(versionString);
		versionSpan.setSpan(new AbsoluteSizeSpan(versionTextSize), 0, versionString.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		return TextUtils.concat(titleSpan, " ", versionSpan);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismisses the developer dialog when the screen pauses and clears the reference so a
		// later check sees no dialog.
		if (optionsDialog != null && optionsDialog.isShowing()) {
			optionsDialog.dismiss();
			optionsDialog = null;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Starts the analytics session; onStop ends it.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();

		// Cancels a pending long press so the dialog cannot pop up after the screen has stopped.
		if (tapTimer != null) {
			tapTimer.cancel();
			tapTimer = null;
		}
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Confirmation dialog; OK turns on developer options and log display, and Cancel only closes
	 * it.
	 */
	private void devOptionsDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(R.string.dt_dev_options);
		dialogBuilder.setMessage(R.string.dm_dev_options);
		dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreference.putData(AboutPlayerlineActivity.this,
						"PREF_DEV_OPTIONS", "true");
				SharedPreference.putData(AboutPlayerlineActivity.this, SharedPreference.SHOW_LOGS,
						"true");
				// Tab count and tab strip are refreshed together, or the strip would miss the new
				// fourth tab.
				mPageCount = 4;
				mAdapter.notifyDataSetChanged();
				((PagerSlidingTabStrip) findViewById(R.id.sliding_tabs)).notifyDataSetChanged();
				dialog.dismiss();
				optionsDialog = null;
				// The overlay preference is switched to "true" only while it still holds
				// "nothing", so an explicit earlier choice is kept.
				if ("nothing".equals(SharedPreference
						.getData(AboutPlayerlineActivity.this,
								SharedPreference.ENABLED_VERSION_BAR_OVERLAY))) {
					SharedPreference.putData(AboutPlayerlineActivity.this,
							SharedPreference.ENABLED_VERSION_BAR_OVERLAY, Boolean.TRUE.toString());
				}

				// Runs last, after all preference writes.
				updateVersionBar();
			}
		});
		dialogBuilder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				optionsDialog = null;
			}
		});
		optionsDialog = dialogBuilder.create();
		optionsDialog.show();
	}

	/**
	 * Countdown timer used only for its finish callback, which opens the developer dialog.
	 */
	private class TapTimer extends CountDownTimer {

		public TapTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {}

		@Override
		public void onFinish() {
			devOptionsDialog();
		}
	}

	/**
	 * Pager adapter whose size follows mPageCount and whose positions map to fixed tabs.
	 */
	private class AboutAdapter extends FragmentPagerAdapter {

		public AboutAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions above 3 fall to default and return null.
			Fragment fragment = null;
			Bundle arguments = new Bundle();
			switch (position) {
				case 0:
					fragment = new WebviewFragment();
					// Each web tab gets a relative path under EXTRA_URL.
					arguments.putString("EXTRA_URL", "/about?type=mobile ");
					break;
				case 1:
					fragment = new WebviewFragment();
					arguments.putString("EXTRA_URL", "/tos?type=mobile");
					break;
				case 2:
					fragment = new WebviewFragment();
					arguments.putString("EXTRA_URL", "/privacy?type=mobile");
					break;
				case 3:
					// The developer tab receives an empty arguments bundle.
					fragment = new DevOptionsFragment();
					break;
				default:
					break;
			}

			if (fragment != null) fragment.setArguments(arguments);

			return fragment;
		}

		@Override
		public int getCount() {
			return mPageCount;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Unknown positions get an empty title.
			String pageTitle = "";
			switch (position) {
				case 0:
					pageTitle = getString(R.string.title_about);
					break;
				case 1:
					pageTitle = getString(R.string.title_tos);
					break;
				case 2:
					pageTitle = getString(R.string.title_privacy);
					break;
				case 3:
					pageTitle = getString(R.string.title_dev);
					break;
				default:
					break;
			}

			return pageTitle;
		}
	}

}
