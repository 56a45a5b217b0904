/*
 * Adds nothing to BaseRequestException; the constructor forwards its detail message to the parent
 * unchanged.
 */
package com.teldavia.android.billing.exception;

import com.teldavia.android.api.rest.exception.BaseRequestException;

public class QueryInventoryFailedException extends BaseRequestException {
    public QueryInventoryFailedException(String detailMessage) {
        super(detailMessage);
    }
}
