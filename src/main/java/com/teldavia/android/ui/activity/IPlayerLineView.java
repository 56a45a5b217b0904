package com.teldavia.android.ui.activity;

import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.eventbus.NetworkErrorEvent;

/**
 * Receives the failures of requests that reach the listener rather than the event bus: no
 * connection, time out and missing token.
 */
public interface IPlayerLineView {
    void onConnectionError(Object feedItems, boolean isMoreItems, NetworkErrorTypes errorType,
                           String errorMessage, NetworkErrorEvent errorEvent);
}
