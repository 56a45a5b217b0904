/*
 * Builds one Facebook share dialog in the constructor and sends its outcome (post id, cancel, or
 * error message) to a host callback. The dialog's callback is registered with the callback manager
 * inherited from FacebookInteractionHelper, and share() reuses the same dialog on each call.
 * release() drops the host callback, after which any later outcome is ignored.
 */
package com.teldavia.android.utils.socialnetworks.share;

import android.app.Activity;
import android.net.Uri;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.teldavia.android.utils.socialnetworks.login.FacebookInteractionHelper;

/**
 * Shares a link through the Facebook share dialog. Results reach the callback only when the
 * hosting activity passes its activity results to getFbCallbackManager().
 */
public class FacebookShareHelper extends FacebookInteractionHelper {

    /**
     * Null after release(). Each of the three dialog callbacks checks it before calling out.
     */
    private FacebookShareCallback mCallback;
    private ShareDialog mShareDialog;

    /**
     * Interface between FacebookShareHelper and an Activity which shares via Facebook.
     */
    public interface FacebookShareCallback {
        void onFacebookShareSucceed(String postId);

        void onFacebookShareCancelled();

        void onFacebookShareFailure(String errorMessage);
    }

    public FacebookShareHelper(Activity activity, FacebookShareCallback callback) {
        super(activity);
        mCallback = callback;
        mShareDialog = new ShareDialog(activity);
        // Registered once, here, so every later share() on this dialog reports through the same
        // inherited callback manager.
        mShareDialog.registerCallback(getFbCallbackManager(), new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if (mCallback != null) {
                    mCallback.onFacebookShareSucceed(result.getPostId());
                }
            }

            @Override
            public void onCancel() {
                if (mCallback != null) {
                    mCallback.onFacebookShareCancelled();
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (mCallback != null) {
                    mCallback.onFacebookShareFailure(error.getMessage());
                }
            }
        });
    }

    /**
     * Opens the share dialog for the given link.
     */
    public void share(String url) {
        // The content carries only the link, with no quote or hashtag.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .build();
        mShareDialog.show(content);
    }

    @Override
    public void release() {
        // Only the host callback is dropped. The dialog and its registration stay, so a result
        // arriving afterwards finds a null callback and is dropped.
        mCallback = null;
    }
}
