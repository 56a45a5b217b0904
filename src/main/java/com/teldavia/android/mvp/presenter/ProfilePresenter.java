/*
 * Loads one user's profile through the model and keeps the returned data and user for the view to
 * read. A load starts with loadProfile, and its outcome arrives through onConnectionError or the
 * Guava event bus handlers, each of which hides progress. mIsMyProfile decides whether a
 * successful load also writes the user id and name to shared preferences, so it must be set before
 * the loaded event arrives. The two option builders configure Universal Image Loader for a
 * bordered player image and a plain user image.
 */
package com.teldavia.android.mvp.presenter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;

import com.arellomobile.mvp.InjectViewState;
import com.google.common.eventbus.Subscribe;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.teldavia.android.R;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.eventbus.UserProfileLoaded;
import com.teldavia.android.model.profile.ProfileData;
import com.teldavia.android.model.profile.User;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.view.ProfileView;
import com.teldavia.android.ui.view.CircleBitmapDisplayer;
import com.teldavia.android.utils.SharedPreference;

@InjectViewState
public class ProfilePresenter extends BasePresenter<ProfileView> {

    private static final String TAG = ProfilePresenter.class.getSimpleName();

    /**
     * Used only for the shared preference reads and writes; loadProfile takes its own context for
     * the model call.
     */
    private Context mContext;
    private ProfileData mProfileData;
    private User mUser;

    /**
     * Read when the loaded event arrives, not when loadProfile is called.
     */
    private boolean mIsMyProfile;
    /**
     * Set to true only by a successful load or through the setter; a failure does not reset it.
     */
    private boolean mProfileLoaded;

    public ProfilePresenter(Context context) {
        mContext = context;
    }

    /**
     * The presenter is the model's callback; the result comes back through the handlers below.
     */
    public void loadProfile(Context context, String userId) {
        getViewState().startLoadProfile();
        model.loadUserProfile(context, userId, this);
    }

    public void openEditProfile() {
    }

    public void openPlayerProfile() {
    }

    public User getUser() {
        return mUser;
    }

    public void setUser(User user) {
        mUser = user;
    }

    public ProfileData getProfileData() {
        return mProfileData;
    }

    public boolean isProfileLoaded() {
        return mProfileLoaded;
    }

    public void setProfileLoaded(boolean profileLoaded) {
        mProfileLoaded = profileLoaded;
    }

    public boolean isMyProfile() {
        return mIsMyProfile;
    }

    public void setMyProfile(boolean myProfile) {
        mIsMyProfile = myProfile;
    }

    @Override
    public void onConnectionError(Object FeedItems, boolean isMoreItems, NetworkErrorTypes errorType, String errorMessage, NetworkErrorEvent errorEvent) {
        super.onConnectionError(FeedItems, isMoreItems, errorType, errorMessage, errorEvent);
        getViewState().hideProgress();
        // mErrorType is inherited from BasePresenter and is read after the base handler has run.
        getViewState().failedLoadProfile(mErrorType, errorEvent);
    }

    @Subscribe
    public void onServerError(NetworkErrorEvent event) {
        Log.d(TAG, "onServerError");
        mLastFailedEvent = event;
        getViewState().hideProgress();
        getViewState().failedLoadProfile(ErrorType.SERVER_ERROR, event);
    }

    @Subscribe
    public void onServerAlert(ServerAlertEvent event) {
        Log.d(TAG, "onServerAlert");
        mLastFailedEvent = event;
        getViewState().hideProgress();
        getViewState().failedLoadProfile(ErrorType.SERVER_ALERT, event);
    }

    @Subscribe
    public void onUserProfileLoaded(UserProfileLoaded event) {
        getViewState().hideProgress();
        // When the payload is null or not successful, progress is hidden but the view gets neither
        // success nor failure, and the earlier data stays.
        if (event.getProfileData() != null && event.getProfileData().success) {
            mProfileLoaded = true;
            mProfileData = event.getProfileData();
            mUser = mProfileData.data.user;
            if (isMyProfile()) {
                saveUserDataToSharedPrefs();
            }
            getViewState().successLoadedProfile();
        }
    }

    /**
     * Caches on disk and in memory, and shows the no-image drawable while loading, for an empty
     * URI and on failure. It draws a circle with a black border whose width comes from a dimension
     * resource. new Handler() binds to the calling thread's looper, so call this from a thread
     * that has one.
     */
    public DisplayImageOptions getDisplayOptionsForPlayerImage(Context context) {
        int imageBorderWidth = context.getResources().getDimensionPixelOffset(R.dimen.user_profile_image_border_width);
        return new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .showImageOnLoading(R.drawable.ic_user_no_image)
                .showImageForEmptyUri(R.drawable.ic_user_no_image)
                .showImageOnFail(R.drawable.ic_user_no_image)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new CircleBitmapDisplayer(Color.BLACK, imageBorderWidth))
                .handler(new Handler())
                .build();
    }

    /**
     * Same placeholders and scaling as the player options, but cached only in memory and drawn as
     * a circle with no border.
     */
    public DisplayImageOptions getDisplayImageOptionsForUserImage() {
        return new DisplayImageOptions.Builder()
                .cacheOnDisk(false)
                .cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .showImageOnLoading(R.drawable.ic_user_no_image)
                .showImageForEmptyUri(R.drawable.ic_user_no_image)
                .showImageOnFail(R.drawable.ic_user_no_image)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new CircleBitmapDisplayer())
                .handler(new Handler())
                .build();
    }

    private void saveUserDataToSharedPrefs() {
        Log.d(TAG, "userId from prefs: " +
                SharedPreference.getData(mContext, SharedPreference.USER_ID));
        // Any id of "", "nothing" or "0" is skipped, so a stored id is never overwritten by one of
        // these. For example, a user with id "0" leaves the earlier value in place.
        if (!"".equals(mUser.userId) &&
                !"nothing".equals(mUser.userId) && !"0".equals(mUser.userId)) {
            SharedPreference.putData(mContext, SharedPreference.USER_ID, mUser.userId);
        }
        // The name is written only when it is non-null; an empty name is still written.
        if (mUser.name != null) {
            SharedPreference.putData(mContext, SharedPreference.USERNAME, mUser.name);
        }
    }
}
