/*
 * Exercises the player profile screen, reached from home through the drawer's players entry and a
 * tap on a player's row. The helpers open the players list and a named profile; they wait for the
 * list adapter and then for the team text to fill, which marks the profile as loaded. The tests
 * check the bio fields, the news and comments tabs, the link buttons, comment paging, and
 * following with its notifications switch that needs Pro. The two tabs share one list, whose
 * CommentsAdapter sits inside a HeaderViewListAdapter. Server state is prepared through
 * runner.call and runner.server.store() before the screens open.
 */
package com.teldavia.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.teldavia.android.AppRunner;
import com.teldavia.android.R;
import com.teldavia.android.model.NewsListItem;
import com.teldavia.android.model.player.Player;
import com.teldavia.android.ui.adapter.CommentsAdapter;
import com.teldavia.android.ui.dialog.LoginOptionsDialog;
import com.teldavia.android.ui.dialog.ProRequiredDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** A player's profile, opened from the players list. */
@RunWith(RobolectricTestRunner.class)
public class PlayerProfileItemActivityTest {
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
     * Goes through AppStart.home, so each call starts from a freshly launched app; the players
     * screen is the activity home starts for the nav_players tap.
     */
    private PlayersScreenActivity openPlayers() {
        HomeActivity home = AppStart.home(runner);
        home.findViewById(R.id.nav_players).performClick();
        return runner.follow(home, PlayersScreenActivity.class);
    }

    /** Opens the profile of the named player from the players list. */
    private PlayerProfileItemActivity openProfile(PlayersScreenActivity players, String name) {
        ListView list = (ListView) players.findViewById(R.id.players_screen_list);
        // The list fills asynchronously; without this wait the loop below could see no adapter or
        // zero rows.
        assertTrue(runner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched on Player.getName() with equals, so the name must be given exactly
            // as the list holds it.
            if (name.equals(((Player) list.getAdapter().getItem(i)).getName())) {
                list.performItemClick(null, i, 0);
            }
        }
        PlayerProfileItemActivity profile = runner.follow(players, PlayerProfileItemActivity.class);
        TextView team = (TextView) profile.findViewById(R.id.team_text);
        // An empty team_text means the profile data has not arrived, so its length serves as the
        // readiness check for every test.
        assertTrue("profile loaded", runner.waitFor(() -> team.getText().length() > 0));
        return profile;
    }

    private static CommentsAdapter comments(ListView list) {
        // The list carries header views, so ListView wraps the adapter. Unwrapping it gives the
        // CommentsAdapter, which holds both the news and the comments.
        return (CommentsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static CharSequence followTitle(PlayerProfileItemActivity profile) {
        // The follow item's title switches between bt_follow and bt_unfollow, so the tests read it
        // to learn the follow state.
        return ((Toolbar) profile.findViewById(R.id.custom_toolbar)).getMenu().findItem(R.id.action_follow).getTitle();
    }

    @Test
    public void profileShowsBioLineNewsCommentsAndLinks() {
        PlayerProfileItemActivity profile = openProfile(openPlayers(), "Joel Brannon");
        // These values, served for player 4114, pin how the screen formats position, team,
        // experience and the predicted value.
        assertEquals("G - 68", text(profile, R.id.position_text));
        assertEquals("SLV", text(profile, R.id.team_text));
        assertEquals("4 Years in NHL", text(profile, R.id.experience_text));
        assertEquals("31.5", text(profile, R.id.predict_value_tv));

        ListView list = (ListView) profile.findViewById(R.id.lv_player_comments);
        // The news loads after the profile. The instanceof check keeps comments() from casting
        // before the header wrapper is in place.
        assertTrue("news tab", runner.waitFor(() -> list.getAdapter() instanceof HeaderViewListAdapter
                && comments(list).getPlayerNews().size() > 0));
        for (Object news : comments(list).getPlayerNews()) {
            assertTrue(((NewsListItem) news).title.startsWith("Joel Brannon"));
        }
        // at the list's end no further page is asked for: the one page held all his news
        list.setSelection(list.getCount() - 1);
        runner.settle(500);
        // Counts requests to player 4114's news path. A count of exactly one means scrolling to
        // the end asked for no second page.
        assertEquals(1, runner.server.requests().stream().filter(r -> r.contains("/playerprofilenews/4114/")).count());

        ((RadioButton) profile.findViewById(R.id.rbtn_news_with_comments)).setChecked(true);
        // Checking the comments radio button swaps the same list's content, so the wait reads the
        // adapter's comments instead of its news.
        assertTrue("comments tab", runner.waitFor(() -> comments(list).getComments().stream()
                .anyMatch(c -> "Tough matchup this week, fading him.".equals(c.comment))));

        // videos open outside the app, the other links in its browser
        list.findViewById(R.id.btn_youtube).performClick();
        Intent video = shadowOf(profile).getNextStartedActivity();
        // Skips any explicit intents, those that name a component, to reach the implicit
        // ACTION_VIEW intent the video button started.
        while (video.getComponent() != null) {
            video = shadowOf(profile).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertTrue(video.getDataString().endsWith("/player/4114/videos"));
        // Each pair holds a button id and the SELECTED_ACTION extra BrowserActivity must receive
        // from it; for example, btn_tweets must send 11.
        int[][] links = {{R.id.btn_tweets, 11}, {R.id.btn_articles, 10}, {R.id.btn_wiki, 8}, {R.id.btn_blogs, 12},
                {R.id.btn_stats, 19}};
        for (int[] link : links) {
            list.findViewById(link[0]).performClick();
            Intent browser = AppStart.started(profile, BrowserActivity.class);
            assertEquals(link[1], browser.getIntExtra("SELECTED_ACTION", 0));
        }

        // back on the news tab, a tap on the loading row while the news loads opens nothing
        ((RadioButton) profile.findViewById(R.id.rbtn_news_all)).setChecked(true);
        list.setSelection(list.getCount() - 1);
        // Runs the queued main-thread work so the list lays out its rows, including the loading
        // row at the end, before that row's position is read.
        shadowOf(Looper.getMainLooper()).idle();
        View loading = list.getChildAt(list.getChildCount() - 1);
        long now = SystemClock.uptimeMillis();
        // A real down and up touch 5 px below the loading row's top, rather than performItemClick,
        // so the list's own tap handling decides what happens. The following 500 ms idle lets any
        // click work it posts run.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, loading.getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, loading.getTop() + 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // After the tap, the adapter must still hold news.
        assertTrue("news again", runner.waitFor(() -> comments(list).getPlayerNews().size() > 0));
    }

    @Test
    public void anOlderCommentsPageGoesBelowTheFirst() throws Exception {
        // Logs in through the API directly and pulls the token out of the JSON reply: the regex
        // replaces the whole body with its captured group.
        String token = runner.call("/Api/v3/login.json", "email", "statnerd@example.com", "password", "nerd1234")
                .replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
        // Posts eleven comments on player 4114. With i = 0 the comment is "A general take" on
        // newsitem_id 0; with i = 1 to 10 they are "Take 1" to "Take 10" on item 5054.
        for (int i = 0; i <= 10; i++) {
            runner.call("/Api/v3/postcomment.json", "token", token, "email", "statnerd@example.com", "playerid", "4114",
                    "newsitem_id", i == 0 ? "0" : "5054", "comment", i == 0 ? "A general take" : "Take " + i);
        }
        PlayerProfileItemActivity profile = openProfile(openPlayers(), "Joel Brannon");
        ListView list = (ListView) profile.findViewById(R.id.lv_player_comments);
        ((RadioButton) profile.findViewById(R.id.rbtn_news_with_comments)).setChecked(true);
        // "Take 1" is shown but "A general take" is not yet, which the next-page wait below
        // depends on.
        assertTrue(runner.waitFor(() -> comments(list).getComments().stream().anyMatch(c -> "Take 1".equals(c.comment))));
        // Scrolling to the last row is what asks for the next, older page of comments.
        list.setSelection(list.getAdapter().getCount() - 1);
        assertTrue("the next page", runner.waitFor(() -> comments(list).getComments().stream()
                .anyMatch(c -> "A general take".equals(c.comment))));
        // The newest comment is still at index 1 after the older page arrives, so that page was
        // added below the first, not above it.
        assertEquals("the first page stays on top", "Take 10", comments(list).getComments().get(1).comment);
    }

    @Test
    public void followNeedsLogInThenShowsTheNotificationsSwitchWhichNeedsProAndUnfollowHidesIt() {
        PlayersScreenActivity players = openPlayers();
        // As a guest, the follow action only brings up the log-in options dialog.
        PlayerProfileItemActivity guest = openProfile(players, "Drew Fenwick");
        assertEquals(guest.getString(R.string.bt_follow), followTitle(guest).toString());
        shadowOf(guest).clickMenuItem(R.id.action_follow);
        assertTrue("asked to log in", runner.waitFor(() -> AppStart.has(guest, LoginOptionsDialog.class)));

        assertTrue(runner.logIn("statnerd@example.com", "nerd1234"));
        // Opened again from the same players screen after logging in, so this profile starts in
        // the logged-in state.
        PlayerProfileItemActivity profile = openProfile(players, "Drew Fenwick");
        SwitchCompat notifications = (SwitchCompat) profile.findViewById(R.id.switch_followed_notifications);
        // The notifications switch stays hidden until the player is followed.
        assertEquals(View.GONE, notifications.getVisibility());
        shadowOf(profile).clickMenuItem(R.id.action_follow);
        // While the follow request runs, a progress dialog shows the follow_player message.
        assertEquals(profile.getString(R.string.follow_player),
                shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertTrue("followed", runner.waitFor(() -> profile.getString(R.string.bt_unfollow).equals(followTitle(profile).toString())));
        // The screen reports the follow state back as its activity result, under
        // arg_follow_status.
        assertTrue(shadowOf(profile).getResultIntent().getBooleanExtra("arg_follow_status", false));

        assertEquals(View.VISIBLE, notifications.getVisibility());
        notifications.setChecked(true);
        assertTrue("Pro upsell", runner.waitFor(() -> AppStart.has(profile, ProRequiredDialog.class)));
        // Without Pro, the switch is set back to off after the upsell appears.
        assertEquals(false, notifications.isChecked());

        shadowOf(profile).clickMenuItem(R.id.action_follow);
        assertTrue("unfollowed", runner.waitFor(() -> profile.getString(R.string.bt_follow).equals(followTitle(profile).toString())));
        assertEquals(View.GONE, notifications.getVisibility());
        // Unfollowing flips the same result extra back to false.
        assertFalse(shadowOf(profile).getResultIntent().getBooleanExtra("arg_follow_status", true));
    }

    @Test
    public void aProMemberSwitchesTheFollowedPlayersNotificationsOn() {
        // Marks the member as Pro on the server, with an expiry far ahead, before the app starts.
        runner.server.store().setPro("linehawk@example.com", true, "2099-01-01 00:00:00");
        // Launched only to have a screen that runner.logIn can log in from.
        AppStart.home(runner);
        assertTrue(runner.logIn("linehawk@example.com", "hawk1234"));
        // the app, started again, knows the member's Pro status from its config
        PlayersScreenActivity players = openPlayers();
        PlayerProfileItemActivity profile = openProfile(players, "Hugo Sutter");
        shadowOf(profile).clickMenuItem(R.id.action_follow);
        assertTrue(runner.waitFor(() -> profile.getString(R.string.bt_unfollow).equals(followTitle(profile).toString())));

        ((SwitchCompat) profile.findViewById(R.id.switch_followed_notifications)).setChecked(true);
        // The switch's outcome is read from the activity result, under arg_notifications_state.
        assertTrue("enabled on the server", runner.waitFor(() ->
                shadowOf(profile).getResultIntent().getBooleanExtra("arg_notifications_state", false)));
        // A Pro member gets no upsell dialog.
        assertTrue(!AppStart.has(profile, ProRequiredDialog.class));

        // opened again, the profile shows the switch on, so it can be turned off
        SwitchCompat again = (SwitchCompat) openProfile(players, "Hugo Sutter").findViewById(R.id.switch_followed_notifications);
        // The reopened profile must load both the switch's visibility and its on state, so the
        // wait covers both.
        assertTrue(runner.waitFor(() -> again.getVisibility() == View.VISIBLE && again.isChecked()));
    }
}
