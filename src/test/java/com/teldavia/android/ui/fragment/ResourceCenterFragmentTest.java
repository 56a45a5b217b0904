/*
 * Drives the app end to end under Robolectric through an AppRunner that owns a local server and
 * its data store. The test makes the member pro in the store, launches twice with a log-in
 * between, then opens the resource list, a category, a web item and a mail item. At each step it
 * checks the screen reached and the request or Intent it produced. The shared launch helper drains
 * Intents left from the previous launch, starts SplashActivity as the launcher would, and follows
 * it to HomeActivity.
 */
package com.teldavia.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.teldavia.android.AppRunner;
import com.teldavia.android.R;
import com.teldavia.android.ui.activity.HomeActivity;
import com.teldavia.android.ui.activity.ResourceCategoryActivity;
import com.teldavia.android.ui.activity.ResourceCenterBrowser;
import com.teldavia.android.ui.activity.SplashActivity;
import com.teldavia.android.utils.managers.ConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Resource center for a member: Home's Resource Center section (selected by the drawer's
 * row, hidden in this flavor) lists resources/{sport}.json; a category lists its items; a web
 * item opens in ResourceCenterBrowser, an e-mail item in the mail app.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceCenterFragmentTest {
    /**
     * Created fresh for each test and stopped in tearDown, so each test gets its own server and
     * app.
     */
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
        AppRunner.withoutFacebookAppLinkCheck();
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    @Test
    public void memberBrowsesResources() {
        // The expiry date lies far ahead, so the member counts as pro once the config loads.
        runner.server.store().setPro("puckreader@example.com", true, "2099-12-31 00:00:00");
        // The member started the app and logged in before; now starts it again.
        launch();
        assertTrue(runner.logIn("puckreader@example.com", "reader123"));
        HomeActivity home = launch();
        // Pro status arrives from the server asynchronously, and the rest of the test relies on
        // it.
        assertTrue(runner.waitFor(() -> ConfigManager.getInstance().getProConfig().isPro()));

        home.findViewById(R.id.tv_resource_center).performClick();
        assertTrue(runner.waitFor(() -> home.findViewById(R.id.lv_categories) != null));
        ListView categories = (ListView) home.findViewById(R.id.lv_categories);
        // Two categories are expected from the server's data for the sport.
        assertTrue(runner.waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 2));
        // Confirms the list was fetched from the server's NHL resource file.
        assertTrue(runner.server.requests().stream().anyMatch(r -> r.startsWith("GET /Api/v3/resources/NHL.json")));

        // Position 1 and id 1 select the second category.
        categories.performItemClick(categories.getChildAt(1), 1, 1);
        ResourceCategoryActivity category = runner.follow(home, ResourceCategoryActivity.class);
        ListView items = (ListView) category.findViewById(R.id.lv_resources);
        assertEquals(2, items.getAdapter().getCount());

        items.performItemClick(items.getChildAt(0), 0, 0);
        ResourceCenterBrowser browser = runner.follow(category, ResourceCenterBrowser.class);
        WebView web = (WebView) browser.findViewById(R.id.playerline_webview);
        // The item's link resolves against the local server, so the expected URL carries the
        // server's port followed by the type=mobile query.
        assertEquals("http://127.0.0.1:" + runner.server.getPort() + "/about?type=mobile",
                shadowOf(web).getLastLoadedUrl());

        items.performItemClick(items.getChildAt(1), 1, 1);
        // The mail item starts no app screen. It sends a SENDTO Intent, which is read from the
        // category activity's queue.
        Intent mail = shadowOf(category).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@support.example", mail.getDataString());
    }

    private HomeActivity launch() {
        // Empties the application's queue of started Intents, so leftovers of an earlier launch
        // are not mistaken for this one's.
        while (shadowOf(runner.app).getNextStartedActivity() != null) {
            // screens the earlier run started
        }
        SplashActivity splash = runner.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(runner.app, SplashActivity.class));
        // Splash hands off asynchronously, so the helper waits until Splash has started its next
        // screen before following it.
        assertTrue(runner.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
        return runner.follow(splash, HomeActivity.class);
    }
}
