/*
 * Drives a floating label for text inputs: when a field is blank its label slides out and the
 * input fills the row's height, and when that field first gets text the label slides back in and
 * the input shrinks to its content. One instance tracks which field was last seen blank, so calls
 * for different fields through the same instance affect each other.
 */
package com.teldavia.android.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldavia.android.R;

public class AnimatedEditTextUtils {

    /**
     * Field last seen blank; the label is restored only when that same field later gets text. It
     * starts null, so a non-null field that begins filled is left alone until it has been seen
     * blank once.
     */
    private UserInputFields mPrevFocusedInputField;
    private boolean mWasFocusedEtEmpty = true;
    private Context mContext;

    public AnimatedEditTextUtils(Context context) {
        mContext = context;
    }

    /**
     * Hides the label with an animation and makes the input fill the parent's height, centered
     * vertically; the passed params are changed in place and then applied.
     */
    public void handleEmptyField(LinearLayout.LayoutParams params, EditText editText, TextView textView) {
        textView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_out_up));
        textView.setVisibility(View.GONE);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.leftMargin = Utils.dpToPx(10);
        editText.setLayoutParams(params);
    }

    private void handleFilledField(LinearLayout.LayoutParams params, EditText editText, TextView textView) {
        textView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_top));
        textView.setVisibility(View.VISIBLE);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.leftMargin = Utils.dpToPx(10);
        editText.setLayoutParams(params);
    }

    /**
     * Whitespace-only text counts as blank. Example: field A cleared gives label hidden, flag
     * true, A recorded; typing 'J' in A shows the label and sets the flag false; typing 'Jo'
     * matches neither branch, so the label is not re-animated on each keystroke.
     */
    public void applyShowHideLogic(EditText editText, TextView textView, UserInputFields currentInputField) {
        // Fresh params on each call, so the gravity set by handleEmptyField does not carry into
        // the filled state.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (editText.getText().toString().trim().isEmpty()) {
            handleEmptyField(params, editText, textView);
            mWasFocusedEtEmpty = true;
            mPrevFocusedInputField = currentInputField;
        } else if (mWasFocusedEtEmpty && currentInputField == mPrevFocusedInputField) {
            handleFilledField(params, editText, textView);
            mWasFocusedEtEmpty = false;
        }
    }

    /**
     * Same width and height as the params built inside applyShowHideLogic, for resetting an input.
     */
    public LinearLayout.LayoutParams getDefaultLayoutParams() {
        return new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
