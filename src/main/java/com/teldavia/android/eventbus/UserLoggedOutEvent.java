package com.teldavia.android.eventbus;

/**
 * Event posted when the user has logged out.
 */
public class UserLoggedOutEvent {
}
