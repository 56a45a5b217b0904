package com.teldavia.android.model.config.menu;

import com.google.gson.annotations.SerializedName;
import com.teldavia.android.model.config.menu.global.Global;
import com.teldavia.android.model.config.menu.local.Local;

/**
 * The "menu" section: "global" holds the app-wide menu entries, "local" the per-sport ones.
 */
public class MenuConfig {
    @SerializedName("global")
    private Global global;

    @SerializedName("local")
    private Local local;

    public MenuConfig(Global global, Local local) {
        this.global = global;
        this.local = local;
    }

    public Global getGlobal() {
        return global;
    }

    public Local getLocal() {
        return local;
    }
}
