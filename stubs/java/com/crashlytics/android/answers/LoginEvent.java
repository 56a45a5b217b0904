package com.crashlytics.android.answers;

/**
 * Stand-in for the Answers SDK (part of Crashlytics): a log-in event with its method and outcome.
 */
public class LoginEvent extends AnswersEvent<LoginEvent> {

    public LoginEvent putMethod(String method) {
        attributes.put("method", method);
        return this;
    }

    public LoginEvent putSuccess(boolean success) {
        attributes.put("success", success);
        return this;
    }
}
