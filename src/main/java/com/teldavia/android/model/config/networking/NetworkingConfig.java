/*
 * Request timeouts in seconds and a retry policy. Gson fills them over the defaults set by the
 * no-arg constructor, and the setters can change them afterwards without checking the values.
 */
package com.teldavia.android.model.config.networking;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Timeouts (seconds) and retry policy of the API requests.
 */
public class NetworkingConfig {
    /**
     * Both timeouts share the same 30 s default, so at startup nothing yet tells them apart.
     */
    private static final int DEFAULT_TIMEOUT_AFTER_S = 30;
    private static final int DEFAULT_LONG_TIMEOUT_AFTER_S = 30;
    private static final int DEFAULT_RETRY_COUNTS = 1;

    @SerializedName("timeout_after_s")
    private int timeoutAfterSeconds;

    @SerializedName("long_timeout_after_s")
    private int longTimeoutAfterSeconds;

    @SerializedName("retry_counts")
    private int retryCounts;

    /**
     * The getter and setter pass this list by reference, so a caller's changes show here.
     */
    @SerializedName("retry_delays_seconds")
    private ArrayList<Integer> retryDelaysSeconds;

    /**
     * Defaults: 30 s timeouts, one retry, no retry delays. Gson also starts from these, so a key
     * missing from the config keeps its default.
     */
    public NetworkingConfig() {
        // Arguments go long timeout first, then the normal one, matching the four-argument
        // constructor below, not the field order.
        this(DEFAULT_LONG_TIMEOUT_AFTER_S, DEFAULT_TIMEOUT_AFTER_S, DEFAULT_RETRY_COUNTS, new ArrayList<Integer>());
    }

    /**
     * Values are stored as given, so zero or negative counts and a null delay list pass through.
     */
    public NetworkingConfig(int longTimeoutAfterSeconds, int timeoutAfterSeconds, int retryCounts,
                            ArrayList<Integer> retryDelaysSeconds) {
        this.longTimeoutAfterSeconds = longTimeoutAfterSeconds;
        this.timeoutAfterSeconds = timeoutAfterSeconds;
        this.retryCounts = retryCounts;
        this.retryDelaysSeconds = retryDelaysSeconds;
    }

    public int getTimeoutAfterSeconds() {
        return timeoutAfterSeconds;
    }

    public void setTimeoutAfterSeconds(int timeoutAfterSeconds) {
        this.timeoutAfterSeconds = timeoutAfterSeconds;
    }

    public int getLongTimeoutAfterSeconds() {
        return longTimeoutAfterSeconds;
    }

    public void setLongTimeoutAfterSeconds(int longTimeoutAfterSeconds) {
        this.longTimeoutAfterSeconds = longTimeoutAfterSeconds;
    }

    public int getRetryCounts() {
        return retryCounts;
    }

    public void setRetryCounts(int retryCounts) {
        this.retryCounts = retryCounts;
    }

    public ArrayList<Integer> getRetryDelaysSeconds() {
        return retryDelaysSeconds;
    }

    public void setRetryDelaysSeconds(ArrayList<Integer> retryDelaysSeconds) {
        this.retryDelaysSeconds = retryDelaysSeconds;
    }
}
