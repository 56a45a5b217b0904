package com.teldavia.android.billing;

/**
 * The Pro subscription plans offered on the membership screen.
 */
public enum SubscriptionType {
    MONTHLY,
    YEARLY
}
