package com.innovattic.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

/**
 * Stand-in for the innovattic font library: a TextView that can take its font from the app's
 * assets. A layout names the font with a "font" attribute (in any namespace, e.g.
 * app:font="name"), and the font is loaded from assets/fonts/name. Without the attribute it is
 * a plain TextView.
 */
public class FontTextView extends TextView {

    private static final String TAG = "FontTextView";

    public FontTextView(Context context) {
        super(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("font".equals(attrs.getAttributeName(i))) {
                    loadFont(attrs.getAttributeValue(i));
                }
            }
        }
    }

    private void loadFont(String name) {
        if (name == null || name.isEmpty()) {
            return;
        }
        try {
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + name));
        } catch (RuntimeException e) {
            Log.w(TAG, "Font not found in assets: fonts/" + name, e);
        }
    }
}
