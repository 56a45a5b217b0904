/*
 * Gson model of the login response: success is inherited, and the nested data object carries the
 * user fields that LoginPresenter stores.
 */
package com.teldavia.android.model.user;

import com.google.gson.annotations.SerializedName;
import com.teldavia.android.model.BaseResponseItem;

/**
 * Response of login, register and social login:
 * {"success":true,"data":{"user_id","token","username","email"}}.
 */
public class LoginResult extends BaseResponseItem {
    /**
     * Null when the response has no data object; LoginPresenter then reports an unknown error.
     */
    @SerializedName("data")
    public LoginData loginData;

    public static class LoginData {
        @SerializedName("user_id")
        public String userId;

        @SerializedName("token")
        public String token;

        @SerializedName("username")
        public String username;

        @SerializedName("email")
        public String email;
    }
}
