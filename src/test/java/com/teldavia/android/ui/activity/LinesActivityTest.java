/*
 * Robolectric test of the weekly lines screen. It first adds a third game range directly into the
 * fake backend's data by reflection. It then opens Lines from Home's drawer and reads rows from
 * the adapter as "player: predicted / actual [expert]" strings while changing the range and
 * position spinners. It checks which profile each kind of tap opens, and that an empty range
 * clears the previous range's rows. It also checks that a log-in started here shows the success
 * toast and that the help menu opens an InfoDialog.
 */
package com.teldavia.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.teldavia.android.AppRunner;
import com.teldavia.android.R;
import com.teldavia.android.model.GameRangeAvailableItem;
import com.teldavia.android.model.Lines;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The weekly lines per game range and position, from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class LinesActivityTest {
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    /** "player: line predicted / actual [expert]" of each row shown. */
    private static List<String> rows(LinesActivity lines) {
        ListAdapter adapter = ((ListView) lines.findViewById(R.id.list)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Lines row = (Lines) adapter.getItem(i);
            // The expected strings show actual as "-" until a game has a result.
            rows.add(row.player.name + ": " + row.line.predicted + " / " + row.line.actual
                    + (row.expert == null ? "" : " " + row.expert.username));
        }
        return rows;
    }

    @Test
    public void linesPerRangeAndPositionOpenPlayerAndExpertProfiles() throws Exception {
        // the test's data: a third game range, "Next week", no player has a line for yet
        Field data = Store.class.getDeclaredField("data");
        data.setAccessible(true);
        ((JsonObject) data.get(runner.server.store())).getAsJsonArray("game_ranges")
                .add(new JsonParser().parse("{\"id\":\"3\",\"name\":\"Next week\",\"week\":8}"));
        HomeActivity home = AppStart.home(runner);
        home.findViewById(R.id.nav_weekly_lines).performClick();
        LinesActivity lines = runner.follow(home, LinesActivity.class);
        assertTrue("lines loaded", runner.waitFor(() -> ((ListView) lines.findViewById(R.id.list)).getCount() > 0));
        runner.settle(200);
        Spinner ranges = (Spinner) lines.findViewById(R.id.sp_game_ranges);
        Spinner positions = (Spinner) lines.findViewById(R.id.lines);
        assertEquals("This week", ((GameRangeAvailableItem) ranges.getSelectedItem()).getName());
        // This week has one row without an expert and one with linehawk.
        assertEquals(List.of("Yuri Ingram: 1.5 / -", "Evan Ellison: 0.5 / - linehawk"), rows(lines));

        // a row without an expert opens the player, an expert's name that user's profile
        ListView list = (ListView) lines.findViewById(R.id.list);
        // Row 0 has no expert, so tapping the row opens the player's profile.
        list.performItemClick(null, 0, 0);
        Intent player = AppStart.started(lines, PlayerProfileItemActivity.class);
        assertEquals("Yuri Ingram", player.getStringExtra("SELECTED_PLAYER_NAME"));
        // Tapping row 1's accuracy_player view opens that row's expert, linehawk, whose user id is
        // "2".
        list.getChildAt(1).findViewById(R.id.accuracy_player).performClick();
        assertEquals("2", AppStart.started(lines, ProfileActivity.class).getStringExtra("SELECTED_USER_ID"));

        // Position index 3 lists different players and experts for the same range.
        positions.setSelection(3);
        runner.settle(200);
        assertEquals(List.of("Drew Fenwick: 25.5 / - linehawk", "Joel Brannon: 31.5 / - puckreader"), rows(lines));

        ranges.setSelection(0);
        // The reload is asynchronous, so the test polls on the first row, where last week has an
        // actual value of 30.
        assertTrue("last week's lines", runner.waitFor(() -> rows(lines).get(0).startsWith("Drew Fenwick: 31.5 / 30 ")));

        // a range without lines (seeded above) shows none of the previous range's
        ranges.setSelection(2);
        // Index 2 is the added range, whose empty fetch must clear the list and show the empty
        // view's text.
        assertTrue("no lines", runner.waitFor(() -> rows(lines).isEmpty()
                && "Lines not available".equals(((TextView) lines.findViewById(android.R.id.empty)).getText().toString())));

        // a log-in started here gets its result handled as on Home
        PlayerlineLoginActivityTest.logIn(runner, lines, "linehawk@example.com", "hawk1234");
        // The success toast shows that LinesActivity handles the log-in result itself.
        assertEquals(runner.app.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());

        shadowOf(lines).clickMenuItem(R.id.action_help);
        assertTrue("help text", runner.waitFor(() -> AppStart.has(lines, InfoDialog.class)));
    }
}
