/*
 * Covers Home's news feed fragment: paging on scroll and on pull-to-refresh, rows that open an
 * item or a web page, the followed-players feed, empty states and the filter alert, and the
 * prediction row. feed waits until a list holds an exact count of rows, and newsRows leaves out ad
 * slots when counting. So the counts 25, 26, 32 and 33 are news rows plus any prediction row. pull
 * calls onRefresh on the fragment directly instead of swiping. rowOf and predictionRow find
 * adapter positions by news ID or by a present prediction. Each test starts Home through its own
 * AppRunner.
 */
package com.teldavia.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.teldavia.android.AppRunner;
import com.teldavia.android.R;
import com.teldavia.android.model.NewsListItem;
import com.teldavia.android.ui.activity.BrowserActivity;
import com.teldavia.android.ui.activity.HomeActivity;
import com.teldavia.android.ui.activity.NewsFilterActivity;
import com.teldavia.android.ui.activity.NewsItemActivity;
import com.teldavia.android.ui.activity.PlayerProfileItemActivity;
import com.teldavia.android.utils.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The news feed on the home screen: paging, refresh, rows, the followed feed, its empty state and alerts. */
@RunWith(RobolectricTestRunner.class)
public class NewsFeedFragmentTest {
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    /**
     * Polls until the list exists, has an adapter and shows exactly this many news rows, so a
     * count that goes past the target also fails. On timeout the message reports the count
     * actually seen, or 0 when the list or adapter is missing.
     */
    private ListView feed(HomeActivity home, int listId, int rows) {
        boolean shown = runner.waitFor(() -> {
            ListView list = (ListView) home.findViewById(listId);
            return list != null && list.getAdapter() != null && newsRows(list) == rows;
        });
        ListView list = (ListView) home.findViewById(listId);
        assertTrue("feed shows " + rows + " news rows, not " + (list == null || list.getAdapter() == null ? 0
                : newsRows(list)), shown);
        return list;
    }

    /** Rows of news (and the prediction row), leaving out the ad slots between them. */
    private static int newsRows(ListView list) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every adapter item is cast to NewsListItem, so an item of another type would throw
            // here.
            NewsListItem row = (NewsListItem) list.getAdapter().getItem(i);
            // An ad slot adds 0 and any other row adds 1. For example, 25 news items with 3 ad
            // slots give getCount 28 but newsRows 25.
            n += row.isShowFlurryAds() || row.showInternalAds() ? 0 : 1;
        }
        return n;
    }

    /**
     * Returns the first position whose item carries a prediction, and throws if none does.
     */
    private static int predictionRow(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((NewsListItem) list.getAdapter().getItem(i)).getNewsItemPrediction() != null) {
                return i;
            }
        }
        throw new AssertionError("no prediction row");
    }

    /**
     * The fragment in fragment_container is cast to OnRefreshListener, which throws if it is not
     * one; onRefresh starts the same reload a swipe would.
     */
    private static void pull(HomeActivity home) {
        ((SwipeRefreshLayout.OnRefreshListener) home.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container)).onRefresh();
    }

    /**
     * Matches the item's string ID field exactly and returns the first matching position.
     */
    private static int rowOf(ListView list, String newsId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (newsId.equals(((NewsListItem) list.getAdapter().getItem(i)).ID)) {
                return i;
            }
        }
        throw new AssertionError("no row for news " + newsId);
    }

    @Test
    public void feedPagesAsTheListScrollsAndReloadsOnPull() {
        HomeActivity home = runner.startHome();
        ListView list = feed(home, R.id.player_news_list, 25);
        View footer = home.findViewById(R.id.pb_next_page);

        // Selecting the last position is how the list reaches its end, which triggers the request
        // for the next page.
        list.setSelection(list.getAdapter().getCount() - 1);
        // Only 50 ms of main-looper time runs, which catches the footer before the page has
        // arrived.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals("the footer shows while the next page loads", View.VISIBLE, footer.getVisibility());
        // The second page adds 7 news rows: 25 plus 7 gives 32.
        feed(home, R.id.player_news_list, 32);
        assertEquals(View.GONE, footer.getVisibility());

        // next_items 0 was the last page: scrolling to the end asks for nothing more
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(View.GONE, footer.getVisibility());
        // Waiting 300 ms more shows that no late page arrives, since the count stays at 32.
        runner.settle(300);
        assertEquals(32, newsRows(list));

        // the last item, from page 1, opened: its pager goes on with page 2
        list.performItemClick(list.getChildAt(0), list.getAdapter().getCount() - 1, 0);
        runner.follow(home, NewsItemActivity.class);
        // Waits until the server's request log holds the page-2 newslist request made after the
        // item screen opened.
        assertTrue(runner.waitFor(() -> runner.server.requests().contains("GET /Api/v3/newslist/NHL/2.json {}")));

        pull(home);
        // After the refresh the feed is back to its first page of 25 rows.
        feed(home, R.id.player_news_list, 25);
        // the refreshed feed pages again
        list.setSelection(list.getAdapter().getCount() - 1);
        feed(home, R.id.player_news_list, 32);
    }

    @Test
    public void rowsOpenTheItemOrItsPage() {
        HomeActivity home = runner.startHome();
        ListView list = feed(home, R.id.player_news_list, 25);

        // Positions are looked up by ID because ad slots shift them.
        int row = rowOf(list, "5046");
        list.performItemClick(list.getChildAt(0), row, row);
        NewsItemActivity item = runner.follow(home, NewsItemActivity.class);
        assertEquals(5046L, item.getIntent().getLongExtra(NewsItemActivity.SELECTED_NEWS_ITEM_ID, 0));
        runner.settle(300);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only the opened position may read as read; every other position, ad slots included,
            // must not.
            assertEquals("read row " + i, i == row, ((NewsListItem) list.getAdapter().getItem(i)).isNewsItemRead(home));
        }

        row = rowOf(list, "5045");
        list.performItemClick(list.getChildAt(0), row, row);
        BrowserActivity page = runner.follow(home, BrowserActivity.class);
        // Item 5045 opens in BrowserActivity with its page URL instead of NewsItemActivity.
        assertTrue(page.getIntent().getStringExtra("SELECTED_FEED_URL").endsWith("/news/5045"));
        // the feed still goes on with its next page
        list.setSelection(list.getAdapter().getCount() - 1);
        feed(home, R.id.player_news_list, 32);
    }

    @Test
    public void followedFeedShowsOnlyFollowedPlayersNews() throws Exception {
        // The token is cut out of the raw login JSON with a regex. If no token matches, replaceAll
        // returns the whole response unchanged.
        String token = runner.call("/Api/v3/login.json", "email", "linehawk@example.com", "password", "hawk1234")
                .replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
        // Player 4101 is followed through the API before Home starts, so the followed feed has
        // that player's news to show.
        runner.call("/Api/v3/addfavplayer.json", "token", token, "email", "linehawk@example.com", "player_id", "4101");
        HomeActivity home = runner.startHome("linehawk@example.com", "hawk1234");
        // Logged in, the feed shows 26 rows, against 25 for the anonymous start in the first test.
        feed(home, R.id.player_news_list, 26);
        ((Spinner) home.findViewById(R.id.sp_news_type)).setSelection(1);
        // Spinner position 1 switches to the followed feed, which lives in its own list view,
        // favorite_news_list.
        ListView list = feed(home, R.id.favorite_news_list, 5);
        String linePlayer = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            NewsListItem row = (NewsListItem) list.getAdapter().getItem(i);
            // The prediction row's player id is recorded apart from the rest; every other non-ad
            // row must name the followed player.
            if (row.getNewsItemPrediction() != null) {
                linePlayer = row.getNewsItemPrediction().playerId;
            } else if (!row.isShowFlurryAds() && !row.showInternalAds()) {
                assertEquals("Yuri Ingram", row.Name);
            }
        }
        // the line to predict is the followed player's
        assertEquals("4101", linePlayer);
    }

    @Test
    public void emptyFeedsShowTheEmptyStateOrTheAlert() {
        // The account is made Pro on the server first, so the Pro-only source choices in the news
        // filter can be used later.
        runner.server.store().setPro("statnerd@example.com", true, "2030-01-01 00:00:00");
        HomeActivity home = runner.startHome("statnerd@example.com", "nerd1234");
        feed(home, R.id.player_news_list, 26);
        ((Spinner) home.findViewById(R.id.sp_news_type)).setSelection(1);
        // With no followed players, the followed feed shows its empty container instead of rows.
        assertTrue("followed feed without players shows its empty state", runner.waitFor(() -> {
            View empty = home.findViewById(R.id.ll_empty_container);
            return empty != null && empty.getVisibility() == View.VISIBLE;
        }));

        // all news, every source switched off in the news filter (a Pro choice)
        ((Spinner) home.findViewById(R.id.sp_news_type)).setSelection(0);
        feed(home, R.id.player_news_list, 26);
        shadowOf(home).clickMenuItem(R.id.action_filter);
        NewsFilterActivity filter = runner.follow(home, NewsFilterActivity.class);
        ListView sources = (ListView) filter.findViewById(R.id.lv_news_sources);
        // Starts at 1 and leaves position 0 alone. Each row is scrolled into view and settled,
        // then its checkbox is found among the visible children at i minus the first visible
        // position.
        for (int i = 1; i < sources.getAdapter().getCount(); i++) {
            sources.setSelection(i);
            runner.settle(50);
            sources.getChildAt(i - sources.getFirstVisiblePosition()).findViewById(R.id.cb_news_source).performClick();
        }
        filter.findViewById(R.id.tv_save).performClick();
        // Home gets the filter's result code and intent by hand through its shadow, under an
        // intent for NewsFilterActivity.
        shadowOf(home).receiveResult(new Intent(home, NewsFilterActivity.class), shadowOf(filter).getResultCode(),
                shadowOf(filter).getResultIntent());
        // With every source off, the feed shows an alert with the no-match message rather than the
        // empty container.
        assertTrue("the feed's alert shows its message", runner.waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing()
                    && "No news matches your filter.".equals(shadowOf(dialog).getMessage().toString());
        }));
    }

    @Test
    public void predictionRowTakesALineAndOpensThePlayer() {
        HomeActivity home = runner.startHome("benchboss@example.com", "boss1234");
        ListView list = feed(home, R.id.player_news_list, 26);
        // The prediction row's item is kept so its player id can be compared after the reload.
        int at = predictionRow(list);
        NewsListItem prediction = (NewsListItem) list.getAdapter().getItem(at);

        // Scrolling to the prediction row also loads page 2, so the feed reaches 33 and the row
        // has a child view.
        list.setSelection(at);
        feed(home, R.id.player_news_list, 33);
        // The child index is the adapter position minus the first visible position.
        View row = list.getChildAt(at - list.getFirstVisiblePosition());
        // a session the server no longer accepts: its alert shows and the row can be tapped again
        String token = SharedPreference.getData(runner.app, SharedPreference.APPTOKEN);
        // The real token is kept in token, and one the server rejects is stored in its place.
        SharedPreference.putData(runner.app, SharedPreference.APPTOKEN, "0123456789abcdef0123456789abcdef");
        row.findViewById(R.id.prediction_bar_predict_higher_ll).performClick();
        assertTrue(runner.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog
                .getLatestAlertDialog()).getMessage().toString().startsWith("Your session is no longer valid")));
        // After the alert is dismissed, the row must be usable again: its progress bar is hidden
        // and the predict buttons are back.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The row is found again by position after the alert, since the earlier view may no longer
        // be the one shown.
        View refused = list.getChildAt(predictionRow(list) - list.getFirstVisiblePosition());
        assertEquals(View.GONE, refused.findViewById(R.id.pb_prediction).getVisibility());
        assertEquals(View.VISIBLE, refused.findViewById(R.id.prediction_bar_predict_lower_ll).getVisibility());
        // The real session is restored so that the later prediction is accepted.
        SharedPreference.putData(runner.app, SharedPreference.APPTOKEN, token);

        // Tapping the player name opens PlayerProfileItemActivity with the prediction's player id.
        row.findViewById(R.id.text_player_name).performClick();
        PlayerProfileItemActivity profile = runner.follow(home, PlayerProfileItemActivity.class);
        assertEquals(prediction.getNewsItemPrediction().playerId, profile.getIntent().getStringExtra("SELECTED_PLAYER_ITEM"));

        row.findViewById(R.id.prediction_bar_predict_higher_ll).performClick();
        assertTrue("the row says the prediction was received", runner.waitFor(() ->
                row.findViewById(R.id.tv_prediction_received).getVisibility() == View.VISIBLE));
        // An accepted prediction removes its row, so the feed drops from 33 to 32.
        assertTrue("and leaves the feed", runner.waitFor(() -> newsRows(list) == 32));
        // the server now has the prediction: the reloaded feed offers another line
        pull(home);
        feed(home, R.id.player_news_list, 26);
        // After the reload, back at 26 rows, the prediction row names a different player than the
        // one just answered.
        assertFalse(prediction.getNewsItemPrediction().playerId.equals(
                ((NewsListItem) list.getAdapter().getItem(predictionRow(list))).getNewsItemPrediction().playerId));
    }
}
