/*
 * Robolectric test of the experts leaderboard opened from Home's drawer. rows turns the list
 * adapter's Expert items into "rank username accuracy" strings. The test compares those strings
 * after changing the game-range and position spinners. It then taps a row and checks the user id
 * handed to the profile.
 */
package com.teldavia.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.teldavia.android.AppRunner;
import com.teldavia.android.R;
import com.teldavia.android.model.Expert;
import com.teldavia.android.model.GameRangeAvailableItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The experts leaderboard per game range and position, from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class ExpertsActivityTest {
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    /** "rank username accuracy" of each row shown. */
    private static List<String> rows(ExpertsActivity experts) {
        // Reading the adapter instead of child views also counts rows that are scrolled off
        // screen.
        ListAdapter adapter = ((ListView) experts.findViewById(R.id.list)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Expert expert = (Expert) adapter.getItem(i);
            // Fields are joined in their string form, and the expected lists show accuracy already
            // ending in a percent sign.
            rows.add(expert.rank + " " + expert.username + " " + expert.accuracy);
        }
        return rows;
    }

    @Test
    public void leaderboardPerRangeAndPositionOpensTheExpertsProfile() {
        HomeActivity home = AppStart.home(runner);
        home.findViewById(R.id.nav_experts).performClick();
        ExpertsActivity experts = runner.follow(home, ExpertsActivity.class);
        // The list fills asynchronously, so the spinner is read only after the first load.
        assertTrue("experts loaded", runner.waitFor(() -> ((ListView) experts.findViewById(R.id.list)).getCount() > 0));
        runner.settle(200);
        Spinner ranges = (Spinner) experts.findViewById(R.id.sp_game_ranges);
        // "This week" is the default range, yet spinner position 0 holds another range, which the
        // next step selects.
        assertEquals("This week", ((GameRangeAvailableItem) ranges.getSelectedItem()).getName());
        assertEquals(List.of("1 linehawk 100%"), rows(experts));

        ranges.setSelection(0);
        // A new selection triggers a fetch, so the test polls for three rows instead of settling
        // for a fixed time.
        assertTrue("last week's experts", runner.waitFor(() -> rows(experts).size() == 3));
        assertEquals(List.of("1 linehawk 100%", "2 statnerd 100%", "3 benchboss 100%"), rows(experts));

        ((Spinner) experts.findViewById(R.id.sp_positions)).setSelection(3);
        runner.settle(200);
        // Position index 3 ranks differently: puckreader leads and statnerd falls to 0%.
        assertEquals(List.of("1 puckreader 100%", "2 statnerd 0%"), rows(experts));

        ((ListView) experts.findViewById(R.id.list)).performItemClick(null, 0, 0);
        // The first row is now puckreader, and the profile receives that user's id, "1" in the
        // test data, as a string extra.
        assertEquals("1", AppStart.started(experts, ProfileActivity.class).getStringExtra("SELECTED_USER_ID"));
    }
}
