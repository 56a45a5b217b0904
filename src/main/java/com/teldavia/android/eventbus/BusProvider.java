package com.teldavia.android.eventbus;

import com.google.common.eventbus.EventBus;

/**
 * Holds the one event bus of the app. Guava's EventBus calls the @Subscribe methods on the thread
 * that posts; the service posts its results from the main thread.
 */
public final class BusProvider {
    private static final EventBus BUS = new EventBus();

    private BusProvider() {
    }

    public static EventBus getInstance() {
        return BUS;
    }
}
