package com.teldavia.android.eventbus;

import org.apache.http.message.BasicNameValuePair;

import java.util.List;

/**
 * Event describing a failed request: the raw response, the text to show, the request url and the
 * post params sent with it. Any of them may be null.
 */
public class NetworkErrorEvent extends BaseServerEvent {
    private String mResponse;
    private String mErrorMessage;
    private String mUrl;
    private List<BasicNameValuePair> mParams;

    public NetworkErrorEvent(String response, String errorMessage, String url,
                             List<BasicNameValuePair> params) {
        this.mResponse = response;
        this.mErrorMessage = errorMessage;
        this.mUrl = url;
        this.mParams = params;
    }

    public String getResponse() {
        return mResponse;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public String getUrl() {
        return mUrl;
    }

    public List<BasicNameValuePair> getParams() {
        return mParams;
    }

    @Override
    public String toString() {
        return "NetworkErrorEvent{url=" + mUrl + ", params=" + mParams + ", errorMessage="
                + mErrorMessage + ", response=" + mResponse + "}";
    }
}
