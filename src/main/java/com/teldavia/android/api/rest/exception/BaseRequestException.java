/*
 * Checked base for the request failures in this package; readResponse declares only this type, so
 * callers catch its subclasses through it.
 */
package com.teldavia.android.api.rest.exception;

public class BaseRequestException extends Exception {

    public BaseRequestException(String message) {
        super(message);
    }

    public BaseRequestException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public BaseRequestException(Throwable cause) {
        super(cause);
    }
}
