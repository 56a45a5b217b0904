/*
 * Robolectric tests of the Following screen. openFollowing marks the app as already launched and
 * starts Home logged in. It waits for player 4104 to appear in Home's news, then opens Following
 * on top of Home and waits for the progress bar to go. It keeps Home in a field so a test can
 * return to it. names reads followed players from the list adapter, and followMarked reads the
 * follow flag of a player's first news row on Home. The tests cover the log-in gate, removing
 * players in edit mode, unfollowing from a player profile and its effect on Home, the Pro-only
 * notification switch, and the empty state.
 */
package com.teldavia.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teldavia.android.AppRunner;
import com.teldavia.android.R;
import com.teldavia.android.model.NewsListItem;
import com.teldavia.android.model.followed.FollowedPlayer;
import com.teldavia.android.ui.dialog.LoginOptionsDialog;
import com.teldavia.android.ui.dialog.ProRequiredDialog;
import com.teldavia.android.ui.view.MyCustomSwitch;
import com.teldavia.android.utils.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The players the user follows ("Following"), from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {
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
     * Set by openFollowing; followingNeedsLogIn uses its own local variable instead.
     */
    private HomeActivity home;

    /** Logs in, starts the app and opens Following from Home, which stays below it. */
    private FavoriteActivity openFollowing(String email, String password) {
        // not the first start: no welcome screen covers Home
        SharedPreference.putData(runner.app, SharedPreference.PREF_LAUNCHED, "true");
        // Home starts already logged in with the given account.
        home = runner.startHome(email, password);
        // Player 4104's news row is the one whose follow mark is checked later, so Following opens
        // only after Home's feed holds it.
        assertTrue("feed", runner.waitFor(() -> followMarked(home, "4104") != null));
        home.findViewById(R.id.nav_following).performClick();
        // cover keeps Home as the activity below Following, so later back presses return to it.
        FavoriteActivity following = runner.cover(home, FavoriteActivity.class);
        // pbFollowing going GONE marks the followed players as loaded.
        assertTrue("loaded", runner.waitFor(() -> following.findViewById(R.id.pbFollowing).getVisibility() == View.GONE));
        runner.settle(200);
        return following;
    }

    private static List<String> names(FavoriteActivity following) {
        ListView list = (ListView) following.findViewById(R.id.favorite_player_list);
        List<String> names = new ArrayList<>();
        // While the list has no adapter, the loop does not run and the result is empty instead of
        // an exception.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((FollowedPlayer) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** The follow mark of the player's first news row on Home; null while he has none there. */
    private static Boolean followMarked(HomeActivity home, String playerId) {
        ListView news = (ListView) home.findViewById(R.id.player_news_list);
        // A missing list or adapter ends the loop and gives null, which lets waitFor keep polling
        // until the feed is filled.
        for (int i = 0; news != null && news.getAdapter() != null && i < news.getAdapter().getCount(); i++) {
            // Rows of other types are skipped, and only the first row of this player is read.
            if (news.getAdapter().getItem(i) instanceof NewsListItem
                    && playerId.equals(((NewsListItem) news.getAdapter().getItem(i)).ItemID)) {
                return ((NewsListItem) news.getAdapter().getItem(i)).isFavorite();
            }
        }
        return null;
    }

    @Test
    public void followingNeedsLogIn() {
        HomeActivity home = AppStart.home(runner);
        home.findViewById(R.id.nav_following).performClick();
        // Without a log-in, tapping Following shows the log-in options dialog.
        assertTrue(runner.waitFor(() -> AppStart.has(home, LoginOptionsDialog.class)));
        Intent next;
        // Every activity started from Home is drained, and none of them may be FavoriteActivity.
        while ((next = shadowOf(home).getNextStartedActivity()) != null) {
            assertFalse(FavoriteActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    @Test
    public void followedPlayersAreListedAndEditModeRemovesTheTickedOnes() {
        FavoriteActivity following = openFollowing("benchboss@example.com", "boss1234");
        // benchboss follows three players in this order, and the title formats their count through
        // following_sport.
        assertEquals(List.of("Drew Fenwick", "Grant Lowell", "Yuri Ingram"), names(following));
        assertEquals(following.getString(R.string.following_sport, 3),
                ((TextView) following.findViewById(R.id.tv_title)).getText().toString());

        ListView list = (ListView) following.findViewById(R.id.favorite_player_list);
        // leaving edit mode without removing puts every row back
        for (int i = 0; i < 2; i++) {
            shadowOf(following).clickMenuItem(R.id.action_edit);
            runner.settle(100);
        }
        for (int i = 0; i < 3; i++) {
            // A null image background means the row is not ticked for removal.
            assertNull(list.getChildAt(i).findViewById(R.id.player_image).getBackground());
        }
        shadowOf(following).clickMenuItem(R.id.action_edit);
        runner.settle(100);
        // Rows 0 and 2 are ticked, so discarding leaves only Grant Lowell.
        list.getChildAt(0).findViewById(R.id.player_image).performClick();
        list.getChildAt(2).findViewById(R.id.player_image).performClick();
        shadowOf(following).clickMenuItem(R.id.action_discard);
        assertTrue("removed", runner.waitFor(() -> names(following).equals(List.of("Grant Lowell"))));
        assertEquals(following.getString(R.string.following_sport, 1),
                ((TextView) following.findViewById(R.id.tv_title)).getText().toString());

        // a row opens that player's profile
        list.performItemClick(null, 0, 0);
        PlayerProfileItemActivity profile = runner.cover(following, PlayerProfileItemActivity.class);
        assertEquals("Grant Lowell", profile.getIntent().getStringExtra("SELECTED_PLAYER_NAME"));
        assertEquals(14, profile.getIntent().getIntExtra("FROM_ACTIVITY", 0));

        // unfollowed there, the last one: back on Following, nothing is left to count or edit
        assertTrue(runner.waitFor(() -> ((TextView) profile.findViewById(R.id.team_text)).getText().length() > 0));
        shadowOf(profile).clickMenuItem(R.id.action_follow);
        // The profile sets a result after unfollowing; waiting for it before going back ensures
        // Following receives it.
        assertTrue(runner.waitFor(() -> shadowOf(profile).getResultIntent() != null));
        runner.back(profile);
        // With no player left, the empty container shows, the count reads 0, Add is offered and
        // Edit is hidden.
        assertTrue(runner.waitFor(() -> following.findViewById(R.id.ll_empty_container).getVisibility() == View.VISIBLE));
        runner.settle(100);
        assertEquals(following.getString(R.string.following_sport, 0),
                ((TextView) following.findViewById(R.id.tv_title)).getText().toString());
        Menu menu = ((Toolbar) following.findViewById(R.id.custom_toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_add).isVisible());
        assertFalse(menu.findItem(R.id.action_edit).isVisible());

        // back on Home, the removed player's news loses its follow mark
        assertTrue(followMarked(home, "4104"));
        runner.back(following);
        assertTrue(runner.waitFor(() -> !followMarked(home, "4104")));
    }

    @Test
    public void rowNotificationsSwitchNeedsProAndAnEmptyListOffersToFindAPlayer() {
        FavoriteActivity following = openFollowing("benchboss@example.com", "boss1234");
        ListView list = (ListView) following.findViewById(R.id.favorite_player_list);
        // Row 1's notification switch is used; this account is not Pro.
        MyCustomSwitch notifications = (MyCustomSwitch) list.getChildAt(1).findViewById(R.id.switch_notifications);
        notifications.performClick();
        assertTrue("Pro upsell", runner.waitFor(() -> AppStart.has(following, ProRequiredDialog.class)));
        // The upsell dialog appears and the switch is left off.
        assertFalse(notifications.isChecked());

        shadowOf(following).clickMenuItem(R.id.action_edit);
        runner.settle(100);
        // Ticking all three rows and discarding them empties the list.
        for (int i = 0; i < 3; i++) {
            list.getChildAt(i).findViewById(R.id.player_image).performClick();
        }
        shadowOf(following).clickMenuItem(R.id.action_discard);
        assertTrue("nothing followed", runner.waitFor(() ->
                following.findViewById(R.id.ll_empty_container).getVisibility() == View.VISIBLE));
        following.findViewById(R.id.btn_find_player_to_follow).performClick();
        // The button keeps the user on this activity, and follow then takes the
        // PlayersScreenActivity it started.
        assertEquals(FavoriteActivity.class, following.getClass());
        runner.follow(following, PlayersScreenActivity.class);
    }
}
