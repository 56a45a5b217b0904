package com.teldavia.android.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText that clears itself when its right compound drawable is tapped. The tap area reaches
 * the fuzz (in pixels) further to the left of the drawable.
 */
public class ClearableEditText extends EditText {

    private int mFuzz = 0;

    public ClearableEditText(Context context) {
        super(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFuzz(int fuzz) {
        mFuzz = fuzz;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable != null && event.getAction() == MotionEvent.ACTION_UP) {
            int clearLeft = getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth() - mFuzz;
            if (event.getX() >= clearLeft) {
                setText("");
                // Cancelled so the tap does not also move the cursor or open the keyboard.
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        return super.onTouchEvent(event);
    }
}
