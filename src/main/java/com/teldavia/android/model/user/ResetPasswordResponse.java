/*
 * Gson model of the password reset response, mapping its data object to ResetPasswordData.
 */
package com.teldavia.android.model.user;

import com.google.gson.annotations.SerializedName;
import com.teldavia.android.model.BaseResponseItem;

/**
 * Response of member/password-reset: {"success":true,"data":{"sent":true}}.
 */
public class ResetPasswordResponse extends BaseResponseItem {
    @SerializedName("data")
    private ResetPasswordData resetPasswordData;

    /**
     * Null if the response had no data object, so check it before calling isSent.
     */
    public ResetPasswordData getResetPasswordData() {
        return resetPasswordData;
    }
}
