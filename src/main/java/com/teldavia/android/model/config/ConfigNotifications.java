/*
 * Notification settings from the app config: the hours between prompts, the prompt's
 * call-to-action text, and whether to submit the push token at launch.
 */
package com.teldavia.android.model.config;

import com.google.gson.annotations.SerializedName;

public class ConfigNotifications {
    /**
     * Without a no-arg constructor Gson runs no constructor, so missing keys read as 0, null or
     * false.
     */
    @SerializedName("prompt_every_x_hours")
    private int promptEveryXHours;

    @SerializedName("prompt_cta")
    private String promptCta;

    @SerializedName("submit_push_token_on_launch")
    private boolean submitPushTokenOnLaunch;

    public ConfigNotifications(int promptEveryXHours, String promptCta, boolean submitPushTokenOnLaunch) {
        this.promptEveryXHours = promptEveryXHours;
        this.promptCta = promptCta;
        this.submitPushTokenOnLaunch = submitPushTokenOnLaunch;
    }

    public int getPromptEveryXHours() {
        return promptEveryXHours;
    }

    public String getPromptCta() {
        return promptCta;
    }

    public boolean isSubmitPushTokenOnLaunch() {
        return submitPushTokenOnLaunch;
    }
}
