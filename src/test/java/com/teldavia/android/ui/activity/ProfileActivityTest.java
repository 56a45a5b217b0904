/*
 * Drives ProfileActivity through AppRunner in two ways: a logged-in user opens their own profile
 * from the drawer, and a visitor opens an expert's profile from the experts board. The static
 * helpers are shared with ProfileEditActivityTest. loaded waits for the list adapter to exist, row
 * searches the adapter items by class and builds that row, and text reads a TextView inside a row.
 * Each test gets a fresh AppRunner and stops it afterwards.
 */
package com.teldavia.android.ui.activity;

import static com.teldavia.android.ui.activity.PlayerlineLoginActivityTest.home;
import static com.teldavia.android.ui.activity.PlayerlineLoginActivityTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teldavia.android.AppRunner;
import com.teldavia.android.R;
import com.teldavia.android.model.profile.Player;
import com.teldavia.android.model.profile.PlayerExpertise;
import com.teldavia.android.utils.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** User profiles: one's own from the drawer, another user's from the experts board. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    /**
     * Created in setUp and stopped in tearDown, so no runner state carries from one test to the
     * next.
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

    /**
     * Blocks until the profile's list has an adapter and fails the test if runner.waitFor gives
     * up. It then returns that adapter, from which callers build rows by position.
     */
    static ListAdapter loaded(AppRunner runner, ProfileActivity profile) {
        ListView list = (ListView) profile.findViewById(R.id.list);
        assertTrue("profile loads", runner.waitFor(() -> list.getAdapter() != null));
        return list.getAdapter();
    }

    /** The row of the merged list that shows an item of this type, as the list would draw it. */
    static View row(ProfileActivity profile, Class<?> type) {
        ListView list = (ListView) profile.findViewById(R.id.list);
        // Walks adapter positions in order and returns the first item of the type, so with
        // duplicates only the earliest row is built. A null convertView makes getView build a
        // fresh row on each call.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (type.isInstance(list.getAdapter().getItem(i))) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        // Thrown when no item matches, so the test fails here rather than on a null view later.
        throw new AssertionError("no " + type.getSimpleName() + " row");
    }

    /**
     * Throws if the id is missing from the view or is not a TextView, which also fails the test.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void ownProfileShowsStatsExpertiseAndWeeklyPredictions() {
        HomeActivity home = home(runner);
        logIn(runner, home, "puckreader@example.com", "reader123");
        home.findViewById(R.id.nav_profile).performClick();
        ProfileActivity profile = runner.follow(home, ProfileActivity.class);
        ListAdapter adapter = loaded(runner, profile);

        // Position 0 is read as the header and position 2 as the stats row of the merged list. A
        // null parent is enough because only text is read from the row.
        View header = adapter.getView(0, null, null);
        assertEquals("@puckreader", text(header, R.id.user_name));
        assertEquals("Paula Reed", text(header, R.id.first_last_name));
        View stats = adapter.getView(2, null, null);
        // parseInt throws on non-numeric text, which fails the test just as a zero count does.
        assertTrue(Integer.parseInt(text(stats, R.id.predictions)) > 0);
        // Called only for its check: row throws when the list holds no Player item.
        row(profile, Player.class);
        assertTrue("own profile can be edited", profile.mProfilePresenter.isMyProfile());

        // A player-expertise row opens that player's profile.
        row(profile, PlayerExpertise.class).performClick();
        PlayerProfileItemActivity player = runner.follow(profile, PlayerProfileItemActivity.class);
        assertTrue(player.getIntent().getStringExtra("SELECTED_PLAYER_ITEM").length() > 0);
    }

    @Test
    public void anExpertsNameOpensThatUsersProfile() {
        HomeActivity home = home(runner);
        home.findViewById(R.id.nav_experts).performClick();
        ExpertsActivity experts = runner.follow(home, ExpertsActivity.class);
        ListView board = (ListView) experts.findViewById(R.id.list);
        assertTrue(runner.waitFor(() -> board.getAdapter() != null && board.getAdapter().getCount() > 0));
        // The first board entry is clicked at position 0 with id 0, using a view built on the spot
        // for performItemClick.
        board.performItemClick(board.getAdapter().getView(0, null, board), 0, 0);
        ProfileActivity profile = runner.follow(experts, ProfileActivity.class);
        ListAdapter adapter = loaded(runner, profile);

        assertTrue(text(adapter.getView(0, null, null), R.id.user_name).startsWith("@"));
        assertFalse(profile.mProfilePresenter.isMyProfile());
        // The visitor never logged in, so the stored user id must still hold the expected value
        // after another user's profile is opened.
        assertEquals("nothing", SharedPreference.getData(runner.app, SharedPreference.USER_ID));
    }
}
