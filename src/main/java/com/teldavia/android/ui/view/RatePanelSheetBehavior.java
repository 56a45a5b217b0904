/*
 * Bottom sheet behavior whose touch and nested-scroll handling is switched off by a flag. While
 * the flag is false, the overridden hooks that start a drag return false, so only programmatic
 * state changes move the sheet.
 */
package com.teldavia.android.ui.view;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Bottom sheet behavior for the rate panel that can refuse user drags, so the panel moves only
 * through setState.
 */
public class RatePanelSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    /**
     * Starts true, so the sheet drags like a plain BottomSheetBehavior until this is turned off.
     */
    private boolean mAllowUserDragging = true;

    public RatePanelSheetBehavior() {
        super();
    }

    public RatePanelSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAllowUserDragging(boolean allowUserDragging) {
        mAllowUserDragging = allowUserDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        // When dragging is off, the super call is skipped entirely, so the base class never begins
        // tracking the gesture.
        return mAllowUserDragging && super.onInterceptTouchEvent(parent, child, event);
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        return mAllowUserDragging && super.onTouchEvent(parent, child, event);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild,
                                       View target, int nestedScrollAxes) {
        // Refusing the nested scroll keeps a scrolling child inside the sheet from dragging it.
        return mAllowUserDragging
                && super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }
}
