package com.teldavia.android.api.utils;

/**
 * Kinds of request failure reported to IPlayerLineView.onConnectionError.
 */
public enum NetworkErrorTypes {
    NO_ERROR,
    NO_INTERNET_CONNECTION,
    CONNECTION_TIMEOUT,
    SERVER_ERROR,
    TOKEN_NOTHING
}
