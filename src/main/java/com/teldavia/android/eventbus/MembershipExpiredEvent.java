package com.teldavia.android.eventbus;

/**
 * Event posted once the server has expired the membership.
 */
public class MembershipExpiredEvent {
}
