package com.crashlytics.android.answers;

/**
 * Stand-in for the Answers SDK (part of Crashlytics): a sign-up event with its method and outcome.
 */
public class SignUpEvent extends AnswersEvent<SignUpEvent> {

    public SignUpEvent putMethod(String method) {
        attributes.put("method", method);
        return this;
    }

    public SignUpEvent putSuccess(boolean success) {
        attributes.put("success", success);
        return this;
    }
}
