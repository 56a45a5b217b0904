package com.teldavia.android.utils;

/**
 * The user input fields of the sign up, profile edit and reset password forms.
 */
public enum UserInputFields {
    USERNAME,
    FIRST_NAME,
    LAST_NAME,
    CITY,
    STATE,
    COUNTRY,
    EMAIL,
    PASSWORD,
    USERNAME_OR_EMAIL
}
