/*
 * Tests the players screen opened from the drawer. It lists eight players in last-name order, and
 * a row passes the player's name to the profile it opens. This build shows no sport switch. Local
 * search ranks names that start with the query before names that contain it, and a clear icon
 * restores the list. The list is kept when the server goes away, and a refresh then offers a
 * network error dialog. names() reads the current adapter, so after a search it returns only the
 * filtered rows.
 */
package com.teldavia.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teldavia.android.AppRunner;
import com.teldavia.android.R;
import com.teldavia.android.model.player.Player;
import com.teldavia.android.ui.dialog.NetworkErrorDialog;
import com.teldavia.android.ui.view.ClearableEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The players of this build's sport, searched locally, each opening its profile. */
@RunWith(RobolectricTestRunner.class)
public class PlayersScreenTest {
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    private PlayersScreenActivity openPlayers(DrawerActivity from) {
        from.findViewById(R.id.nav_players).performClick();
        PlayersScreenActivity players = runner.follow(from, PlayersScreenActivity.class);
        // Waits until at least one player is listed, so callers can read the names at once.
        assertTrue("players listed", runner.waitFor(() -> names(players).size() > 0));
        return players;
    }

    private static ListView list(PlayersScreenActivity players) {
        return (ListView) players.findViewById(R.id.players_screen_list);
    }

    private static List<String> names(PlayersScreenActivity players) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list(players).getAdapter();
        // A null adapter gives an empty list rather than an exception, which lets waitFor poll
        // before the data arrives.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.add(((Player) adapter.getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void drawerListsTheSportsPlayersByLastNameAndARowOpensTheProfile() {
        PlayersScreenActivity players = openPlayers(AppStart.home(runner));
        List<String> names = names(players);
        assertEquals(8, names.size());
        assertEquals("Joel Brannon", names.get(0));
        // Last-name order: Brannon comes first and Whitlock last among the eight.
        assertEquals("Cole Whitlock", names.get(7));

        list(players).performItemClick(null, 3, 0);
        Intent opened = shadowOf(players).peekNextStartedActivity();
        // The clicked row's player name travels in SELECTED_PLAYER_NAME; peeking leaves the intent
        // for follow.
        assertEquals(names.get(3), opened.getStringExtra("SELECTED_PLAYER_NAME"));
        PlayerProfileItemActivity profile = runner.follow(players, PlayerProfileItemActivity.class);
        TextView team = (TextView) profile.findViewById(R.id.team_text);
        assertTrue("the profile of that player", runner.waitFor(() -> team.getText().length() > 0));
    }

    /** Switching sport is for the all-sports build; this build's drawer and players screen offer none. */
    @Test
    public void thisBuildOffersNoSportSwitch() {
        HomeActivity home = AppStart.home(runner);
        assertEquals(View.GONE, home.findViewById(R.id.tv_nav_sport_switch).getVisibility());
        // The row is hidden, but a click is still sent, to show that it starts no
        // SwitchSportActivity.
        home.findViewById(R.id.tv_nav_sport_switch).performClick();
        // Takes each started intent off the queue; none may name SwitchSportActivity.
        for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null; ) {
            assertTrue(!SwitchSportActivity.class.getName().equals(next.getComponent().getClassName()));
        }
        PlayersScreenActivity players = openPlayers(home);
        // No sport menu item exists, and the title is the plain players string.
        assertEquals(null, ((Toolbar) players.findViewById(R.id.custom_toolbar)).getMenu().findItem(R.id.action_select_sport));
        assertEquals(players.getString(R.string.players), ((TextView) players.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void searchPutsNameStartsFirstThenNamesContainingItAndSaysWhenNothingMatches() {
        PlayersScreenActivity players = openPlayers(AppStart.home(runner));
        ClearableEditText search = (ClearableEditText) players.findViewById(R.id.et_search_query);
        TextView status = (TextView) players.findViewById(R.id.tv_status);

        search.setText("gr");
        // "Grant Lowell" starts with it, "Yuri Ingram" (first by last name) only contains it
        assertEquals(List.of("Grant Lowell", "Yuri Ingram"), names(players));

        search.setText("zz");
        // With no match, the list is hidden and the status text takes its place.
        assertEquals(View.GONE, list(players).getVisibility());
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(players.getString(R.string.no_search_results), status.getText().toString());

        // a tap on the clear icon empties the box and brings the whole list back
        runner.settle(100);
        long now = SystemClock.uptimeMillis();
        // One pixel inside the right padding edge, with y at 5, puts the touch on the clear icon
        // at the box's right end.
        float x = search.getWidth() - search.getPaddingRight() - 1;
        search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
        assertEquals("", search.getText().toString());
        // All eight players are back once the query is empty.
        assertEquals(8, names(players).size());
        assertEquals(View.VISIBLE, list(players).getVisibility());
    }

    @Test
    public void listIsKeptForTheNextVisitAndARefreshWithoutTheServerOffersARetry() {
        HomeActivity home = AppStart.home(runner);
        openPlayers(home);
        // Stopped only after the first visit has loaded the list.
        runner.server.stop();

        PlayersScreenActivity again = openPlayers(home);
        // The second visit lists all eight players without the server, so they come from what the
        // first visit kept.
        assertEquals(8, names(again).size());

        // Called directly, as a pull to refresh would. The failed fetch brings up
        // NetworkErrorDialog and leaves the eight rows in place.
        again.onRefresh();
        assertTrue("retry offered", runner.waitFor(() -> AppStart.has(again, NetworkErrorDialog.class)));
        assertEquals(8, names(again).size());
    }
}
