package com.zendesk.sdk.model;

/**
 * Stand-in for the Zendesk support SDK (support tickets): the value of one custom ticket field.
 */
public class CustomField {

    private final Long mId;
    private final String mValue;

    public CustomField(Long id, String value) {
        mId = id;
        mValue = value;
    }

    public Long getId() {
        return mId;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return mId + "=" + mValue;
    }
}
