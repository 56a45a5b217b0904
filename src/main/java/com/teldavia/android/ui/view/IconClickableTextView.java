/*
 * Detects touches on the right edge of a text view, where a right-side compound drawable sits, and
 * reports them through a one-method callback. setOnDrawableClickListener installs the callback,
 * onTouchEvent fires it on the initial press, and the base view's normal touch handling still runs
 * after it.
 */
package com.teldavia.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Custom implementation of {@link TextView}. It's used to perform click actions on the right-side drawable icon
 */
public class IconClickableTextView extends TextView {
    private Context mContext;
    /**
     * Each instance holds its own listener, and a call to
     * setOnDrawableClickListener replaces it for that instance only.
     */
    private TextViewDrawableClickPerformed mListener;

    /**
     * Passing null turns the callback off, because onTouchEvent checks for null before calling it.
     */
    public void setOnDrawableClickListener(TextViewDrawableClickPerformed pListener) {
        mListener = pListener;
    }

    public IconClickableTextView(Context pContext) {
        super(pContext);
        this.mContext = pContext;
    }

    public IconClickableTextView(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
        this.mContext = pContext;
    }

    public IconClickableTextView(Context pContext, AttributeSet pAttrs,
                                 int pDefStyle) {
        super(pContext, pAttrs, pDefStyle);
        this.mContext=pContext;
    }


    public IconClickableTextView(Context pContext, AttributeSet pAttrs,
                                 int pDefStyleAttr, int pDefStyleRes) {
        super(pContext, pAttrs, pDefStyleAttr, pDefStyleRes);
        this.mContext = pContext;
    }


    /**
     * Fires as soon as the finger goes down, not on release, so a press that is later dragged away
     * has already been reported.
     */
    @Override
    public boolean onTouchEvent(MotionEvent pEvent) {
        if (pEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // The total right padding includes the right drawable and its padding, so this tests
            // whether x falls in that strip; e.g. width 300 and total right padding 48 means any x
            // from 252 up counts.
            if (pEvent.getX() >= (getWidth() - getTotalPaddingRight())) {
                if (mListener != null) {
                    mListener.onProIconClick();
                }
            }
        }
        // Always delegated, so ordinary click handling still happens even when the icon callback
        // fired.
        return super.onTouchEvent(pEvent);
    }

    @Override
    protected void finalize() throws Throwable {
        mListener = null;
        super.finalize();
    }

    public interface TextViewDrawableClickPerformed {
        public void onProIconClick();
    }
}
