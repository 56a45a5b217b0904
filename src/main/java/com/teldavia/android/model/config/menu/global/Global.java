package com.teldavia.android.model.config.menu.global;

import com.google.gson.annotations.SerializedName;
import com.teldavia.android.model.config.AppConfigDraftTool;

/**
 * App-wide menu entries. The draft tool stays null until the config sends "drafttool".
 */
public class Global {
    @SerializedName("drafttool")
    private AppConfigDraftTool draftTool;

    public Global() {
    }

    public AppConfigDraftTool getDraftTool() {
        return draftTool;
    }
}
