package com.teldavia.android.utils.socialnetworks.login;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;

/**
 * This class is the base class for all the classes which are using Facebook interaction.
 */

public abstract class FacebookInteractionHelper {

    protected Activity mActivity;
    private CallbackManager mFbCallbackManager;

    public FacebookInteractionHelper(Activity activity) {
        mActivity = activity;
        baseInit();
    }

    /**
     *
     * Performs base initialization tasks
     */
    private void baseInit() {
        // The SDK is initialized before the callback manager is created, so subclass constructors
        // can use Facebook classes as soon as super() returns.
        FacebookSdk.sdkInitialize(mActivity);
        mFbCallbackManager = CallbackManager.Factory.create();
    }


    public CallbackManager getFbCallbackManager() {
        return mFbCallbackManager;
    }

    /**
     * Releases the resources held by the helper.
     */
    public abstract void release();

}
