/*
 * Holds the LoginResult given to the constructor and returns it from getRegisteredUserData, with
 * no copy or null check.
 */
package com.teldavia.android.eventbus;

import com.teldavia.android.model.user.LoginResult;

public class UserRegisteredEvent {

    private LoginResult mRegisteredUserData;

    public UserRegisteredEvent(LoginResult registeredUserData){
        mRegisteredUserData = registeredUserData;
    }

    public LoginResult getRegisteredUserData() {
        return mRegisteredUserData;
    }

}
