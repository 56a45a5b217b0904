/*
 * Base screen for showing one web page in a WebView with a horizontal progress bar. onCreate finds
 * the views, turns on JavaScript and turns off caching, and appends the app name and version to
 * the user agent. A subclass calls setUrlToLoad and then initWebView. initWebView attaches the
 * clients, logs a content view with the URL and starts loading. The progress bar follows loading
 * progress and is hidden when the page finishes, at which point the WebView is made visible.
 */
package com.teldavia.android.ui.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.teldavia.android.R;
import com.teldavia.android.utils.Utils;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

import java.util.HashMap;
import java.util.Map;

public class BaseBrowserActivity extends BaseActionBarActivity {

	private final String	TAG	= BaseBrowserActivity.class.getSimpleName();

	private	String			mUrlToLoad;
	private	ProgressBar		mProgressBarHorizontal;
	private	Toolbar			mToolbar;
	private	WebView			mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		findViews();
		applyWebViewSettings();

		// Must run after findViews, since it reads mWebView's settings.
		setUserAgentWithVersion();
		Log.d(TAG, "User Agent: " + mWebView.getSettings().getUserAgentString());
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}

	protected void findViews() {

		mToolbar = (Toolbar) findViewById(R.id.custom_toolbar);
		mWebView = (WebView) findViewById(R.id.playerline_webview);
		mProgressBarHorizontal = (ProgressBar) findViewById(R.id.progress_bar);
	}

	protected void initActionBar(String title) {

		setToolbarTitle(title);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	protected void applyWebViewSettings() {

		WebSettings webSettings = mWebView.getSettings();
		// JavaScript may open windows without a user gesture.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		// Caching is off, so each load is fetched again instead of served from a stored copy.
		webSettings.setAppCacheEnabled(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
	}

	protected void initWebView() {

		mWebView.setWebViewClient(new CustomWebClient());

		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {

				// Progress is a value from 0 to 100 sent by the WebView.
				mProgressBarHorizontal.setProgress(progress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// Uses the page title as the action bar title, but only when an action bar exists.
				if(getSupportActionBar() != null) {
					getSupportActionBar().setTitle(title);
				}
			}
		});

		// mUrlToLoad must already be set through setUrlToLoad, since this method loads it.
		Log.d(TAG, "loading url " + mUrlToLoad + " | page title is: " + mToolbarTitle);
		PLTrackingHelper mTrackingHelper = new PLTrackingHelper(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("url", mUrlToLoad);
		mTrackingHelper.trackContentView("InternalBrowser", params);
		mWebView.loadUrl(mUrlToLoad);
		// The bar is shown and reset to 0 for the new load; CustomWebClient hides it again.
		mProgressBarHorizontal.setVisibility(View.VISIBLE);
		mProgressBarHorizontal.setProgress(0);
	}

	protected void setUrlToLoad(String urlToLoad) {
		mUrlToLoad = urlToLoad;
	}

	private void setUserAgentWithVersion() {

		// Appends " (<app name> <version>)" to the default user agent string, keeping the
		// WebView's own identifier in front.
		mWebView.getSettings().setUserAgentString(
				mWebView.getSettings().getUserAgentString() + " (" + getString(R.string.app_name)
						+ " " + Utils.getAppVersion(this) + ")");
	}

	/**
	 * Shows the web view and hides the progress bar once a page has loaded
	 */
	private class CustomWebClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {

			// Makes the WebView visible and hides the progress bar when a page finishes.
			mWebView.setVisibility(View.VISIBLE);
			mProgressBarHorizontal.setVisibility(View.GONE);
		}
	}
}
