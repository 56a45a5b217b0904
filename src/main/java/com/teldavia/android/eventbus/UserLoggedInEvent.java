/*
 * Carries a LoginResult from the constructor to getLoginResult, returning the same reference
 * without copying or checking it.
 */
package com.teldavia.android.eventbus;

import com.teldavia.android.model.user.LoginResult;

public class UserLoggedInEvent {
    private LoginResult mLoginResult;

    public UserLoggedInEvent(LoginResult loginResult) {
        this.mLoginResult = loginResult;
    }

    public LoginResult getLoginResult() {
        return mLoginResult;
    }
}
