/*
 * Maps request exceptions to UI reactions. Connectivity, timeout and token failures go straight to
 * the IPlayerLineView listener with a NetworkErrorTypes value, while general, unprocessable-entity
 * and server errors are posted on the event bus. handleException takes the first matching branch
 * in a fixed order, and an exception that matches none of them gets no reaction. Only timeout,
 * token and server errors are reported to Crashlytics.
 */
package com.teldavia.android.api.rest;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.teldavia.android.api.rest.exception.GeneralErrorException;
import com.teldavia.android.api.rest.exception.NoInternetConnectionException;
import com.teldavia.android.api.rest.exception.RequestTimedOutException;
import com.teldavia.android.api.rest.exception.ServerErrorException;
import com.teldavia.android.api.rest.exception.TokenNothingException;
import com.teldavia.android.api.rest.exception.UnprocessableEntityException;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.eventbus.BusProvider;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.ui.activity.IPlayerLineView;

import java.net.UnknownHostException;

/**
 * Purpose: Facilitates the handling of exceptions thrown by the PlayerlineRestClient component
 * While it is the job of the RestClient and the HttpHelper to handle the unsuccessful requests
 * and prepare data for the upper levels of the app to react accordingly, this class has the job to
 * NOT handle, but only 'gather' data from the RestClient and 'deliver' it to interested Listeners
 * throughout the app.
 */
public class RequestExceptionHandler {
    private final String TAG = RequestExceptionHandler.class.getSimpleName();

    /**
     * Set once in the constructor and called without a null check, so it must be non-null for the
     * network, timeout and token branches.
     */
    private IPlayerLineView listener;

    public RequestExceptionHandler(IPlayerLineView listener) {
        this.listener = listener;
    }

    public void handleException(final Exception ex) {
        // An UnknownHostException gets the same no-connection reaction as
        // NoInternetConnectionException.
        if (ex instanceof NoInternetConnectionException || ex instanceof UnknownHostException) {
            // an UnknownHostException carries no error event
            NetworkErrorEvent errorEvent = ex instanceof NoInternetConnectionException
                    ? ((NoInternetConnectionException) ex).getNetworkErrorEvent() : null;
            onNetworkDown(errorEvent);
        } else if (ex instanceof GeneralErrorException) {
            // Uses the exception's URL as the alert source and passes its title and message
            // unchanged into a ServerAlertEvent.
            onGeneralError(((GeneralErrorException) ex).getUrl(),
                    ((GeneralErrorException) ex).getTitle(), ex.getMessage());
        } else if (ex instanceof RequestTimedOutException) {
            Crashlytics.logException(ex);
            onRequestTimedOut(((RequestTimedOutException) ex).getNetworkErrorEvent());
        } else if (ex instanceof TokenNothingException) {
            Crashlytics.logException(ex);
            onTokenNothing();
        } else if (ex instanceof UnprocessableEntityException) {
            UnprocessableEntityException unprocessableEntityException = (UnprocessableEntityException) ex;
            // Reuses the general alert with an empty source and title, so the event carries only
            // the message.
            onGeneralError("", "", unprocessableEntityException.getMessage());
        } else if (ex instanceof ServerErrorException) {
            Crashlytics.logException(ex);
            ServerErrorException serverErrorException = (ServerErrorException) ex;
            onServerError(serverErrorException.getServerResponse());
        }
    }

    private void onNetworkDown(final NetworkErrorEvent errorEvent) {
        // String concatenation logs "null" when no event is present, as happens with an
        // UnknownHostException.
        Crashlytics.log(Log.DEBUG, TAG, "Network down: " + errorEvent);
        listener.onConnectionError(null, false, NetworkErrorTypes.NO_INTERNET_CONNECTION,
                "", errorEvent);
    }

    /**
     * Logs only when the event and its response both exist, but posts the event on the bus in
     * every case, so subscribers receive the server's NetworkErrorEvent itself rather than a
     * ServerAlertEvent.
     */
    private void onServerError(final NetworkErrorEvent errorEvent) {
        if (null != errorEvent && errorEvent.getResponse() != null) {
            Crashlytics.log(Log.DEBUG, TAG, "Server error: " + errorEvent.toString());
        }

        BusProvider.getInstance().post(errorEvent);
    }

    private void onGeneralError(final String source, final String title, final String message) {
        BusProvider.getInstance().post(new ServerAlertEvent(source, title, message));
    }

    private void onRequestTimedOut(final NetworkErrorEvent errorEvent) {
        Crashlytics.log(Log.DEBUG, TAG, "Request timed out: " + errorEvent.toString());
        listener.onConnectionError(null, false, NetworkErrorTypes.CONNECTION_TIMEOUT,
                "", errorEvent);
    }

    /**
     * A token failure comes with no error event, so null is passed.
     */
    private void onTokenNothing() {
        listener.onConnectionError(null, false, NetworkErrorTypes.TOKEN_NOTHING, "", null);
    }
}
