package com.teldavia.android.eventbus;

/**
 * Event carrying the result of a finished Zendesk task.
 */
public class ZendeskTaskFinishedEvent {
    private String mResult;

    public ZendeskTaskFinishedEvent(String result) {
        this.mResult = result;
    }

    public String getResult() {
        return mResult;
    }
}
