/*
 * Holds the views of one ad row so they are looked up once and reused. It has only public fields
 * and no logic, so the code using it must find and assign every view.
 */
package com.teldavia.android.ui.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * View holder of a native or internal ad row (list_flurry_ads_item / list_flurry_ads_comment_item).
 */
public class AdsItemHolder {
    public LinearLayout mRlAdsBanner;
    public LinearLayout mLlAdsMainData;
    public TextView mTvAdsHeadline;
    public TextView mTvAdsSummary;
    public TextView mTvAdsCallToAction;
    public TextView mTvAdsBranding;
    public TextView mTvFlurryError;
    public ImageView mIvMainLogo;
    public ImageView mIvBrandingLogo;
}
