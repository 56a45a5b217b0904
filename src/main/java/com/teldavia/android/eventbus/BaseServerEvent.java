package com.teldavia.android.eventbus;

/**
 * Common supertype of the server failure events (NetworkErrorEvent and ServerAlertEvent), so a view
 * can keep the last failure in one field.
 */
public class BaseServerEvent {
}
