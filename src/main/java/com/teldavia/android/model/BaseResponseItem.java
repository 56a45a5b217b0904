package com.teldavia.android.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson base for API responses that carry only the success flag, or that add their own data on top
 * of it. A missing "success" key reads as false.
 */
public class BaseResponseItem {
    @SerializedName("success")
    public boolean success;
}
