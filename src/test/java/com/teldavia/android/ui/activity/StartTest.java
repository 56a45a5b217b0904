package com.teldavia.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.teldavia.android.AppRunner;
import com.teldavia.android.R;
import com.teldavia.android.model.NewsListItem;
import com.teldavia.android.utils.ViewPagerItemsHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start from its launcher, against the backend stand-in. Also the README's start
 * command (mvn test -Dtest=StartTest): it prints the screen reached and the news rows, and saves
 * each screen as a PNG under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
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
    public void launcherReachesHomeWithTheNewsFeed() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(runner.app, SplashActivity.class);
        SplashActivity splash = runner.start(SplashActivity.class, launcher);
        AppRunner.screenshot(splash, "1-splash");
        // Polling for the next started activity waits out the splash's own work without a fixed
        // sleep.
        assertTrue("splash goes on", runner.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));

        HomeActivity home = runner.cover(splash, HomeActivity.class);
        // The first launch's welcome covers Home until it is answered.
        OnLaunchActivity welcome = runner.cover(home, OnLaunchActivity.class);
        // 300 ms of settling lets the welcome lay out before its answer button is clicked.
        runner.settle(300);
        welcome.findViewById(R.id.btn_answer).performClick();
        // Back from the welcome returns to Home, whose feed is then polled until it shows rows.
        runner.back(welcome);
        assertTrue("news loaded", runner.waitFor(() -> shownFeed(home) != null));
        ListView list = shownFeed(home);
        runner.settle(300);
        System.out.println("Screen reached: " + home.getClass().getSimpleName());
        // Only NewsListItem entries are printed, as name and title; other adapter entries are
        // skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof NewsListItem) {
                System.out.println("  " + ((NewsListItem) row).Name + ": " + ((NewsListItem) row).title);
            }
        }
        System.out.println("Saved " + AppRunner.screenshot(home, "2-home"));
    }

    @Test
    public void newsItemDeepLinkOpensThatItem() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("playerline://app/newsitem/5037"))
                .setClass(runner.app, SplashActivity.class);
        SplashActivity splash = runner.start(SplashActivity.class, link);
        assertTrue(runner.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
        HomeActivity home = runner.cover(splash, HomeActivity.class);
        NewsItemActivity item = runner.cover(home, NewsItemActivity.class);
        assertLinkedItemShownOnceThenHomesFeed(runner, home, item);
    }

    /** The linked item shows, once in its pager; Back from it shows Home's feed. */
    public static void assertLinkedItemShownOnceThenHomesFeed(AppRunner runner, HomeActivity home, NewsItemActivity item) {
        // Polls until the item screen's title view exists and shows the linked item's title; the
        // view can be null while the pager is still building its pages.
        assertTrue("the linked item is shown", runner.waitFor(() -> {
            TextView title = (TextView) item.findViewById(R.id.text_player_title);
            return title != null && "Drew Fenwick posts season-high numbers".equals(title.getText().toString());
        }));
        // Settling lets the pager finish adding items before they are counted.
        runner.settle(500);
        int shown = 0;
        // Counts pager entries whose Id is 5037, the id in the deep link. A count of 2 would mean
        // the linked item was added again next to a page that already held it.
        for (NewsListItem news : ViewPagerItemsHolder.getInstance().getNewsListItems()) {
            shown += news.Id == 5037 ? 1 : 0;
        }
        assertEquals("the linked item stands once in the pager", 1, shown);

        runner.back(item);
        assertTrue("Home shows its feed", runner.waitFor(() -> shownFeed(home) != null));
    }

    /** Home's news list when it shows rows, else null. */
    private static ListView shownFeed(HomeActivity home) {
        // Returns null for a missing view, a hidden list, no adapter or an empty one, so waitFor
        // keeps polling until none of these holds.
        ListView list = (ListView) home.findViewById(R.id.player_news_list);
        return list != null && list.isShown() && list.getAdapter() != null && list.getAdapter().getCount() > 0
                ? list : null;
    }
}
