/*
 * Pairs a NewsSource with a checked flag as a selectable entry whose checked state can be changed
 * in place.
 */
package com.teldavia.android.model;

import com.teldavia.android.model.config.newslist.NewsSource;

public class NewsSourceState {

    private NewsSource newsSource;
    private boolean checked;

    public NewsSourceState(NewsSource newsSource, boolean checked) {
        this.newsSource = newsSource;
        this.checked = checked;
    }

    /**
     * Compares only the wrapped NewsSource and ignores checked. So a checked and an unchecked
     * state for the same source are equal, and two states with null sources are equal too.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && o instanceof NewsSourceState) {
            NewsSourceState newsSourceState = (NewsSourceState) o;
            if (getNewsSource() == null) {
                if (newsSourceState.getNewsSource() == null) {
                    result = true;
                }
            } else {
                result = getNewsSource().equals(newsSourceState.getNewsSource());
            }
        }
        return result;
    }

    public NewsSource getNewsSource() {
        return newsSource;
    }

    public void setNewsSource(NewsSource newsSource) {
        this.newsSource = newsSource;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}
