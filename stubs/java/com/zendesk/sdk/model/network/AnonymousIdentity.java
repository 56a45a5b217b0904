package com.zendesk.sdk.model.network;

/**
 * Stand-in for the Zendesk support SDK (support tickets): a user known only by e-mail and,
 * optionally, a name.
 */
public class AnonymousIdentity implements Identity {

    private final String mEmail;
    private final String mName;

    private AnonymousIdentity(String email, String name) {
        mEmail = email;
        mName = name;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return "AnonymousIdentity(" + mEmail + ", " + mName + ")";
    }

    public static class Builder {

        private String mEmail;
        private String mName;

        public Builder withEmailIdentifier(String email) {
            mEmail = email;
            return this;
        }

        public Builder withNameIdentifier(String name) {
            mName = name;
            return this;
        }

        public Identity build() {
            return new AnonymousIdentity(mEmail, mName);
        }
    }
}
