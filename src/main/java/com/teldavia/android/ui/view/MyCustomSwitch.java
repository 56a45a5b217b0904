/*
 * Lets callers change a switch's checked state with or without notifying its checked-change
 * listener; the overridden setter remembers the listener so the silent path can detach and restore
 * it.
 */
package com.teldavia.android.ui.view;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class MyCustomSwitch extends SwitchCompat {

    private CompoundButton.OnCheckedChangeListener mOnCheckedChangedListener;

    public MyCustomSwitch(Context context) {
        super(context);
    }

    public MyCustomSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCustomSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // Stored so setChecked can put the same listener back after a silent change.
        mOnCheckedChangedListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    public void setChecked(boolean isChecked, boolean needNotify) {
        // Detach, change, reattach must stay in this order; reattaching before setChecked would
        // let the listener fire.
        if (!needNotify) {
            super.setOnCheckedChangeListener(null);
            super.setChecked(isChecked);
            super.setOnCheckedChangeListener(mOnCheckedChangedListener);
        }
        else {
            super.setChecked(isChecked);
        }
    }
}
