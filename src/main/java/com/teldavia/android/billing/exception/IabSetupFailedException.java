/*
 * Subclass of BaseRequestException that adds no state and passes its detail message to the parent.
 */
package com.teldavia.android.billing.exception;

import com.teldavia.android.api.rest.exception.BaseRequestException;

public class IabSetupFailedException extends BaseRequestException {
    public IabSetupFailedException(String detailMessage) {
        super(detailMessage);
    }
}
