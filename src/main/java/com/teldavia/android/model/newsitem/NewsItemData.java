/*
 * Carries one news item parsed by Gson: player fields, title, times, body text, source links,
 * ready-made share texts for email, Twitter and SMS, ads, statistics and a page of comments. After
 * the JSON fields it holds client-side state: ad-loading flags, a loaded ad item, a map of inline
 * ad items, a read flag and a details URL. Nearly every field has a plain getter and setter, so
 * callers can build or patch an item by hand as well as parse one.
 */
package com.teldavia.android.model.newsitem;

import com.google.gson.annotations.SerializedName;
import com.teldavia.android.model.CommentsPagination;
import com.teldavia.android.model.NewsItemStatistics;
import com.teldavia.android.model.comments.Ads;
import com.teldavia.android.model.comments.CommentItem;
import com.teldavia.android.utils.ads.PLAdsItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Java serialization writes every non-transient field, including the Ads, statistics, pagination,
 * comment and ad-item objects, so serializing an instance succeeds only if those objects are
 * serializable too.
 */
public class NewsItemData implements Serializable {
    @SerializedName("pid")
    private String playerId;
    @SerializedName("newsitem_id")
    private String newsItemId;
    @SerializedName("pname")
    private String playerName;
    @SerializedName("position")
    private String playerPosition;
    @SerializedName("title")
    private String newsItemTitle;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("image_url_rel")
    private String imageUrlRel;
    /**
     * Both time fields stay as the raw JSON strings; no parsing or time-zone conversion happens in
     * this class.
     */
    @SerializedName("time")
    private String time;
    @SerializedName("time_pst")
    private String timePst;
    /**
     * The favourite flag is stored as the raw JSON string; isFavorite() and the boolean setter
     * convert to and from it.
     */
    @SerializedName("is_favorite")
    private String isFavorite;
    @SerializedName("notifications")
    private boolean notifications;
    @SerializedName("details")
    private String details;
    @SerializedName("analysis")
    private String analysis;
    @SerializedName("source")
    private String source;
    @SerializedName("source_name")
    private String sourceName;
    @SerializedName("source_url")
    private String sourceUrl;
    @SerializedName("hash_url")
    private String hashUrl;
    @SerializedName("web_email_subject")
    private String webEmailSubject;
    @SerializedName("web_email_text")
    private String webEmailText;
    @SerializedName("web_twitter_text")
    private String webTwitterText;
    @SerializedName("web_twitter_url")
    private String webTwitterUrl;
    @SerializedName("sms_subject")
    private String smsSubject;
    @SerializedName("sms_text")
    private String smsText;
    @SerializedName("share_text")
    private String shareText;
    @SerializedName("ads")
    private Ads ads;
    @SerializedName("statistics")
    private NewsItemStatistics statistics;
    @SerializedName("comments_pagination")
    private CommentsPagination commentsPagination;
    @SerializedName("comments")
    private ArrayList<CommentItem> comments;

    public String getPlayerId() {
        return playerId;
    }

    public String getNewsItemId() {
        return newsItemId;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getPlayerPosition() {
        return playerPosition;
    }

    public String getNewsItemTitle() {
        return newsItemTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageUrlRel() {
        return imageUrlRel;
    }

    public String getTime() {
        return time;
    }

    public String getTimePst() {
        return timePst;
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case, so null, "1" or "yes"
     * all read as false.
     */
    public boolean isFavorite() {
        return Boolean.parseBoolean(isFavorite);
    }

    /**
     * Writes "true" or "false", so a later isFavorite() returns exactly the value passed here.
     */
    public void setIsFavorite(boolean favorite) {
        isFavorite = String.valueOf(favorite);
    }

    public boolean isNotifications() {
        return notifications;
    }

    public String getDetails() {
        return details;
    }

    public String getAnalysis() {
        return analysis;
    }

    public String getSource() {
        return source;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getHashUrl() {
        return hashUrl;
    }

    public String getWebEmailSubject() {
        return webEmailSubject;
    }

    public String getWebEmailText() {
        return webEmailText;
    }

    public String getWebTwitterText() {
        return webTwitterText;
    }

    public String getWebTwitterUrl() {
        return webTwitterUrl;
    }

    public String getSmsSubject() {
        return smsSubject;
    }

    public String getSmsText() {
        return smsText;
    }

    public String getShareText() {
        return shareText;
    }

    public Ads getAds() {
        return ads;
    }

    public NewsItemStatistics getStatistics() {
        return statistics;
    }

    public CommentsPagination getCommentsPagination() {
        return commentsPagination;
    }

    /**
     * Returns the parsed list itself, not a copy; it is null when the JSON had no comments key.
     */
    public ArrayList<CommentItem> getComments() {
        return comments;
    }

    private boolean isNeedLoadAds;
    private boolean showAdAboveCommentField = false;
    private PLAdsItem mPlAdsItem;
    /**
     * Starts as an empty map, so getInternalAdItems() returns a non-null map unless
     * setInternalAdItems(null) is called; this class does not interpret the Integer keys.
     */
    private HashMap<Integer, PLAdsItem> internalAdItems = new HashMap<>();

    /**
     * This and setmPlAdsItem both write mPlAdsItem, so a call to either replaces whatever the
     * other stored.
     */
    public void setPlAdsItem(PLAdsItem plAdsItem) {
        mPlAdsItem = plAdsItem;
    }

    public PLAdsItem getPlAdsItem() {
        return mPlAdsItem;
    }

    public boolean isNeedLoadAds() {
        return isNeedLoadAds;
    }

    public void setNeedLoadAds(boolean needLoadAds) {
        isNeedLoadAds = needLoadAds;
    }

    public boolean isShowAdAboveCommentField() {
        return showAdAboveCommentField;
    }

    public void setShowAdAboveCommentField(boolean showAdAboveCommentField) {
        this.showAdAboveCommentField = showAdAboveCommentField;
    }

    /**
     * Public, so callers read and write it directly without accessors; it is false for every new
     * instance.
     */
    public boolean isRead = false;

    /**
     * Hands out the live map, so a put or remove by a caller changes this item's ad state.
     */
    public HashMap<Integer, PLAdsItem> getInternalAdItems() {
        return internalAdItems;
    }

    /**
     * Stores the caller's map by reference, so this item and the caller then share the same
     * entries.
     */
    public void setInternalAdItems(HashMap<Integer, PLAdsItem> internalAdItems) {
        this.internalAdItems = internalAdItems;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setNewsItemId(String newsItemId) {
        this.newsItemId = newsItemId;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public void setPlayerPosition(String playerPosition) {
        this.playerPosition = playerPosition;
    }

    public void setNewsItemTitle(String newsItemTitle) {
        this.newsItemTitle = newsItemTitle;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImageUrlRel(String imageUrlRel) {
        this.imageUrlRel = imageUrlRel;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTimePst(String timePst) {
        this.timePst = timePst;
    }

    /**
     * Stores the string unchanged, so a value such as "1" later reads back as false from
     * isFavorite().
     */
    public void setIsFavorite(String isFavorite) {
        this.isFavorite = isFavorite;
    }

    public void setNotifications(boolean notifications) {
        this.notifications = notifications;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setAnalysis(String analysis) {
        this.analysis = analysis;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setHashUrl(String hashUrl) {
        this.hashUrl = hashUrl;
    }

    public void setWebEmailSubject(String webEmailSubject) {
        this.webEmailSubject = webEmailSubject;
    }

    public void setWebEmailText(String webEmailText) {
        this.webEmailText = webEmailText;
    }

    public void setWebTwitterText(String webTwitterText) {
        this.webTwitterText = webTwitterText;
    }

    public void setWebTwitterUrl(String webTwitterUrl) {
        this.webTwitterUrl = webTwitterUrl;
    }

    public void setSmsSubject(String smsSubject) {
        this.smsSubject = smsSubject;
    }

    public void setSmsText(String smsText) {
        this.smsText = smsText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public void setAds(Ads ads) {
        this.ads = ads;
    }

    public void setStatistics(NewsItemStatistics statistics) {
        this.statistics = statistics;
    }

    public void setCommentsPagination(CommentsPagination commentsPagination) {
        this.commentsPagination = commentsPagination;
    }

    public void setComments(ArrayList<CommentItem> comments) {
        this.comments = comments;
    }

    public void setmPlAdsItem(PLAdsItem mPlAdsItem) {
        this.mPlAdsItem = mPlAdsItem;
    }

    //CUSTOM
    private String detailsUrl;

    /**
     * No JSON key maps here except a literal detailsUrl, so it is normally null until
     * setDetailsUrl is called.
     */
    public String getDetailsUrl() {
        return detailsUrl;
    }

    public void setDetailsUrl(String detailsUrl) {
        this.detailsUrl = detailsUrl;
    }
}
