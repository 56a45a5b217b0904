/*
 * Exercises the rate panel under Robolectric. The first test launches the app with an install date
 * ten days back, opens a news item and swipes the pager until the bottom sheet expands. It then
 * answers No and Yes to reach the feedback dialog. The second test builds a RatePanelManager on a
 * bare activity, meets each rule read from the config, and breaks the rules one at a time,
 * checking canShow and the reason text. NewsReadCounter is a singleton whose count is reset before
 * each test.
 */
package com.teldavia.android.utils.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teldavia.android.AppRunner;
import com.teldavia.android.R;
import com.teldavia.android.model.config.RateConfig;
import com.teldavia.android.ui.activity.DraftToolWebViewActivityTest;
import com.teldavia.android.ui.activity.HomeActivity;
import com.teldavia.android.ui.activity.NewsItemActivity;
import com.teldavia.android.utils.NewsReadCounter;
import com.teldavia.android.utils.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The rate-the-app panel: shown by the config's rules while news items are read, leading to the
 * store or to feedback; and those rules one by one.
 */
@RunWith(RobolectricTestRunner.class)
public class RatePanelManagerTest {
    /**
     * One day in milliseconds.
     */
    private static final long DAY = 86_400_000L;
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
        // The read count is kept in memory only: a fresh start of the app begins at zero.
        Field count = NewsReadCounter.class.getDeclaredField("mNewsReadCount");
        count.setAccessible(true);
        // Sets the private count on the shared instance, because the singleton outlives a single
        // test.
        count.setInt(NewsReadCounter.getInstance(), 0);
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    @Test
    public void panelShowsAfterTheNewsItemsReadAndLeadsToFeedback() {
        // Installed ten days ago; the app's start today was counted.
        SharedPreference.putLongData(runner.app, SharedPreference.PREF_TIME_LEFT_SINCE_LAST_INSTALL_OR_UPDATE,
                System.currentTimeMillis() - 10 * DAY);
        HomeActivity home = DraftToolWebViewActivityTest.launch(runner);
        ListView list = (ListView) home.findViewById(R.id.player_news_list);
        assertTrue(runner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 10));
        // Opening the first row counts as the first item read.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        NewsItemActivity item = runner.follow(home, NewsItemActivity.class);
        ViewPager pager = (ViewPager) item.findViewById(R.id.news_item_pager);
        View panel = item.findViewById(R.id.rate_panel_bottom_sheet);
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(panel);

        // The item opened is the first read; three more swipes make four of five.
        for (int page = 1; page <= 3; page++) {
            pager.setCurrentItem(page);
        }
        // Advances the main looper by one second so any delayed panel show would have run. After
        // four reads the sheet stays hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.getState());
        pager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The fifth read meets the config's read rule, and the sheet expands.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        assertEquals("Enjoying Player News?", ((TextView) panel.findViewById(R.id.tv_rate_title)).getText().toString());

        // No turns the panel into the question about improvements.
        panel.findViewById(R.id.btn_no).performClick();
        // The title change is posted, and 300 ms of looper time lets it run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("Would you tell us what to improve?", ((TextView) panel.findViewById(R.id.tv_rate_title)).getText().toString());
        // Yes on the second question opens the feedback dialog.
        panel.findViewById(R.id.btn_yes).performClick();
        AlertDialog contact = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("feedback asks for a contact e-mail", contact.isShowing()
                && contact.findViewById(R.id.et_contact_email) != null);
    }

    @Test
    public void rulesDecideWhenThePanelMayShow() {
        // A plain activity is enough, since only the rules and stored preferences are checked.
        Activity item = Robolectric.buildActivity(Activity.class).setup().get();
        // Every threshold below is read from the config, so the test follows whatever values the
        // config holds.
        RateConfig rules = ConfigManager.getInstance().getRateConfig();
        RatePanelManager manager = new RatePanelManager(item);
        long now = System.currentTimeMillis();
        // Reads reach exactly the minimum for this session.
        for (int i = 0; i < rules.getMinNewsItemsReadThisSession(); i++) {
            NewsReadCounter.getInstance().countReadNewsItem();
        }
        SharedPreference.putIntData(item, SharedPreference.PREF_APP_USES_COUNT_TODAY, rules.getMinPrevSessionsToday());
        // The install or update time is set one day past the minimum.
        SharedPreference.putLongData(item, SharedPreference.PREF_TIME_LEFT_SINCE_LAST_INSTALL_OR_UPDATE,
                now - (rules.getMinDaysAfterNewVersion() + 1) * DAY);
        // With every rule just met, the panel may show.
        assertTrue(manager.canShow());

        // A panel shown yesterday blocks a new one until the haveNotAsked span of days has passed.
        SharedPreference.putLongData(item, SharedPreference.RATE_PANEL_SHOWN_LAST_TIME_DATE_IN_MILLIS, now - DAY);
        assertFalse(manager.canShow());
        assertTrue(manager.getReasonWhyCanOrCantShowRatePanel().startsWith("No. Not enough time left since last time"));
        // One day past that span, the block lifts.
        SharedPreference.putLongData(item, SharedPreference.RATE_PANEL_SHOWN_LAST_TIME_DATE_IN_MILLIS,
                now - (rules.getHaveNotAskedInXDays() + 1) * DAY);
        assertTrue(manager.canShow());

        // One use fewer than the minimum today fails the uses rule.
        SharedPreference.putIntData(item, SharedPreference.PREF_APP_USES_COUNT_TODAY, rules.getMinPrevSessionsToday() - 1);
        assertFalse(manager.canShow());
        assertEquals("No. Not enough app uses today.", manager.getReasonWhyCanOrCantShowRatePanel());
        // Restores the uses, so the next rule is tested on its own.
        SharedPreference.putIntData(item, SharedPreference.PREF_APP_USES_COUNT_TODAY, rules.getMinPrevSessionsToday());

        // A crash in this version blocks the panel until MIN_DAYS_SHOULD_LEFT_AFTER_LAST_CRASH
        // days have passed since the latest crash.
        SharedPreference.putData(item, SharedPreference.PREF_CRASH_HAPPENED_IN_THIS_VERSION, "true");
        SharedPreference.putLongData(item, SharedPreference.PREF_DATE_OF_LATEST_CRASH, now - DAY);
        assertFalse(manager.canShow());
        assertEquals("No. Not enough days left after last crash.", manager.getReasonWhyCanOrCantShowRatePanel());
        SharedPreference.putLongData(item, SharedPreference.PREF_DATE_OF_LATEST_CRASH,
                now - (RatePanelManager.MIN_DAYS_SHOULD_LEFT_AFTER_LAST_CRASH + 1) * DAY);
        // A crash one day past that minimum no longer blocks the panel.
        assertTrue(manager.canShow());
        // Clears the crash flag before the install rule is tested.
        SharedPreference.putData(item, SharedPreference.PREF_CRASH_HAPPENED_IN_THIS_VERSION, "false");

        // An install time of now gives zero days, which is below the minimum.
        SharedPreference.putLongData(item, SharedPreference.PREF_TIME_LEFT_SINCE_LAST_INSTALL_OR_UPDATE, now);
        assertFalse(manager.canShow());
        assertTrue(manager.getReasonWhyCanOrCantShowRatePanel().startsWith("No. Not enough days left after install"));
    }
}
