/*
 * Gson wrapper whose only mapped key is data; null when that key is absent.
 */
package com.teldavia.android.model.user;

import com.google.gson.annotations.SerializedName;

/**
 * Response of playerprofile: {"success":true,"data":{UserProfileData}}.
 */
public class UserProfile {
    @SerializedName("data")
    public UserProfileData data;
}
