package com.teldavia.android.eventbus;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Event carrying the Google API client used for Google sign-in.
 */
public class GoogleSignInEvent {

    private GoogleApiClient googleApiClient;

    /**
     * The client is stored as given. Subscribers receive the same instance that was posted.
     */
    public GoogleSignInEvent(GoogleApiClient googleApiClient){
        this.googleApiClient = googleApiClient;
    }

    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }
}
