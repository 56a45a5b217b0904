/*
 * Carries the raw 422 response body both as the exception message and through getResponse.
 */
package com.teldavia.android.api.rest.exception;

public class UnprocessableEntityException extends BaseRequestException {

    private String response;

    public UnprocessableEntityException(String response) {
        super(response);
        this.response = response;
    }

    public String getResponse() {
        return response;
    }
}
