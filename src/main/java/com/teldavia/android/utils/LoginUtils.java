package com.teldavia.android.utils;

import android.content.Context;

/**
 * Login state helpers.
 */
public class LoginUtils {

    /**
     * Logged in means the ISLOGIN pref holds exactly "TRUE", as the login flow stores it.
     */
    public static boolean isLoggedIn(Context context) {
        return "TRUE".equals(SharedPreference.getData(context, SharedPreference.ISLOGIN));
    }
}
