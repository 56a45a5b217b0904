/*
 * Loads one server page into a WebView, with a progress bar that is hidden once the page finishes.
 * The page path comes from the "EXTRA_URL" argument and is turned into a full address by
 * PlayerlineApiUrl.buildApiUrl. The WebView is destroyed together with the fragment's view.
 */
package com.teldavia.android.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.teldavia.android.R;
import com.teldavia.android.api.PlayerlineApiUrl;

/**
 * Shows one server page (about, terms, privacy) whose path relative to the API host comes in the
 * "EXTRA_URL" argument.
 */
public class WebviewFragment extends Fragment {

    private WebView mWebView;
    private ProgressBar mProgressBar;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        mWebView = (WebView) rootView.findViewById(R.id.playerline_webview);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

        // JavaScript is switched on for the loaded pages.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // onPageFinished hides the progress bar after the first page and any later page finish
        // loading.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressBar.setVisibility(View.GONE);
            }
        });

        // If there are no arguments or no "EXTRA_URL", nothing is loaded and the progress bar
        // stays visible.
        String path = getArguments() != null ? getArguments().getString("EXTRA_URL") : null;
        if (path != null) {
            // Trimmed, since one of the paths passed in ends with a space.
            mWebView.loadUrl(PlayerlineApiUrl.buildApiUrl(getActivity(), path.trim()));
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed before super.onDestroyView, while this fragment's view still
        // holds it.
        mWebView.destroy();
        super.onDestroyView();
    }
}
