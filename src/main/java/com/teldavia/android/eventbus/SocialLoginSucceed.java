package com.teldavia.android.eventbus;

import com.teldavia.android.model.user.LoginResult;

/**
 * Event carrying the login result after a login through a social network.
 */
public class SocialLoginSucceed {
    private LoginResult mLoginResult;

    public SocialLoginSucceed(LoginResult loginResult) {
        this.mLoginResult = loginResult;
    }

    public LoginResult getLoginResult() {
        return mLoginResult;
    }
}
