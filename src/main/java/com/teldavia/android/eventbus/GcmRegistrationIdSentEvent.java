package com.teldavia.android.eventbus;

/**
 * Event posted once the push registration id has been sent to the server.
 */
public class GcmRegistrationIdSentEvent {
}
