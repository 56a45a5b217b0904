/*
 * Message-only BaseRequestException subtype, told apart from the others only by its class.
 */
package com.teldavia.android.api.rest.exception;

public class BranchIOInitErrorException extends BaseRequestException {

    public BranchIOInitErrorException(String message) {
        super(message);
    }
}
