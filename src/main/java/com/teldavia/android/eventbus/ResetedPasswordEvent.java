/*
 * Wraps a ResetPasswordResponse set at construction. The field is package-private and not final,
 * so code in the same package can replace it.
 */
package com.teldavia.android.eventbus;

import com.teldavia.android.model.user.ResetPasswordResponse;

public class ResetedPasswordEvent {

    ResetPasswordResponse resetPasswordResponse;

    public ResetedPasswordEvent(ResetPasswordResponse resetPasswordResponse){
        this.resetPasswordResponse = resetPasswordResponse;
    }

    public ResetPasswordResponse getResetPasswordResponse() {
        return resetPasswordResponse;
    }
}
