/*
 * Binds an internal ad's text and image into an ad view or a list row holder, and turns a click on
 * it into navigation. openDeeplinkWithUrl sends URLs whose first path segment is "deeplinks" to
 * in-app screens chosen by their last segment, and opens any other valid URL with an ACTION_VIEW
 * intent. The profile and drafts screens need a logged-in user. Without one, the target is kept in
 * fields, login is shown, and the FinalLoginEvent handler opens the target afterwards. Each
 * constructor registers the helper on the shared event bus, so release must be called to
 * unregister it.
 */
package com.teldavia.android.utils.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.eventbus.Subscribe;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.teldavia.android.R;
import com.teldavia.android.eventbus.BusProvider;
import com.teldavia.android.eventbus.FinalLoginEvent;
import com.teldavia.android.model.config.AppConfigDraftTool;
import com.teldavia.android.model.config.DraftToolSubmenuItem;
import com.teldavia.android.ui.activity.BaseActionBarActivity;
import com.teldavia.android.ui.activity.DraftToolWebViewActivity;
import com.teldavia.android.ui.activity.MyMembershipActivity;
import com.teldavia.android.ui.activity.ProfileActivity;
import com.teldavia.android.ui.adapter.AdsItemHolder;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.managers.ConfigManager;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InternalAdsHelper {

    private final String TAG = InternalAdsHelper.class.getSimpleName();

    /**
     * Ad bound by displayInternalAds. Only the two-argument constructor sets it, so with the
     * one-argument constructor displayInternalAds only logs.
     */
    private PLAdsItem mPlAdsItem;
    /**
     * Must be a BaseActionBarActivity for the profile, feedback and drafts deeplinks, because
     * those branches cast it.
     */
    private Activity mActivity;

    /**
     * Deeplink waiting for login: "Profile", "My Drafts" or null. It is cleared on every click and
     * after every login event.
     */
    private String mInternalAdType = null;
    /**
     * Drafts submenu title from the last drafts click. openDrafts reads it both directly and after
     * login.
     */
    private String mDraftSubmenuTitle = null;
    /**
     * Set while drafts are opened from a login event, so that login opens them once; a new click
     * clears it.
     */
    private boolean mLoadingDrafts = false;

    public InternalAdsHelper(Activity activity) {
        this.mActivity = activity;
        BusProvider.getInstance().register(this);
    }

    public InternalAdsHelper(Activity activity, PLAdsItem adsItem) {
        this.mActivity = activity;
        this.mPlAdsItem = adsItem;
        BusProvider.getInstance().register(this);
    }

    public void displayInternalAds(View adsView, DisplayImageOptions options) {

        // A null item leaves the view untouched; only the log line runs.
        if (mPlAdsItem != null) {

            LinearLayout mLlAdsBanner = (LinearLayout) adsView.findViewById(R.id.ll_ad_container);
            final LinearLayout mLlAdsMainData = (LinearLayout) adsView.findViewById(R.id.ll_ads_main_data);
            TextView mTvAdsHeadline = (TextView) adsView.findViewById(R.id.tv_ads_headline);
            TextView mTvAdsSummary = (TextView) adsView.findViewById(R.id.tv_ads_summary);
            TextView mTvAdsCallToAction = (TextView) adsView.findViewById(R.id.tv_ads_call_to_action);
            TextView mTvAdsBranding = (TextView) adsView.findViewById(R.id.tv_tv_ads_branding_title);
            final ImageView mIvMainLogo = (ImageView) adsView.findViewById(R.id.iv_main_ads_image);
            final ImageView mIvBrandingLogo = (ImageView) adsView.findViewById(R.id.iv_ads_branding_logo);

            mTvAdsHeadline.setText(mPlAdsItem.getTitle());
            mTvAdsSummary.setText(mPlAdsItem.getDescription());
            mTvAdsCallToAction.setText(mPlAdsItem.getCta());
            mTvAdsBranding.setText(mPlAdsItem.getSource());

            mIvBrandingLogo.setVisibility(View.INVISIBLE);

            // The main image is made visible only when it loads successfully. On failure or cancel
            // its visibility is left as it was.
            ImageLoader.getInstance().displayImage(mPlAdsItem.getImage(), mIvMainLogo, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    mIvMainLogo.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });

            // Headline and summary share the space. A one-line headline allows a two-line summary,
            // and a two-line headline allows one line. Any other count leaves the summary's max
            // lines unchanged.
            if (mTvAdsHeadline.getLineCount() == 1) {
                // 1 line text
                mTvAdsSummary.setMaxLines(2);
            } else if (mTvAdsHeadline.getLineCount() == 2) {
                // 2 lines text
                mTvAdsSummary.setMaxLines(1);
            }

            mLlAdsMainData.setVisibility(View.VISIBLE);
            mLlAdsBanner.setVisibility(View.VISIBLE);

            // The whole banner is clickable, and the click is tracked before navigating.
            mLlAdsBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "InternalAd onClick");
                    trackAdClickEvent(mActivity, mPlAdsItem.getTitle(), mPlAdsItem.getId());
                    openDeeplinkWithUrl(mPlAdsItem.getUrl());
                }
            });

        } else {
            Log.d(TAG, "plAds null!");
        }
    }

    /**
     * Binds the item passed in rather than mPlAdsItem, so one helper can fill many rows. Unlike
     * the banner, these clicks are not tracked, and the listeners sit on the main data block and
     * the image.
     */
    public void displayInternalAdsAsListItem(final AdsItemHolder holder, DisplayImageOptions options, final PLAdsItem plAdsItem) {
        if (plAdsItem != null) {

            holder.mTvAdsHeadline.setText(plAdsItem.getTitle());
            holder.mTvAdsSummary.setText(plAdsItem.getDescription());
            holder.mTvAdsCallToAction.setText(plAdsItem.getCta());
            holder.mTvAdsBranding.setText(plAdsItem.getSource());

            holder.mIvBrandingLogo.setVisibility(View.INVISIBLE);

            ImageLoader.getInstance().displayImage(plAdsItem.getImage(), holder.mIvMainLogo, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    holder.mIvMainLogo.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });

            if (holder.mTvAdsHeadline.getLineCount() == 1) {
                // 1 line text
                holder.mTvAdsSummary.setMaxLines(2);
            } else if (holder.mTvAdsHeadline.getLineCount() == 2) {
                // 2 lines text
                holder.mTvAdsSummary.setMaxLines(1);
            }

            holder.mLlAdsMainData.setVisibility(View.VISIBLE);
            holder.mRlAdsBanner.setVisibility(View.VISIBLE);
            holder.mTvFlurryError.setVisibility(View.GONE);

            holder.mLlAdsMainData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDeeplinkWithUrl(plAdsItem.getUrl());
                }
            });

            holder.mIvMainLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDeeplinkWithUrl(plAdsItem.getUrl());
                }
            });

        } else {
            Log.d(TAG, "plAds null!");
        }
    }


    /**
     * Compared exactly, case included, with the decoded path segments from Uri. DEEPLINKS must be
     * the first segment; the others are matched against the last segment.
     */
    private interface InternalAdsUrlSegments {
        String DEEPLINKS = "deeplinks";
        String PROFILE = "Profile";
        String MEMBERSHIP = "My Membership";
        String SEND_FEEDBACK = "Feedback";
        String MY_DRAFTS = "My Drafts";
        String PLAYERLINE_PRO = "Playerline Pro";
    }

    /**
     * Example: a path "/deeplinks/My%20Membership" decodes to segments ["deeplinks", "My
     * Membership"]. Its last segment matches MEMBERSHIP, so the membership screen opens.
     */
    public void openDeeplinkWithUrl(String url) {
        Uri uri = Uri.parse(url);
        final List<String> pathSegments = uri.getPathSegments();

        Log.d(TAG, "url: " + url);
        // reset internal ad type on every click
        mInternalAdType = null;
        mLoadingDrafts = false;

        if (pathSegments != null && !pathSegments.isEmpty() && pathSegments.get(0).equals(InternalAdsUrlSegments.DEEPLINKS)) {
            final String deeplink = uri.getLastPathSegment();
            // A deeplink whose last segment matches no case does nothing; it does not fall back to
            // the browser branch.
            switch (deeplink) {
                case InternalAdsUrlSegments.PROFILE:
                    if (((BaseActionBarActivity) mActivity).isLoggedIn()) {
                        openMyProfile();
                    } else {
                        // store to open later from event bus
                        mInternalAdType = InternalAdsUrlSegments.PROFILE;
                        ((BaseActionBarActivity) mActivity).showLoginOptions();
                    }
                    break;
                case InternalAdsUrlSegments.MEMBERSHIP:
                    openMyMembership();
                    break;
                case InternalAdsUrlSegments.SEND_FEEDBACK:
                    openSendFeedback();
                    break;
                case InternalAdsUrlSegments.MY_DRAFTS:
                    // The title is read from the third segment (index 2), so this case expects at
                    // least three segments.
                    mDraftSubmenuTitle = pathSegments.get(2);
                    if (((BaseActionBarActivity) mActivity).isLoggedIn()) {
                        openDrafts(mDraftSubmenuTitle);
                    } else {
                        // store to open later from event bus
                        mInternalAdType = InternalAdsUrlSegments.MY_DRAFTS;
                        ((BaseActionBarActivity) mActivity).showLoginOptions();
                    }
                    break;
            }
        } else if (URLUtil.isValidUrl(url)) {
            final Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            mActivity.startActivity(i);
        } else {
            Log.d(TAG, "Url " + url + " is not valid");
        }

    }


    private void openMyProfile() {
        Intent intent = new Intent(mActivity, ProfileActivity.class);
        intent.putExtra("is_opening_my_profile", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }

    private void openMyMembership() {
        Intent intent = new Intent(mActivity, MyMembershipActivity.class);
        mActivity.startActivity(intent);
    }

    private void openSendFeedback() {
        ((BaseActionBarActivity) mActivity).initSendFeedback(((BaseActionBarActivity) mActivity).getZendeskFeedbackAdditionalInfo());
    }

    /**
     * Finds the submenu item whose display name equals the title, and the first match wins. With
     * no draft tool config nothing starts. With no match the activity still starts, with urlToLoad
     * left as initialised.
     */
    private void openDrafts(String draftSubmenuTitle) {
        Log.d(TAG, "openDrafts");

        String urlToLoad = "";

        AppConfigDraftTool appConfigDraftTool = ConfigManager.getInstance().getConfigDraftTool();
        if (appConfigDraftTool != null) {

            ArrayList<DraftToolSubmenuItem> mDraftToolSubmenuItems = appConfigDraftTool.getSubmenuItems();

            for (DraftToolSubmenuItem item : mDraftToolSubmenuItems) {
                if (item.getDisplayName().equals(draftSubmenuTitle)) {
                    urlToLoad = item.getUrl();
                    break;
                }
            }

            Intent intent = new Intent(mActivity, DraftToolWebViewActivity.class);
            // SINGLE_TOP reuses an instance already at the top of the stack instead of stacking
            // another.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("arg_url", urlToLoad);
            intent.putExtra("arg_display_name", draftSubmenuTitle);
            // The stored sport preference is passed along with the URL and title.
            intent.putExtra("arg_sport", SharedPreference.getData(mActivity, "SPORT_ITEM"));

            mActivity.startActivity(intent);
        }
    }


    /**
     * Call when the owner is finished; until then the bus keeps a reference to this helper and its
     * activity.
     */
    public void release() {
        BusProvider.getInstance().unregister(this);
    }

    // ______________ Event Bus _________________________________

    @Subscribe
    public void onFinalLoggedIn(FinalLoginEvent event) {
        // Runs on every FinalLoginEvent, even when no click is pending. In that case only the log
        // and the reset below happen.
        Log.d(TAG, "onLoggedInViaEmail event: " + mInternalAdType);

        if (InternalAdsUrlSegments.MY_DRAFTS.equals(mInternalAdType)) {
            // While mLoadingDrafts stays set, a further event does not open drafts again; only a
            // new click clears it.
            if (!mLoadingDrafts) {
                mLoadingDrafts = true;
                openDrafts(mDraftSubmenuTitle);
            }
        } else if (InternalAdsUrlSegments.PROFILE.equals(mInternalAdType)) {
            Log.d(TAG, "opening profile");
            openMyProfile();
        }

        // The pending target is used once, so a later login event does not reopen the same screen.
        mInternalAdType = null;
    }

    //_________________________ tracking _______________________________________

    private void trackAdClickEvent(Context context, String adTitle, String adId) {
        // Creates a tracker for each click. The title is sent as the event label and also as a
        // "label" param next to "id".
        PLTrackingHelper plTrackingHelper = new PLTrackingHelper(context);
        Map<String, String> trackingParams = new HashMap<>();
        trackingParams.put("label", adTitle);
        trackingParams.put("id", adId);
        plTrackingHelper.trackEvent("InternalAdClick", "Ads", adTitle, trackingParams);
    }

    //________________________ external utils _________________________________


    /**
     * Ads without a path, or linked with the "My Membership" deeplink, are not displayed.
     */
    public boolean canDisplayProAdsForCurrentAppId(PLAdsItem adsItem) {
        if (!"nhl".equals("allSports")) {
            final Uri uri = Uri.parse(adsItem.getUrl());
            final List<String> pathSegments = uri.getPathSegments();
            if (pathSegments == null || pathSegments.isEmpty()) {
                return false;
            }
            // Example: a path "/deeplinks/My%20Membership" returns false, while
            // "/deeplinks/Profile" reaches true.
            String deeplink = uri.getLastPathSegment();
            if (deeplink.equals(InternalAdsUrlSegments.MEMBERSHIP)) {
                Log.d(TAG, "Can't show PRO ad for nhl");
                return false;
            }
        }
        return true;
    }
}
