/*
 * Fills a small status bar view with the app version, the OS version and, for a logged-in user,
 * the user id and user type. It then shows or hides the bar and its two icons based on stored
 * preferences. A single lazily created instance is shared, and it keeps no state of its own.
 * updateVersionBar rereads every preference on each call, so calling it again after a preference
 * changes refreshes the view. handleOnClick opens the about screen only while the
 * developer-options preference is "true".
 */
package com.teldavia.android.utils.managers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldavia.android.R;
import com.teldavia.android.ui.activity.AboutPlayerlineActivity;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;

public class AppVersionBarManager {
    /**
     * Created on the first getsInstance call and reused after that.
     */
    private static AppVersionBarManager sInstance;

    public static AppVersionBarManager getsInstance(){
        if(sInstance == null){
            sInstance = new AppVersionBarManager();
        }
        return sInstance;
    }

    /**
     * versionBarView must contain the tv_debug, iv_debug and iv_crashlytics_disabled child views,
     * because each lookup result is used without a null check.
     */
    public void updateVersionBar(Context context, View versionBarView) {
        TextView mTvVersionBar = (TextView) versionBarView.findViewById(R.id.tv_debug);
        ImageView mIvVersionBar = (ImageView) versionBarView.findViewById(R.id.iv_debug);
        ImageView mIvCrashlyticsState = (ImageView) versionBarView.findViewById(R.id.iv_crashlytics_disabled);
        StringBuilder debugStrBuilder = new StringBuilder();
        debugStrBuilder.append(Utils.getAppVersion(context)).append(" ").append(Utils.getOSVersion());
        // Only the exact, case-sensitive string "TRUE" counts as logged in. For user id 42 and
        // type "pro", the text becomes "<appVersion> <osVersion> 42/pro".
        if (SharedPreference.getData(context, SharedPreference.ISLOGIN).equals("TRUE")) {
            try {
                debugStrBuilder.append(" ").append(SharedPreference.getData(context, SharedPreference.USER_ID));
                final String userType = SharedPreference.getData(context, "user_type");
                // "nothing" is the value that marks a missing type, so in that case both the slash
                // and the type are left out.
                if (!"nothing".equals(userType)) {
                    debugStrBuilder.append("/").append(userType);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // The plain text is set first. The server name is then appended to the TextView itself
        // rather than to the builder, because only a Spannable appended this way keeps its red
        // colour.
        mTvVersionBar.setText(debugStrBuilder.toString());
        // When the stored endpoint differs from this fixed string, the endpoint's short name is
        // added in red after a space.
        if (!"http://live.example".equals(SharedPreference.getData(context, "PREF_APP_ENDPOINT"))) {
            debugStrBuilder.append(" ");
            Spannable selectedServerUrlSpannable = new SpannableString(Utils.getSelectedServerShortName(SharedPreference.getData(context, "PREF_APP_ENDPOINT")));
            debugStrBuilder.append(" ");
            // The span covers the whole short name. SPAN_EXCLUSIVE_EXCLUSIVE keeps text added at
            // either edge uncoloured.
            selectedServerUrlSpannable.setSpan(new ForegroundColorSpan(Color.RED), 0, selectedServerUrlSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvVersionBar.append(" ");
            mTvVersionBar.append(selectedServerUrlSpannable);
        }
        if ("true".equals(SharedPreference.getData(context, "PREF_DEV_OPTIONS"))) {
            mIvVersionBar.setVisibility(View.VISIBLE);
        } else {
            mIvVersionBar.setVisibility(View.GONE);
        }
        // The bar is shown when the overlay preference is "true" or the "nothing" value, so it
        // stays visible until that preference is set to something else.
        if ("true".equals(SharedPreference.getData(context, SharedPreference.ENABLED_VERSION_BAR_OVERLAY)) || "nothing".equals(SharedPreference.getData(context, SharedPreference.ENABLED_VERSION_BAR_OVERLAY))) {
            versionBarView.setVisibility(View.VISIBLE);
        } else {
            versionBarView.setVisibility(View.GONE);
        }
        // The icon appears only while Utils.disableCrashlytics() returns true.
        if (Utils.disableCrashlytics()) {
            mIvCrashlyticsState.setVisibility(View.VISIBLE);
        } else {
            mIvCrashlyticsState.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing unless developer options are "true". FLAG_ACTIVITY_NEW_TASK lets the activity
     * start even when context is not an Activity.
     */
    public void handleOnClick(Context context) {
        if ("true".equals(SharedPreference.getData(context, "PREF_DEV_OPTIONS"))) {
            Intent intent = new Intent(context, AboutPlayerlineActivity.class);
            intent.putExtra("opened_from_version_bar", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
