/*
 * Draws a clickable span in one of two looks, chosen by a flag set from outside: the normal text
 * colour on a transparent background, or the pressed text and background colours. The three
 * colours are ARGB ints fixed at construction.
 */
package com.teldavia.android.utils.spanable;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * Clickable span that shows a pressed state. LinkTouchMovementMethod sets the state while the span
 * is touched; subclasses supply onClick.
 */
public abstract class TouchableSpan extends ClickableSpan {

    /**
     * Read only in updateDrawState, so a change shows when the text is next drawn.
     */
    private boolean mIsPressed;
    private int mNormalTextColor;
    private int mPressedTextColor;
    private int mPressedBackgroundColor;

    public TouchableSpan(int normalTextColor, int pressedTextColor, int pressedBackgroundColor) {
        mNormalTextColor = normalTextColor;
        mPressedTextColor = pressedTextColor;
        mPressedBackgroundColor = pressedBackgroundColor;
    }

    public void setPressed(boolean isPressed) {
        mIsPressed = isPressed;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(mIsPressed ? mPressedTextColor : mNormalTextColor);
        // Cleared to transparent when not pressed rather than left as the paint had it.
        ds.bgColor = mIsPressed ? mPressedBackgroundColor : Color.TRANSPARENT;
        // Set after super, overriding ClickableSpan's default link colour and underline.
        ds.setUnderlineText(false);
    }
}
