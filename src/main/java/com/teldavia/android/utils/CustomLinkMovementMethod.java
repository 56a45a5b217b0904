/*
 * Link handler for text views that, when a finger lifts over a URLSpan, opens the in-app browser
 * activity and logs a tracking event. setContext must be called first; without an activity, every
 * touch goes to the plain LinkMovementMethod behavior.
 */
package com.teldavia.android.utils;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.teldavia.android.ui.activity.BrowserActivity;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

/**
 * Opens a tapped link inside the app's browser screen instead of an outside browser. The url set
 * with setUrl is opened; without one, the link's own url is.
 */
public class CustomLinkMovementMethod extends LinkMovementMethod {

    private FragmentActivity mContext;
    private String mUrl;

    public void setContext(FragmentActivity context) {
        mContext = context;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mContext != null) {
            // Touch coordinates become layout coordinates by removing padding and adding scroll,
            // so the offset lookup matches the laid-out text.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            // Finds the line under y, then the character offset nearest x on that line.
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
            if (links.length != 0) {
                // A non-empty url from setUrl wins over the span's own url; when several spans
                // share the offset, the first is used.
                String url = (mUrl != null && !mUrl.isEmpty()) ? mUrl : links[0].getURL();
                Intent intent = new Intent(mContext, BrowserActivity.class);
                intent.putExtra("SELECTED_ACTION", 0);
                intent.putExtra("SELECTED_FEED_URL", url);
                mContext.startActivity(intent);
                new PLTrackingHelper(mContext).trackEvent("NewsItemSourceOpen", "Navigation", url, null);
                // Consuming the event keeps the base class from also firing the span's own click.
                return true;
            }
        }
        // Other actions, taps off a link, or a missing activity fall through to the default
        // handling.
        return super.onTouchEvent(widget, buffer, event);
    }
}
