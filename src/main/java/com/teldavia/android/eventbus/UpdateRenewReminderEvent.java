package com.teldavia.android.eventbus;

/**
 * Event posted when the membership renew reminder date has changed.
 */
public class UpdateRenewReminderEvent {
}
