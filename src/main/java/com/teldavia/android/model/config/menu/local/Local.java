package com.teldavia.android.model.config.menu.local;

import com.google.gson.annotations.SerializedName;

/**
 * Per-sport menu entries. Gson runs this constructor before reading the JSON, so a sport missing
 * from the config keeps the default item, with lines and experts shown.
 */
public class Local {
    @SerializedName("nfl")
    private MenuSportItem nfl;

    @SerializedName("nba")
    private MenuSportItem nba;

    @SerializedName("mlb")
    private MenuSportItem mlb;

    @SerializedName("nhl")
    private MenuSportItem nhl;

    public Local() {
        nfl = new MenuSportItem(true, true);
        nba = new MenuSportItem(true, true);
        mlb = new MenuSportItem(true, true);
        nhl = new MenuSportItem(true, true);
    }

    public MenuSportItem getNfl() {
        return nfl;
    }

    public MenuSportItem getNba() {
        return nba;
    }

    public MenuSportItem getMlb() {
        return mlb;
    }

    public MenuSportItem getNhl() {
        return nhl;
    }
}
