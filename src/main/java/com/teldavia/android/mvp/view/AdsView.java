package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.MvpView;

/**
 * Ads view. It has no commands of its own; the ads presenter only loads ads for its callers.
 */
public interface AdsView extends MvpView {
}
