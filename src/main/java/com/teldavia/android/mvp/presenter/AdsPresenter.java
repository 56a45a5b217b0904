/*
 * Presenter bound to an ads view that holds ad items in a map keyed by integer and a list of
 * integer indexes, and has no methods of its own.
 */
package com.teldavia.android.mvp.presenter;

import com.arellomobile.mvp.InjectViewState;
import com.teldavia.android.mvp.view.AdsView;
import com.teldavia.android.utils.ads.PLAdsItem;

import java.util.ArrayList;
import java.util.HashMap;

@InjectViewState
public class AdsPresenter extends BasePresenter<AdsView> {

    private static String TAG = AdsPresenter.class.getSimpleName();

    private HashMap<Integer, PLAdsItem> mInternalAdsItems;
    private ArrayList<Integer> mAdsIndexes;

}
