/*
 * Server failure whose NetworkErrorEvent is set through setServerResponse from the body, message,
 * URL and request parameters; getServerResponse returns null if none was set.
 */
package com.teldavia.android.api.rest.exception;

import com.teldavia.android.eventbus.NetworkErrorEvent;

public class ServerErrorException extends BaseRequestException{

    private NetworkErrorEvent networkErrorEvent;

    public ServerErrorException() {
        super("Server error");
    }

    public ServerErrorException(String msg) {
        super(msg);
    }

    public void setServerResponse(NetworkErrorEvent errorEvent) {
        this.networkErrorEvent = errorEvent;
    }

    public NetworkErrorEvent getServerResponse() {
        return networkErrorEvent;
    }
}
