package com.teldavia.android.mvp.utils;

/**
 * Failure categories handed to failedApiRequest together with the request type.
 */
public enum ErrorType {
    NO_INTERNET,//network is not available
    SERVER_ERROR,//request is failed with error
    CONNECTION_TIMEOUT,//server doesn't response in a given time
    SERVER_ALERT,//server responded with an alert
    UNKNOWN_ERROR//something wrong
}
