package com.teldavia.android.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Class that stores data for filtering News Feed data
 */
public class FilterData implements Serializable {

    private final String TAG = FilterData.class.getSimpleName();
    public static final String ALL_POSITIONS = "all_positions";

    /** True - if User wants to see items only for players that User follows, False - if for all players */
    private boolean onlyFollowPlayers;
    /** Selected player position, or {@link FilterData#ALL_POSITIONS} - if User wants to see items for all positions */
    private String selectedPlayerPosition;
    /** List of excluded News Sources */
    private ArrayList<String> excludedSources;

    public FilterData() {
    }

    /**
     * Copy constructor
     * @param filterData {@link FilterData} that is used for copy to this object
     */
    public FilterData(FilterData filterData) {
        // excludedSources is shared, not copied, so changing the list contents shows in both
        // objects.
        onlyFollowPlayers = filterData.isOnlyFollowPlayers();
        selectedPlayerPosition = filterData.getSelectedPlayerPosition();
        excludedSources = filterData.getExcludedSources();
    }

    /**
     * @param onlyFollowPlayers True - if User wants to see items only for players that User follows, False - if for all players
     * @param selectedPlayerPosition selected player position
     * @param excludedSourcesInStr {@link String} with comma separated sources to exclude
     */
    public FilterData(boolean onlyFollowPlayers, String selectedPlayerPosition, String excludedSourcesInStr) {
        this.onlyFollowPlayers = onlyFollowPlayers;
        this.selectedPlayerPosition = selectedPlayerPosition;
        // A null or blank string leaves excludedSources null, not an empty list.
        excludedSources = buildNewsSourcesListFromStr(excludedSourcesInStr);
    }

    public void setOnlyFollowPlayers(boolean onlyFollowPlayers) {
        this.onlyFollowPlayers = onlyFollowPlayers;
    }

    public void setSelectedPlayerPosition(String selectedPlayerPosition) {
        this.selectedPlayerPosition = selectedPlayerPosition;
    }

    public void setExcludedSources(ArrayList<String> excludedSources) {
        this.excludedSources = excludedSources;
    }

    public boolean isOnlyFollowPlayers() {
        return onlyFollowPlayers;
    }

    public String getSelectedPlayerPosition() {
        return selectedPlayerPosition;
    }

    public ArrayList<String> getExcludedSources() {
        return excludedSources;
    }

    /** Returns filter excluded news sources value in comma separated string format. Returns empty string if News Sources
     * were not selected by User, to be excluded from News Feed.
     */
    public String getCommaSeparatedExcludedSources() {
        // Blank entries are dropped but their commas stay: ["a", " ", "b"] gives "a,,b". A null or
        // empty list gives "".
        String newsSourcesInStr = "";
        if (excludedSources != null && !excludedSources.isEmpty()) {
            StringBuilder srcBuilder = new StringBuilder();
            for (int i = 0; i < excludedSources.size(); i++) {
                if (!excludedSources.get(i).trim().isEmpty()) {
                    srcBuilder.append(excludedSources.get(i));
                }
                if (i < (excludedSources.size() - 1)) {
                    srcBuilder.append(",");
                }
            }
            newsSourcesInStr = srcBuilder.toString();
        }
        return newsSourcesInStr;
    }

    private ArrayList<String> buildNewsSourcesListFromStr(String newsSourcesInStr) {
        if (newsSourcesInStr != null && !newsSourcesInStr.trim().isEmpty()) {
            // Entries are not trimmed; "a, b" yields "a" and " b". split drops trailing empty
            // pieces, so "a,b," yields two entries.
            String[] splittedNewsSources = newsSourcesInStr.split(",");
            if (splittedNewsSources != null) {
                return new ArrayList<>(Arrays.asList(splittedNewsSources));
            }
        }
        return null;
    }
}
