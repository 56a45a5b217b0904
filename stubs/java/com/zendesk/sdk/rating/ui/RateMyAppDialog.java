package com.zendesk.sdk.rating.ui;

/**
 * Stand-in for the Zendesk support SDK (support tickets): the rate-my-app dialog, as far as the
 * feedback configuration wrapper (i) names its builder.
 */
public class RateMyAppDialog {

    public static class Builder {
    }
}
