/*
 * Opens Home's first news item, taps its source link with raw touch events, and checks that
 * BrowserActivity loads the item's page from the test server. It also checks that the app's name
 * and version are appended to the web view's user agent.
 */
package com.teldavia.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldavia.android.AppRunner;
import com.teldavia.android.R;
import com.teldavia.android.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The in-app browser, opened from a news item's source link.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    @Test
    public void newsSourceLinkOpensThePageInTheAppsBrowser() throws Exception {
        HomeActivity home = DraftToolWebViewActivityTest.launch(runner);
        ListView list = (ListView) home.findViewById(R.id.player_news_list);
        // The list fills asynchronously after launch, so the test waits until the adapter has at
        // least one row.
        assertTrue(runner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        // performItemClick needs a row view, so one is built from the adapter for position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        NewsItemActivity item = runner.follow(home, NewsItemActivity.class);
        // A touch can only be mapped to a link once the text view has its text and a layout, so
        // both are waited for.
        assertTrue(runner.waitFor(() -> {
            TextView source = (TextView) item.findViewById(R.id.tv_news_source);
            return source != null && source.getText().length() > 0 && source.getLayout() != null;
        }));

        TextView source = (TextView) item.findViewById(R.id.tv_news_source);
        // One pixel inside the total padding lands on the first character of the text.
        float x = source.getTotalPaddingLeft() + 1, y = source.getTotalPaddingTop() + 1;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap on the link.
        source.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        source.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        BrowserActivity browser = runner.follow(item, BrowserActivity.class);

        WebView web = (WebView) browser.findViewById(R.id.playerline_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://127.0.0.1:" + runner.server.getPort() + "/news/5037", url);
        assertTrue(DraftToolWebViewActivityTest.fetch(url).contains("Drew Fenwick posts season-high numbers"));
        // The user agent must end with " (<app name> <version>)", built from the same resource and
        // version helper the app uses.
        assertTrue(web.getSettings().getUserAgentString().endsWith(
                " (" + browser.getString(R.string.app_name) + " " + Utils.getAppVersion(browser) + ")"));
    }
}
