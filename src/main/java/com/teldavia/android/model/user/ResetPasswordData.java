package com.teldavia.android.model.user;

import com.google.gson.annotations.SerializedName;

public class ResetPasswordData {
    @SerializedName("sent")
    private boolean sent;

    /**
     * True when the server has sent the password reset mail.
     */
    public boolean isSent() {
        return sent;
    }
}
