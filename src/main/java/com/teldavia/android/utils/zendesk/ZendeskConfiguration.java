/*
 * Supplies the subject and tags for feedback requests sent through the Zendesk feedback SDK by
 * extending its base configuration. The constructor keeps a context, an IP string and a pro expiry
 * date. getTags later combines these with values from shared preferences, build info and app
 * utilities into "key:value" tag strings.
 */
package com.teldavia.android.utils.zendesk;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.teldavia.android.R;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;
import com.zendesk.sdk.feedback.impl.BaseZendeskFeedbackConfiguration;

import java.util.ArrayList;
import java.util.List;

public class ZendeskConfiguration extends BaseZendeskFeedbackConfiguration {
    private final String TAG = ZendeskConfiguration.class.getSimpleName();

    private Context mContext;
    private String ip;
    private String mProExpiresDate;

    public ZendeskConfiguration(Context context, String IP, String proExpires) {
        mContext = context;
        ip = IP;
        mProExpiresDate = proExpires;
    }
    @Override
    public String getRequestSubject(){
        return mContext.getString(R.string.support_desc);
    }

    @Override
    public List<String> getTags() {
        // Appends to whatever list the base class returns, and falls back to a new list only when
        // the base returns null.
        List<String> tags = super.getTags();
        if (tags == null) {
            tags = new ArrayList<>();

        }

        tags.add("android_app");
        tags.add("ip:"+ip);
        tags.add("login_username:" + SharedPreference.getData(mContext, SharedPreference.USERNAME));
        tags.add("os:android");
        tags.add ("os_version:" + Build.VERSION.RELEASE);
        // The tester and user_id tags are added only when their checks pass, so the number of tags
        // depends on the app's state at the time of the call.
        if(Utils.isTestVersion(mContext)) {
            tags.add("tester");
        }
        tags.add("app_version:" + Utils.getAppVersion(mContext));
        tags.add("sport:" + SharedPreference.getData(mContext, "SPORT_ITEM").toLowerCase());
        if (Utils.hasUserId(mContext)) {
            tags.add("user_id:" + SharedPreference.getData(mContext, SharedPreference.USER_ID));
        }
        Log.d(TAG, "pro_expires_date tag: " + mProExpiresDate);
        // A null or empty expiry string adds no tag, so passing "" to the constructor leaves out
        // the pro_expires_d entry.
        if (mProExpiresDate != null && !mProExpiresDate.isEmpty()) {
            tags.add("pro_expires_d:" + mProExpiresDate);
        }
        tags.add("device:" + Utils.getDeviceName());
        return tags;
    }

}
