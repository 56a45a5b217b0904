package com.flurry.android.ads;

import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the Flurry ads SDK: one named part of a native ad (headline, summary, image...).
 * The stand-in's ads never have assets, so none is created here.
 */
public class FlurryAdNativeAsset {

    final String mName;
    final String mValue;

    FlurryAdNativeAsset(String name, String value) {
        mName = name;
        mValue = value;
    }

    /**
     * Text assets are shown in a TextView; other views are left as they are.
     */
    public void loadAssetIntoView(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setText(mValue);
        }
    }
}
