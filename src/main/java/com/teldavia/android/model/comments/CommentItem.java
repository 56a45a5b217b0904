package com.teldavia.android.model.comments;

import com.flurry.android.ads.FlurryAdNative;
import com.google.gson.annotations.SerializedName;
import com.teldavia.android.utils.Utils;
import com.teldavia.android.utils.ads.PLAdsItem;

import java.util.ArrayList;
import java.util.Date;

/**
 * Gson model for one comment row. The same type also stands for section headers, separators, news
 * items and ad slots through the client-side flags below.
 */
public class CommentItem implements Comparable<CommentItem> {
    @SerializedName("cid")
    public String id;

    @SerializedName("imgtag")
    public String imgTag;

    @SerializedName("comment")
    public String comment;

    @SerializedName("user_name")
    public String username;

    @SerializedName("newsitem_id")
    public String newsItemId;

    @SerializedName("namesource")
    public String nameSource;

    @SerializedName("is_pro")
    public boolean isPro;

    @SerializedName("member_id")
    public String memberId;

    @SerializedName("is_self")
    public boolean isSelf;

    @SerializedName("flagged_by_self")
    public boolean flaggedBySelf;

    @SerializedName("user_avatar")
    public String userAvatar;

    @SerializedName("post_dt")
    public String postDate;

    @SerializedName("newsitem_title")
    public String newsItemTitle;

    @SerializedName("newsitem_created")
    public String newsItemCreated;

    @SerializedName("newsitem_created_dt")
    public String newsItemCreatedDate;

    // Prediction information
    @SerializedName("prediction")
    public CommentPrediction commentPrediction;

    @SerializedName("entities")
    private ArrayList<CommentEntity> commentEntities;

    // Some other fields that are not contained in server response
    public boolean added;

    // Check if it's section header
    public boolean isSectionHeader;

    // It's used as ending separator
    public boolean isSeparator = false;

    // Fields that are used during client side processing the list
    // Check if it's news item
    public boolean isNewsItem = false;

    // Check if the news has general comment
    private boolean isGeneralComment;

    // Check if has internal ads that has been loaded to be show in the list
    private boolean isInternalAds = false;

    // Field to store flurry ad error code if single ad loading is failed
    public transient int adErrorCode = -1;

    // Chek if it needs to show flurry ads
    public boolean showFlurryAds = false;

    // Internal Ads Item
    private PLAdsItem plAdsItem = null;

    public CommentItem() {
    }

    /**
     * Copies only the server text fields and references. isPro, isSelf, flaggedBySelf and all ad
     * state keep their defaults. The prediction and entities list are shared, not cloned.
     */
    public CommentItem(CommentItem commentItem) {
        this.id = commentItem.id;
        this.imgTag = commentItem.imgTag;
        this.comment = commentItem.comment;
        this.username = commentItem.username;
        this.newsItemId = commentItem.newsItemId;
        this.nameSource = commentItem.nameSource;
        this.memberId = commentItem.memberId;
        this.userAvatar = commentItem.userAvatar;
        this.postDate = commentItem.postDate;
        this.newsItemTitle = commentItem.newsItemTitle;
        this.newsItemCreated = commentItem.newsItemCreated;
        this.commentPrediction = commentItem.commentPrediction;
        this.commentEntities = commentItem.commentEntities;
    }

    /**
     * -1 stays until a failure code is set. The field is transient, so it is lost on any Gson
     * round trip.
     */
    public void setFlurryAdErrorCode(int errorCode) {
        adErrorCode = errorCode;
    }

    public int getFlurryAdErrorCode() {
        return adErrorCode;
    }

    public boolean isShowFlurryAds() {
        return showFlurryAds;
    }

    public void setShowFlurryAds(boolean showAds) {
        showFlurryAds = showAds;
    }

    public void setFlurryAdNative(FlurryAdNative ad) {
        adNative = ad;
    }

    public FlurryAdNative getFlurryAdNative() {
        return adNative;
    }

    /**
     * Transient, so Gson neither reads nor writes it.
     */
    public transient FlurryAdNative adNative;

    public boolean isGeneralComment() {
        return isGeneralComment;
    }

    public void setGeneralComment(boolean generalComment) {
        isGeneralComment = generalComment;
    }

    public void setSeparator(boolean separator) {
        isSeparator = separator;
    }

    public boolean isInternalAds() {
        return isInternalAds;
    }

    public PLAdsItem getPlAdsItem() {
        return plAdsItem;
    }

    public void setPlAdsItem(PLAdsItem plAdsItem) {
        this.plAdsItem = plAdsItem;
    }

    public void setInternalAds(boolean internalAds) {
        isInternalAds = internalAds;
    }


    public ArrayList<CommentEntity> getCommentEntities() {
        return commentEntities;
    }

    public void setCommentEntities(ArrayList<CommentEntity> commentEntities) {
        this.commentEntities = commentEntities;
    }

    @Override
    public boolean equals(Object object) {
        boolean result = false;
        if (object == this) {
            result = true;
        } else if (object instanceof CommentItem) {
            CommentItem commentItem = (CommentItem) object;
            // Identity is the numeric id, so "007" and "7" count as equal. A null, non-numeric
            // or out-of-range id on either side matches only the same instance.
            try {
                if (Integer.parseInt(commentItem.id) == Integer.parseInt(id)) {
                    result = true;
                }
            } catch (NumberFormatException e) {
                result = false;
            }
        }
        return result;
    }

    @Override
    public int compareTo(CommentItem another) {
        Date objOneCreationDate = Utils.stringToDate(postDate);
        Date objTwoCreationDate = Utils.stringToDate(another.postDate);
        return objTwoCreationDate.compareTo(objOneCreationDate);
    }
}
