/*
 * Holds the Pro membership texts, filled by Gson through the empty constructor, by the full
 * constructor, or by initWithDefaults. Gson leaves keys missing from the config null, not
 * defaulted. The defaults apply only when initWithDefaults runs, and it overwrites every field,
 * parsed values included. Apart from it, the fields are only read through getters.
 */
package com.teldavia.android.model.pro;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Texts and screenshots of the Pro membership, from "pro_config.content". The subscribe labels may
 * hold "*Subscribe*" (shown highlighted) and "%price%" (replaced by the store price).
 */
public class ProConfigContent {
    /**
     * Fallbacks used only by initWithDefaults; the subscribe ones keep the *Subscribe* and %price%
     * markers, so the same formatting runs on them as on config texts.
     */
    private static final String DEFAULT_MESSAGE_PRO_CTA = "Become a Pro member to get more out of the app.";
    private static final String DEFAULT_MESSAGE_PRO_REQUIRED = "You need to be a Pro member to use this functionality.";
    private static final String DEFAULT_MESSAGE_PRO_EXPIRED = "Your Pro membership has expired.";
    private static final String DEFAULT_SUBSCRIBE_LABEL = "*Subscribe*";
    /**
     * With a store price of $4.99 this becomes "*Subscribe* for $4.99 per month", and the starred
     * word is then shown highlighted.
     */
    private static final String DEFAULT_SUBSCRIBE_MONTHLY_LABEL = "*Subscribe* for %price% per month";
    private static final String DEFAULT_SUBSCRIBE_YEARLY_LABEL = "*Subscribe* for %price% per year";
    private static final String DEFAULT_RESTORE_LABEL = "Restore purchases";

    @SerializedName("message_pro_cta")
    private String messageProCta;

    @SerializedName("message_pro_required")
    private String messageProRequired;

    @SerializedName("message_pro_expired")
    private String messageProExpired;

    /**
     * No built-in default exists for this or for the share and notification texts;
     * initWithDefaults sets them empty.
     */
    @SerializedName("message_pro_share_default")
    private String messageProShareDefault;

    @SerializedName("message_notifications_view")
    private String messageNotificationsView;

    @SerializedName("share_label")
    private String shareLabel;

    @SerializedName("share_url")
    private String shareUrl;

    @SerializedName("share_text")
    private String shareText;

    @SerializedName("subscribe_label")
    private String subscribeLabel;

    @SerializedName("subscribe_monthly_label")
    private String subscribeMonthlyLabel;

    /**
     * The JSON key is subscribe_year_label, though the field and getter say Yearly.
     */
    @SerializedName("subscribe_year_label")
    private String subscribeYearlyLabel;

    @SerializedName("restore_label")
    private String restoreLabel;

    @SerializedName("screenshots")
    private ArrayList<ProConfigScreenshot> screenshots;

    /**
     * Used by Gson; nothing is set here, so every field starts null.
     */
    public ProConfigContent() {
    }

    /**
     * Stores each argument as given, with no fallback to the defaults; the screenshot list is
     * kept, not copied.
     */
    public ProConfigContent(String messageProCta, String messageProRequired, String messageProExpired,
                            String messageProShareDefault, String messageNotificationsView,
                            String shareLabel, String shareUrl, String shareText,
                            String subscribeLabel, String subscribeMonthlyLabel, String subscribeYearlyLabel,
                            String restoreLabel, ArrayList<ProConfigScreenshot> screenshots) {
        this.messageProCta = messageProCta;
        this.messageProRequired = messageProRequired;
        this.messageProExpired = messageProExpired;
        this.messageProShareDefault = messageProShareDefault;
        this.messageNotificationsView = messageNotificationsView;
        this.shareLabel = shareLabel;
        this.shareUrl = shareUrl;
        this.shareText = shareText;
        this.subscribeLabel = subscribeLabel;
        this.subscribeMonthlyLabel = subscribeMonthlyLabel;
        this.subscribeYearlyLabel = subscribeYearlyLabel;
        this.restoreLabel = restoreLabel;
        this.screenshots = screenshots;
    }

    /**
     * Built-in texts for use before any config has been received. The membership screen formats
     * the subscribe labels and the call to action, so these are never null; the share texts are
     * empty and there are no screenshots.
     */
    public void initWithDefaults() {
        messageProCta = DEFAULT_MESSAGE_PRO_CTA;
        messageProRequired = DEFAULT_MESSAGE_PRO_REQUIRED;
        messageProExpired = DEFAULT_MESSAGE_PRO_EXPIRED;
        // Empty strings, not null, so callers can use these texts without a null check.
        messageProShareDefault = "";
        messageNotificationsView = "";
        shareLabel = "";
        shareUrl = "";
        shareText = "";
        subscribeLabel = DEFAULT_SUBSCRIBE_LABEL;
        subscribeMonthlyLabel = DEFAULT_SUBSCRIBE_MONTHLY_LABEL;
        subscribeYearlyLabel = DEFAULT_SUBSCRIBE_YEARLY_LABEL;
        restoreLabel = DEFAULT_RESTORE_LABEL;
        // Null rather than an empty list, matching the no-screenshots case of getScreenshots.
        screenshots = null;
    }

    /**
     * After the empty constructor alone, this and the other text getters return null.
     */
    public String getMessageProCta() {
        return messageProCta;
    }

    public String getMessageProRequired() {
        return messageProRequired;
    }

    public String getMessageProExpired() {
        return messageProExpired;
    }

    public String getMessageProShareDefault() {
        return messageProShareDefault;
    }

    public String getMessageNotificationsView() {
        return messageNotificationsView;
    }

    public String getShareLabel() {
        return shareLabel;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getShareText() {
        return shareText;
    }

    public String getSubscribeLabel() {
        return subscribeLabel;
    }

    public String getSubscribeMonthlyLabel() {
        return subscribeMonthlyLabel;
    }

    public String getSubscribeYearlyLabel() {
        return subscribeYearlyLabel;
    }

    public String getRestoreLabel() {
        return restoreLabel;
    }

    /**
     * Null when the config has no screenshots; otherwise the list should hold at least three.
     */
    public ArrayList<ProConfigScreenshot> getScreenshots() {
        // The list is returned by reference; a caller that changes it changes this config.
        return screenshots;
    }
}
