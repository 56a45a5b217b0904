package com.teldavia.android.eventbus;

/**
 * Event posted when a login has been completed on the client.
 */
public class FinalLoginEvent {
}
