package com.teldavia.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * Comment field that suggests users for the "@mention" being typed. Only the word after the last
 * '@' is filtered, and a chosen suggestion replaces that word instead of the whole text.
 */
public class CustomAutoCompleteTextView extends AutoCompleteTextView {

    public CustomAutoCompleteTextView(Context context) {
        super(context);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Index of the '@' that starts the mention being typed, or -1 when the text after the last '@'
     * already holds a space.
     */
    private int getMentionStart() {
        String text = getText().toString();
        int at = text.lastIndexOf('@');
        return (at >= 0 && text.indexOf(' ', at) < 0) ? at : -1;
    }

    @Override
    public boolean enoughToFilter() {
        return getMentionStart() >= 0;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        int at = getMentionStart();
        if (at >= 0) {
            super.performFiltering(text.subSequence(at + 1, text.length()), keyCode);
        } else {
            dismissDropDown();
        }
    }

    @Override
    protected void replaceText(CharSequence text) {
        int at = getMentionStart();
        String prefix = at >= 0 ? getText().toString().substring(0, at + 1) : getText().toString();
        super.replaceText(prefix + text + " ");
    }
}
