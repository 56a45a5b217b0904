package com.crashlytics.android.answers;

/**
 * Stand-in for the Answers SDK (part of Crashlytics): an event with a caller-given name.
 */
public class CustomEvent extends AnswersEvent<CustomEvent> {

    private final String mEventName;

    public CustomEvent(String eventName) {
        mEventName = eventName;
    }

    @Override
    public String toString() {
        return "CustomEvent(" + mEventName + ")" + attributes;
    }
}
