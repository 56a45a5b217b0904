package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit (Twitter log-in): a signed-in Twitter user. The stand-in never signs
 * anyone in, so none is created here; a test builds one to hand in as the SDK would.
 */
public class TwitterSession {

    private final long mUserId;
    private final String mUserName;
    private final TwitterAuthToken mAuthToken;

    public TwitterSession(TwitterAuthToken authToken, long userId, String userName) {
        mUserId = userId;
        mUserName = userName;
        mAuthToken = authToken;
    }

    public TwitterAuthToken getAuthToken() {
        return mAuthToken;
    }

    public long getUserId() {
        return mUserId;
    }

    public String getUserName() {
        return mUserName;
    }
}
