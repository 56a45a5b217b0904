package com.teldavia.android.listener;

/**
 * Told once the push registration id has been sent to the server.
 */
public interface GcmRegisterIdSent {
    void onGcmRegisterIdSent();
}
