package com.teldavia.android.api.rest.exception;

/**
 * Raised before an authenticated request is built when no app token is stored.
 */
public class TokenNothingException extends BaseRequestException {

    public TokenNothingException() {
        super("Token is nothing");
    }
}
