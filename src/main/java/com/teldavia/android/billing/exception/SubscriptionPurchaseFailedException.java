/*
 * A BaseRequestException subclass with no fields of its own; the given detail message goes
 * straight to super.
 */
package com.teldavia.android.billing.exception;

import com.teldavia.android.api.rest.exception.BaseRequestException;

public class SubscriptionPurchaseFailedException extends BaseRequestException {
    public SubscriptionPurchaseFailedException(String detailMessage) {
        super(detailMessage);
    }
}
