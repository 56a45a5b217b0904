package com.teldavia.android.utils.ads;

import com.teldavia.android.model.comments.CommentItem;

import java.util.ArrayList;

/**
 * This class can be used to calculate ads item position according to comments list
 */
public class AdsPositionCounter {
    private final String TAG = AdsPositionCounter.class.getSimpleName();

    private ArrayList<CommentItem> mCommentItems;
    private ArrayList<Integer> mAdsIndexes;
    private ArrayList<Integer> mItemTypes;

    private int mItemsToIgnoreCount = 0;

    public AdsPositionCounter(ArrayList<CommentItem> commentItems, ArrayList<Integer> adsIndexes, ArrayList<Integer>
            itemTypes) {
        mCommentItems = commentItems;
        mAdsIndexes = adsIndexes;
        mItemTypes = itemTypes;
    }

    /**
     * @adsIndex - Index of the ads which should be displayed between comments
     * eg: 1st,5th,10th items in between comments
     */
    public int getPositionForAdsIndex(int adsIndex) {
        //Counts plain comment items that have no ads attached
        int commentItemsCount = 0;
        //Holds the position to return
        int index = 0;
        // Returns 0 for an empty list or adsIndex 0. Otherwise it returns the slot after the
        // adsIndex-th free comment, or after the last item if there are fewer. For example, types
        // [0,0,1,0] with no ads and adsIndex 2 give 2; adsIndex 5 gives 4.
        if (!mCommentItems.isEmpty() && adsIndex != 0) {
            // Positions 1 to mItemsToIgnoreCount are skipped, but position 0 never is. mItemTypes
            // must be at least as long as mCommentItems.
            for (int i = 0; i < mCommentItems.size(); i++) {
                //Ignore already displayed items in calculation
                if (i > mItemsToIgnoreCount || i == 0) {
                    //If item is comment and did not loaded ads for that
                    if (mItemTypes.get(i) == 0
                            && mCommentItems.get(i).getFlurryAdNative() == null
                            && !mCommentItems.get(i).isInternalAds()
                            && mCommentItems.get(i).getFlurryAdErrorCode() == -1) {
                        commentItemsCount++;
                    }
                    if (commentItemsCount == adsIndex) {
                        index = i;
                        break;
                    } else {
                        if (i == mCommentItems.size() - 1) {
                            index = i;
                        }
                    }
                }
            }
            //Ads go right after the found item
            index = index + 1;
        }
        return index;
    }

    /**
     * This method should return position indexes for ads
     * */
    public ArrayList<Integer> getPositionsForAds() {
        ArrayList<Integer> adsPos = new ArrayList<>();
        // Each index is resolved independently against the same list, in mAdsIndexes order.
        for (int i : mAdsIndexes) {
            adsPos.add(getPositionForAdsIndex(i));
        }
        return adsPos;
    }

    public void setItemsToIgnore(int count) {
        mItemsToIgnoreCount = count;
    }
}
