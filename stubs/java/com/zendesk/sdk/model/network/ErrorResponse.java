package com.zendesk.sdk.model.network;

/**
 * Stand-in for the Zendesk support SDK (support tickets): why a request failed.
 */
public class ErrorResponse {

    private final String mReason;

    public ErrorResponse(String reason) {
        mReason = reason;
    }

    public String getReason() {
        return mReason;
    }
}
