package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit (Twitter log-in): told how a Twitter request ended.
 */
public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
