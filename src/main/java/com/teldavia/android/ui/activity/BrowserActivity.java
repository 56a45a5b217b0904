/*
 * Shows a web page chosen by the launching intent inside a WebView, with a toolbar title and
 * loading message picked from an integer action code. onCreate sets up the action bar and WebView,
 * reads SELECTED_ACTION into the inherited currentWebViewAction field, installs the clients and
 * then calls loadWebViewItem. That method reads SELECTED_FEED_URL, opens a progress dialog and
 * starts the load, and the WebViewClient hides the dialog in onPageFinished. onStart and onStop
 * open and close a Flurry analytics session around the visible lifetime.
 */
package com.teldavia.android.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.flurry.android.FlurryAgent;
import com.teldavia.android.R;
import com.teldavia.android.utils.Utils;

public class BrowserActivity extends BaseActionBarActivity {

	/********* XML Views ***********/
	protected WebView webview;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
        toolbar = (Toolbar)findViewById(R.id.custom_toolbar);
        setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);

		webview = (WebView) findViewById(R.id.playerline_webview);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Script runs, but it cannot open new windows unless the user triggers them.
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);

		webview.setVisibility(View.VISIBLE);

		// Defaults to 0 when the extra is absent, and loadWebViewItem treats 0 the same as an
		// unknown code.
		currentWebViewAction = getIntent().getIntExtra("SELECTED_ACTION", 0);

		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// WebView reports 0–100 while Activity.setProgress expects 0–10000, so a progress
				// of 45 becomes 4500.
				setProgress(progress * 100);
			}
		});
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// These could be external links, etc so allow them to load
				webview.loadUrl(url);
				// Returning true means WebView does not handle the URL itself; the loadUrl call
				// above has already started it, so every link, external ones included, stays
				// inside this WebView.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Hide progress dialog here when done loading
				hideProgressDialog();
			}
		});
		webview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the event unconsumed, so the WebView still scrolls and
				// handles taps.
				return false;
			}
		});
		webview.clearView();
		loadWebViewItem();
		bringVersionBarToFront();

        setUserAgentWithVersion();
        Log.d(TAG, "User Agent: " + webview.getSettings().getUserAgentString());
	}

	private void loadWebViewItem() {
		String headerTitle = getString(R.string.loading_dialog_header);
		String msgTitle;
		String feedUrl = "";
		Bundle b = getIntent().getExtras();

		// Without extras, feedUrl keeps its initial empty value.
		if(b != null) {
			feedUrl = b.getString("SELECTED_FEED_URL");
		}

		final String appName = getString(R.string.app_name);

		// The action code only picks the dialog message and toolbar title; every case loads the
		// same feedUrl, and 0 or any unlisted code falls back to the app name.
		switch (currentWebViewAction) {
            case 0:
                msgTitle = getString(R.string.loading);
                setToolbarTitle(appName);
                break;

			case 8:
                msgTitle = getString(R.string.loading_player_bio_msg);
				setToolbarTitle(getString(R.string.player_wikipedia_header));
				break;

			case 9:
                msgTitle = getString(R.string.loading_player_video_msg);
				setToolbarTitle(getString(R.string.player_video_header));
				break;

			case 10:
                msgTitle = getString(R.string.loading_player_articles_msg);
				setToolbarTitle(getString(R.string.player_articles_header));
				break;

			case 11:
                msgTitle = getString(R.string.loading_player_tweets_msg);
				setToolbarTitle(getString(R.string.player_tweets_header));
				break;

			case 12:
                msgTitle = getString(R.string.loading_player_blogs_msg);
				setToolbarTitle(getString(R.string.player_blogs_header));
				break;

            case 19:
                msgTitle = getString(R.string.loading_weekly_stats);
                setToolbarTitle(getString(R.string.weekly_stats));
                // Only code 19 lays the page out at its wide viewport zoomed out to fit the
                // screen; these settings stay on this WebView afterwards.
                webview.getSettings().setUseWideViewPort(true);
                webview.getSettings().setLoadWithOverviewMode(true);
                break;

			default:
                msgTitle = getString(R.string.loading);
				setToolbarTitle(appName);
				break;
		}

		// The dialog opened here is closed by onPageFinished in the WebViewClient.
		showProgressDialog(headerTitle, msgTitle);
		webview.loadUrl(feedUrl);
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
        // Stops any in-flight load while the activity is no longer visible.
        if(webview != null) {
            webview.stopLoading();
        }

		super.onStop();
		currentWebViewAction = 0;
		FlurryAgent.onEndSession(this);
	}


	@Override
	public void onBackPressed() {
		// Closes an open inherited alert dialog before the activity handles back.
		if(mAlertDialog != null && mAlertDialog.isShowing())
			mAlertDialog.dismiss();

		super.onBackPressed();
	}
	
	private void setUserAgentWithVersion(){
		// Appends " (<app name> <version>)" to the WebView's default user agent, so requests carry
		// the app name and version.
		webview.getSettings().setUserAgentString(webview.getSettings()
				.getUserAgentString() + " (" + getString(R.string.app_name) + " " + Utils.getAppVersion(this) + ")");
	}
}
