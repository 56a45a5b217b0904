/*
 * Unlike the Google Analytics SDK, these builders have only these setters (no custom dimensions or
 * metrics) and share no HitBuilder base.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics (Play services analytics): builders of hits. build() returns the
 * values that were set, under the measurement protocol's parameter names.
 */
public class HitBuilders {

    static final String HIT_TYPE = "&t";
    static final String SCREEN_NAME = "&cd";
    static final String CATEGORY = "&ec";
    static final String ACTION = "&ea";
    static final String LABEL = "&el";
    static final String VALUE = "&ev";

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put(HIT_TYPE, "screenview");
            return hit;
        }
    }

    public static class EventBuilder {

        private final Map<String, String> mHit = new HashMap<>();

        public EventBuilder() {
            mHit.put(HIT_TYPE, "event");
        }

        public EventBuilder setCategory(String category) {
            mHit.put(CATEGORY, category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mHit.put(ACTION, action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            mHit.put(LABEL, label);
            return this;
        }

        public EventBuilder setValue(long value) {
            mHit.put(VALUE, Long.toString(value));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(mHit);
        }
    }
}
