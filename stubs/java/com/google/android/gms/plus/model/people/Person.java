package com.google.android.gms.plus.model.people;

/**
 * Stand-in for the Google+ sign-in service (Play services plus): a Google+ profile.
 */
public interface Person {

    boolean hasUrl();

    String getUrl();

    boolean hasGender();

    int getGender();

    interface Gender {
        int MALE = 0;
        int FEMALE = 1;
    }
}
