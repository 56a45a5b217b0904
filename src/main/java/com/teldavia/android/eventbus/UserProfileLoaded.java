package com.teldavia.android.eventbus;

import com.teldavia.android.model.profile.ProfileData;

/**
 * Event carrying the user profile once it has been loaded.
 */
public class UserProfileLoaded {
    private ProfileData mProfileData;

    public UserProfileLoaded(ProfileData profileData) {
        this.mProfileData = profileData;
    }

    public ProfileData getProfileData() {
        return mProfileData;
    }
}
