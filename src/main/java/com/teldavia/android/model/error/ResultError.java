package com.teldavia.android.model.error;

import com.google.gson.annotations.SerializedName;

/**
 * The error fields of any API response: "result" ("success" or "failure") and the message shown to
 * the user. The message is read from "errorMessage", or from "error_message" when that is the key
 * sent.
 */
public class ResultError {
    @SerializedName("result")
    public String result;

    @SerializedName(value = "errorMessage", alternate = {"error_message"})
    public String errorMessage;
}
