/*
 * Holds the user's pro membership settings read by Gson: status and visibility flags, an expiry
 * string, an app key, the membership type, launch and display flags, and a nested content block.
 * Gson builds it through the no-arg constructor, and the full constructor lets code assemble one
 * directly. After construction, only pro and proConfigContent can change, through their setters.
 */
package com.teldavia.android.model.pro;

import com.google.gson.annotations.SerializedName;

public class ProConfig {
    @SerializedName("pro")
    private boolean pro;
    @SerializedName("pro_visible")
    private boolean proVisible;
    /**
     * Kept as the raw string from JSON; no date parsing happens here.
     */
    @SerializedName("pro_expires_dt")
    private String proExpiresDt;
    @SerializedName("pro_extendable")
    private boolean proExtendable;
    /**
     * Defaults to an empty string, so getAppKey() returns non-null when the JSON omits app_key; an
     * explicit JSON null or a null constructor argument still stores null.
     */
    @SerializedName("app_key")
    private String appKey = "";
    @SerializedName("membership_type")
    private String membershipType;
    @SerializedName("submit_receipt_on_launch")
    private boolean submitReceiptOnLaunch;
    @SerializedName("has_watched_players")
    private boolean hasWatchedPlayers;
    @SerializedName("hide_my_membership")
    private boolean hideMyMemebership;
    @SerializedName("content")
    private ProConfigContent proConfigContent;

    /**
     * Declaring this constructor gives the class a no-arg constructor next to the full one, so
     * Gson can create instances through it and the appKey initializer runs.
     */
    public ProConfig() {

    }

    /**
     * Copies every argument exactly as given, with no checks; passing a null appKey replaces the
     * empty-string default.
     */
    public ProConfig(boolean pro, boolean proVisible, String proExpiresDt, boolean proExtendable, String appKey, String membershipType, boolean submitReceiptOnLaunch, boolean hasWatchedPlayers, boolean hideMyMemebership, ProConfigContent proConfigContent) {
        this.pro = pro;
        this.proVisible = proVisible;
        this.proExpiresDt = proExpiresDt;
        this.proExtendable = proExtendable;
        this.appKey = appKey;
        this.membershipType = membershipType;
        this.submitReceiptOnLaunch = submitReceiptOnLaunch;
        this.hasWatchedPlayers = hasWatchedPlayers;
        this.hideMyMemebership = hideMyMemebership;
        this.proConfigContent = proConfigContent;
    }

    public boolean isPro() {
        return pro;
    }

    public void setPro(boolean pro) {
        this.pro = pro;
    }

    public boolean isProVisible() {
        return proVisible;
    }

    public String getProExpiresDt() {
        return proExpiresDt;
    }

    public boolean isProExtendable() {
        return proExtendable;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getMembershipType() {
        return membershipType;
    }

    public boolean isSubmitReceiptOnLaunch() {
        return submitReceiptOnLaunch;
    }

    public boolean isHasWatchedPlayers() {
        return hasWatchedPlayers;
    }

    public boolean isHideMyMemebership() {
        return hideMyMemebership;
    }

    public ProConfigContent getProConfigContent() {
        return proConfigContent;
    }

    public void setProConfigContent(ProConfigContent proConfigContent) {
        this.proConfigContent = proConfigContent;
    }
}
