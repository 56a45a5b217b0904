package com.teldavia.android.eventbus;

/**
 * Event posted once the user profile update request succeeded.
 */
public class UserProfileUpdatedEvent {
}
