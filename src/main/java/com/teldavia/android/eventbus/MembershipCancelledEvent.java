package com.teldavia.android.eventbus;

/**
 * Event posted once the server has cancelled the membership.
 */
public class MembershipCancelledEvent {
}
