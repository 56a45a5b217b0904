/*
 * Maps each of four sports to its own news list entry; callers choose the getter by sport, and the
 * pro restriction flag can also be set after parsing.
 */
package com.teldavia.android.model.config.newslist;

import com.google.gson.annotations.SerializedName;

/**
 * The "newslist" section: the followed-feed restriction and the per-sport sources and positions.
 * A sport missing from the config returns null.
 */
public class AppConfigNewsList {
    /**
     * Gson runs the empty constructor, so this is false when the key is absent.
     */
    @SerializedName("restrict_followed_newslist_to_pro")
    private boolean restrictFollowedNewslistToPro;

    /**
     * Keys are lowercase sport codes; Gson ignores config keys for any sport not listed here.
     */
    @SerializedName("nfl")
    private ConfigNewsListItem nfl;

    @SerializedName("nba")
    private ConfigNewsListItem nba;

    @SerializedName("mlb")
    private ConfigNewsListItem mlb;

    @SerializedName("nhl")
    private ConfigNewsListItem nhl;

    public AppConfigNewsList() {
    }

    public boolean isRestrictFollowedNewslistToPro() {
        return restrictFollowedNewslistToPro;
    }

    public void setRestrictFollowedNewslistToPro(boolean restrictFollowedNewslistToPro) {
        this.restrictFollowedNewslistToPro = restrictFollowedNewslistToPro;
    }

    public ConfigNewsListItem getNfl() {
        return nfl;
    }

    public ConfigNewsListItem getNba() {
        return nba;
    }

    public ConfigNewsListItem getMlb() {
        return mlb;
    }

    public ConfigNewsListItem getNhl() {
        return nhl;
    }
}
