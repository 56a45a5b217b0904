/*
 * News feed list entry that adds per-row ad state and an optional prediction to NewsItem. The ad
 * state is a Flurry native ad with its error code, an internal PLAdsItem, and flags for which kind
 * to show. All of it is plain state with getters and setters and starts at null, 0 or false.
 */
package com.teldavia.android.model;

import com.flurry.android.ads.FlurryAdNative;
import com.teldavia.android.model.prediction.NewsItemPrediction;
import com.teldavia.android.utils.ads.PLAdsItem;

public class NewsListItem extends NewsItem {

    private NewsItemPrediction prediction = null;
    private FlurryAdNative adNative = null;
    private int adErrorCode = 0;
    private boolean showFlurryAds = false;
    private boolean showInternalAds = false;

    private PLAdsItem plAdsItem = null;

    public NewsListItem(){
    }

    /**
     * Keeps its own plAdsItem, so the mPlAdsItem inherited from NewsItem is not touched for list
     * items.
     */
    @Override
    public PLAdsItem getPlAdsItem() {
        return plAdsItem;
    }

    @Override
    public void setPlAdsItem(PLAdsItem plAdsItem) {
        this.plAdsItem = plAdsItem;
    }

    public boolean isShowFlurryAds() {
        return showFlurryAds;
    }

    public boolean showInternalAds() {
        return showInternalAds;
    }

    public void setFlurryAdNative(FlurryAdNative adNative) {
        this.adNative = adNative;
    }

    public FlurryAdNative getFlurryAdNative() {
        return adNative;
    }

    public void setFlurryAdErrorCode(int errorCode) {
        this.adErrorCode = errorCode;
    }

    public int getFlurryAdErrorCode() {
        return adErrorCode;
    }

    public void setShowFlurryAds(boolean showFlurryAds) {
        this.showFlurryAds = showFlurryAds;
    }

    public void setShowInternalAds(boolean showInternalAds) {
        this.showInternalAds = showInternalAds;
    }

    ///// PREDICTIONS
    public void setPrediction(NewsItemPrediction prediction) {
        this.prediction = prediction;
    }

    public NewsItemPrediction getNewsItemPrediction() {
        return prediction;
    }


    /**
     * Equality rests only on the numeric Id. Two list items with Id 42 are equal even if their
     * title or ad state differ, and any object that is not a NewsListItem gives false.
     */
    @Override
    public boolean equals(Object o) {
        boolean retVal = false;

        if (o instanceof NewsListItem){
            NewsListItem ItemInList = (NewsListItem)o;
            if (ItemInList.Id == Id)
            {
                retVal = true;
            } else retVal = false;
        }
        return retVal;
    }
}
