/*
 * Drives the news filter screen under Robolectric, with a fresh AppRunner for each test. Each test
 * starts the home screen, waits for the player news list to fill, and opens the filter from the
 * home menu, then changes choices and saves them. The saved FilterData is read back through
 * SharedPreference. The filter's result is then handed to the home activity with receiveResult so
 * the feed reloads with the new filter. The three tests cover a Pro account narrowing the feed,
 * the followed-only choice, and the dialogs a guest and then a non-Pro member get.
 */
package com.teldavia.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import com.teldavia.android.AppRunner;
import com.teldavia.android.R;
import com.teldavia.android.model.NewsListItem;
import com.teldavia.android.ui.dialog.LoginOptionsDialog;
import com.teldavia.android.ui.dialog.ProRequiredDialog;
import com.teldavia.android.utils.FilterData;
import com.teldavia.android.utils.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The news filter, started from the home screen's menu: its choices, where they are kept, and its gates. */
@RunWith(RobolectricTestRunner.class)
public class NewsFilterActivityTest {
    /**
     * Built in setUp and stopped in tearDown, so each test gets its own runner.
     */
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    private HomeActivity home(String email, String password) {
        // Null credentials start the app as a guest, as the gate test does.
        HomeActivity home = runner.startHome(email, password);
        // Fails the test unless the feed adapter gets at least one row, so the filter always opens
        // over a loaded feed.
        assertTrue(runner.waitFor(() -> {
            ListView list = (ListView) home.findViewById(R.id.player_news_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        }));
        return home;
    }

    private NewsFilterActivity openFilter(HomeActivity home) {
        shadowOf(home).clickMenuItem(R.id.action_filter);
        // The menu click starts the filter, and follow hands back that started activity; the
        // settle lets it lay out before its views are looked up.
        NewsFilterActivity filter = runner.follow(home, NewsFilterActivity.class);
        runner.settle(100);
        return filter;
    }

    private static RadioButton position(NewsFilterActivity filter, String name) {
        // The positions container's first child is the radio group; every child of it is cast to
        // RadioButton, so the group must hold nothing else.
        ViewGroup group = (ViewGroup) ((ViewGroup) filter.findViewById(R.id.ll_player_positions_container)).getChildAt(0);
        for (int i = 0; i < group.getChildCount(); i++) {
            if (name.equals(((RadioButton) group.getChildAt(i)).getText().toString())) {
                return (RadioButton) group.getChildAt(i);
            }
        }
        // An unknown label fails the test here instead of clicking the wrong button.
        throw new AssertionError("no position " + name);
    }

    private void switchSource(NewsFilterActivity filter, int index) {
        ListView sources = (ListView) filter.findViewById(R.id.lv_news_sources);
        // Source rows sit one position below their index, so source 0 is at list position 1;
        // scrolling to it first makes sure its row exists.
        sources.setSelection(index + 1);
        runner.settle(50);
        // ListView children are only the visible rows, so the child index is the list position
        // minus the first visible one; for source 0 with the list at its top, 1 - 0 gives child 1.
        sources.getChildAt(index + 1 - sources.getFirstVisiblePosition()).findViewById(R.id.cb_news_source).performClick();
    }

    private static boolean shows(NewsFilterActivity filter, Class<?> dialog) {
        // Looks for a shown dialog by its fragment class among the activity's support fragments.
        for (Fragment f : filter.getSupportFragmentManager().getFragments()) {
            if (dialog.isInstance(f)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void positionAndSourcesAreSavedAndNarrowTheFeed() {
        // Makes this account Pro; the gate test shows a position or source change is refused
        // without it.
        runner.server.store().setPro("statnerd@example.com", true, "2030-01-01 00:00:00");
        HomeActivity home = home("statnerd@example.com", "nerd1234");
        NewsFilterActivity filter = openFilter(home);
        position(filter, "Centers").performClick();
        switchSource(filter, 0);
        filter.findViewById(R.id.tv_save).performClick();
        assertTrue(filter.isFinishing());

        FilterData saved = SharedPreference.getNewsFilterData(home);
        // Centers is saved under the code C, and unchecking the first source saves wire as the
        // excluded list.
        assertEquals("C", saved.getSelectedPlayerPosition());
        assertEquals("wire", saved.getCommaSeparatedExcludedSources());
        // Robolectric does not pass the filter's result back to home by itself, so it is delivered
        // here to set off the reload.
        shadowOf(home).receiveResult(new Intent(home, NewsFilterActivity.class), shadowOf(filter).getResultCode(),
                shadowOf(filter).getResultIntent());
        assertTrue("the centers' news without the wire reports", runner.waitFor(() -> {
            ListView list = (ListView) home.findViewById(R.id.player_news_list);
            // Waits for at least five rows so the check runs on the reloaded list and not on an
            // empty one.
            if (list == null || list.getAdapter() == null || list.getAdapter().getCount() < 5) {
                return false;
            }
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                NewsListItem row = (NewsListItem) list.getAdapter().getItem(i);
                // Rows that carry a prediction or an ad are skipped; any other row fails the wait
                // if its player is not a C or it comes from Wire Report.
                if (row.getNewsItemPrediction() == null && !row.isShowFlurryAds() && !row.showInternalAds() && (!"C".equals(row.Position) || "Wire Report".equals(row.source))) {
                    return false;
                }
            }
            return true;
        }));
        // an item opened from the narrowed feed: its pager goes on with the centers' next page
        ListView list = (ListView) home.findViewById(R.id.player_news_list);
        list.performItemClick(list.getChildAt(0), 1, 1);
        ViewPager pager = (ViewPager) runner.follow(home, NewsItemActivity.class).findViewById(R.id.news_item_pager);
        // Going to the pager's last item makes it ask for more; the expected request carries
        // position C and page 1, so the filter holds while paging.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        assertTrue(runner.waitFor(() -> runner.server.requests().stream().anyMatch(r -> r.startsWith("POST /Api/v3/newslist/NHL/C/1.json"))));
    }

    @Test
    public void followedOnlyIsSavedAndShowsTheFollowedFeed() {
        HomeActivity home = home("linehawk@example.com", "hawk1234");
        NewsFilterActivity filter = openFilter(home);
        // Chooses followed players only; no Pro is set up for this account.
        filter.findViewById(R.id.rb_players_follow).performClick();
        filter.findViewById(R.id.tv_save).performClick();
        assertTrue(SharedPreference.getNewsFilterData(home).isOnlyFollowPlayers());
        shadowOf(home).receiveResult(new Intent(home, NewsFilterActivity.class), shadowOf(filter).getResultCode(),
                shadowOf(filter).getResultIntent());
        // The followed feed has its own list view, so its appearance shows home switched feeds.
        assertTrue(runner.waitFor(() -> home.findViewById(R.id.favorite_news_list) != null));
    }

    @Test
    public void gatesAskForLogInThenForPro() {
        HomeActivity guestHome = home(null, null);
        NewsFilterActivity guest = openFilter(guestHome);
        guest.findViewById(R.id.rb_players_follow).performClick();
        runner.settle(50);
        assertTrue("followed only asks a guest to log in", shows(guest, LoginOptionsDialog.class));
        // The refused choice leaves all players selected.
        assertTrue(((RadioButton) guest.findViewById(R.id.rb_all_players)).isChecked());
        RadioButton centers = position(guest, "Centers");
        centers.performClick();
        // A guest's tap on a position does not select it.
        assertFalse(centers.isChecked());
        guest.findViewById(R.id.rb_players_follow).performClick();
        assertTrue("still all players after a position was tapped", ((RadioButton) guest.findViewById(R.id.rb_all_players)).isChecked());
        // Closed so the next openFilter follows a new filter activity opened for the logged-in
        // member.
        guest.finish();

        // Logs in on the same home screen, which is then reused.
        assertTrue(runner.logIn("linehawk@example.com", "hawk1234"));
        NewsFilterActivity member = openFilter(guestHome);
        centers = position(member, "Centers");
        centers.performClick();
        runner.settle(50);
        assertTrue("a position needs Pro", shows(member, ProRequiredDialog.class));
        assertFalse(centers.isChecked());
        switchSource(member, 0);
        // The first source's box is still checked after the tap, so the change was refused.
        assertTrue("so do the sources", ((android.widget.CheckBox) ((ListView) member.findViewById(R.id.lv_news_sources))
                .getChildAt(1 - ((ListView) member.findViewById(R.id.lv_news_sources)).getFirstVisiblePosition())
                .findViewById(R.id.cb_news_source)).isChecked());
        member.findViewById(R.id.rb_players_follow).performClick();
        // Followed only is accepted for a member without Pro.
        assertTrue("followed only is free unless the config restricts it",
                ((RadioButton) member.findViewById(R.id.rb_players_follow)).isChecked());
    }
}
