package com.teldavia.android.eventbus;

/**
 * Event carrying an alert the server sent for a request: the request url, the title and the
 * message to show.
 */
public class ServerAlertEvent extends BaseServerEvent {
    private String mUrl;
    private String mTitle;
    private String mMessage;

    public ServerAlertEvent(String url, String title, String message) {
        this.mUrl = url;
        this.mTitle = title;
        this.mMessage = message;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getMessage() {
        return mMessage;
    }
}
