package com.zendesk.sdk.model.network;

/**
 * Stand-in for the Zendesk support SDK (support tickets): who a request comes from.
 */
public interface Identity {
}
