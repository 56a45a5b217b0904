package com.teldavia.android.ui.view;

/**
 * Shows loaded images cropped to a circle, optionally with a border of the given colour and width
 * in pixels.
 */
public class CircleBitmapDisplayer extends com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer {

    public CircleBitmapDisplayer() {
        super();
    }

    public CircleBitmapDisplayer(int borderColor, int borderWidth) {
        super(borderColor, borderWidth);
    }
}
