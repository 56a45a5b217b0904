/*
 * Carries a registration id string from the constructor to getRegistrationId, unchanged.
 */
package com.teldavia.android.eventbus;

public class GcmRegistered {

    private String mRegistrationId;

    public GcmRegistered(String registrationId){
        this.mRegistrationId = registrationId;
    }

    public String getRegistrationId() {
        return mRegistrationId;
    }
}
