/*
 * Request failure with a fixed user-facing message; its NetworkErrorEvent is attached after
 * construction through the setter and stays null until then.
 */
package com.teldavia.android.api.rest.exception;

import com.teldavia.android.eventbus.NetworkErrorEvent;

public class NoInternetConnectionException extends BaseRequestException {

    private NetworkErrorEvent networkErrorEvent;

    public NoInternetConnectionException() {
        super("No internet connection. Please, check your connection");
    }

    public void setNetworkErrorEvent(NetworkErrorEvent networkErrorEvent) {
        this.networkErrorEvent = networkErrorEvent;
    }

    public NetworkErrorEvent getNetworkErrorEvent() {
        return networkErrorEvent;
    }
}
