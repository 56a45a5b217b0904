/*
 * Unlike Firebase, no RemoteMessage.Builder here; this public constructor builds messages.
 */
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase messaging (push service): one push message with its data map.
 */
public class RemoteMessage {

    private final Map<String, String> mData;
    private final String mMessageId;
    private final String mFrom;

    public RemoteMessage(Map<String, String> data, String messageId, String from) {
        mData = data != null ? new HashMap<>(data) : new HashMap<String, String>();
        mMessageId = messageId;
        mFrom = from;
    }

    public Map<String, String> getData() {
        return mData;
    }

    public String getMessageId() {
        return mMessageId;
    }

    public String getFrom() {
        return mFrom;
    }
}
