package com.teldavia.android.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the store's "purchases updated" broadcast (registered by its user for
 * com.android.vending.billing.PURCHASES_UPDATED) and tells the listener, which queries the
 * inventory again.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

    /**
     * Told when the purchases of the store account changed outside the app.
     */
    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    private final IabBroadcastListener mListener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mListener != null) {
            mListener.receivedBroadcast();
        }
    }
}
