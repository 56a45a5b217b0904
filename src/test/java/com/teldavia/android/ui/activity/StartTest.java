package com.teldavia.android.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.teldavia.android.AppRunner;
import com.teldavia.android.R;
import com.teldavia.android.model.NewsListItem;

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
        assertTrue("splash goes on", runner.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));

        HomeActivity home = runner.follow(splash, HomeActivity.class);
        ListView list = (ListView) home.findViewById(R.id.player_news_list);
        assertTrue("news loaded", runner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        runner.settle(300);
        System.out.println("Screen reached: " + home.getClass().getSimpleName());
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
        HomeActivity home = runner.follow(splash, HomeActivity.class);
        NewsItemActivity item = runner.follow(home, NewsItemActivity.class);
        assertTrue("the linked item is shown", runner.waitFor(() -> {
            TextView title = (TextView) item.findViewById(R.id.text_player_title);
            return title != null && "Drew Fenwick posts season-high numbers".equals(title.getText().toString());
        }));
    }
}
