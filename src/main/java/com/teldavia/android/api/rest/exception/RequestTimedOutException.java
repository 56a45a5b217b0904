/*
 * Timeout failure carrying an optional NetworkErrorEvent; the no-argument form uses a fixed
 * message, while buildRequestTimeoutException passes the request URL as the message and then sets
 * the event.
 */
package com.teldavia.android.api.rest.exception;

import com.teldavia.android.eventbus.NetworkErrorEvent;

public class RequestTimedOutException extends BaseRequestException {

    private NetworkErrorEvent networkErrorEvent;

    public RequestTimedOutException() {
        super("Request timed out");
    }

    public RequestTimedOutException(String msg) {
        super(msg);
    }

    public void setNetworkErrorEvent(NetworkErrorEvent networkErrorEvent) {
        this.networkErrorEvent = networkErrorEvent;
    }

    public NetworkErrorEvent getNetworkErrorEvent() {
        return networkErrorEvent;
    }
}
