/*
 * Covers the pro-expired dialog in two ways. The first test makes a logged-in member's pro status
 * expire in the store and opens the dialog from HomeActivity. It checks the formatted date,
 * presses Later and checks the stored dismissal, then presses the other button and expects
 * MyMembershipActivity. The second test feeds the checker dismissal times directly and checks on
 * which days it wants the dialog again. The checker is a singleton, so setUp clears it by
 * reflection before each test.
 */
package com.teldavia.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.teldavia.android.AppRunner;
import com.teldavia.android.ui.activity.HomeActivity;
import com.teldavia.android.ui.activity.MyMembershipActivity;
import com.teldavia.android.ui.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/**
 * Pro expired: DialogManager.showProExpiredDialog, shown by Home's view method
 * showProExpiredDialog (Home calls it on its own only in the allSports flavor), and the days on
 * which ProExpiredDialogDisplayChecker shows it again after "Later".
 */
@RunWith(RobolectricTestRunner.class)
public class ProExpiredDialogDisplayCheckerTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000.
     */
    private static final long DAY = 86400000L;
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        // The checker keeps the first context it is given for good; each test is a new app.
        Field instance = ProExpiredDialogDisplayChecker.class.getDeclaredField("sInstance");
        // The field is private and static, so it is opened and set to null on the class. The next
        // getInstance then builds a checker on this test's app.
        instance.setAccessible(true);
        instance.set(null, null);
        runner = new AppRunner();
        AppRunner.withoutFacebookAppLinkCheck();
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    @Test
    public void expiredMemberIsAskedToRenewOrLater() {
        // An expiry date in the past makes the member pro-expired rather than never pro.
        runner.server.store().setPro("puckreader@example.com", true, "2020-03-04 10:00:00");
        // The member started the app and logged in before; now starts it again.
        launch();
        assertTrue(runner.logIn("puckreader@example.com", "reader123"));
        HomeActivity home = launch();
        // Waits until the loaded pro config carries the store's expiry date, so the dialog reads
        // the right date.
        assertTrue(runner.waitFor(() -> "2020-03-04 10:00:00".equals(
                com.teldavia.android.utils.managers.ConfigManager.getInstance().getProConfig().getProExpiresDt())));

        home.showProExpiredDialog();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The stored date 2020-03-04 appears month first with a two-digit year, as 03/04/20.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()
                .contains("(expired on 03/04/20)."));
        // The negative button is Later. It dismisses the dialog and records the dismissal.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(runner.waitFor(() -> !dialog.isShowing()));
        // The dismissal is kept as a user id ("1" here) plus a time, and the checker reads both to
        // decide later showings.
        assertEquals("1", SharedPreference.getData(runner.app, SharedPreference.MEMBERSHIP_EXPIRED_DIALOG_DISMISS_USER_ID));
        assertTrue(SharedPreference.getLongData(runner.app, SharedPreference.MEMBERSHIP_EXPIRED_DIALOG_DISMISS_DATE) > 0);

        home.showProExpiredDialog();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the click's screen start time to land before it is followed.
        runner.settle(100);
        runner.follow(home, MyMembershipActivity.class);
    }

    @Test
    public void shownAgainOnlyOnDays1And30And330AfterLaterForTheSameUser() {
        // The checker compares the dismissing user with this stored current user.
        SharedPreference.putData(runner.app, SharedPreference.USER_ID, "7");
        ProExpiredDialogDisplayChecker checker = ProExpiredDialogDisplayChecker.getInstance(runner.app);
        int[] days = {0, 1, 2, 29, 30, 31, 329, 330, 331};
        boolean[] shown = {false, true, false, false, true, false, false, true, false};
        for (int i = 0; i < days.length; i++) {
            // Each dismissal is set a whole number of days plus one minute back. For example, day
            // 30 means now − 30 × DAY − 60000 ms, so the elapsed time never falls just short of
            // the day.
            checker.setDateAfterDialogDismissed(System.currentTimeMillis() - days[i] * DAY - 60000L, "7");
            // Only days 1, 30 and 330 after the dismissal show the dialog again; the days around
            // them do not.
            assertEquals("day " + days[i], shown[i], checker.needToShowDialog());
        }
        // A dismissal by user "8" while the current user is "7" does not bring the dialog back,
        // even on day 30.
        checker.setDateAfterDialogDismissed(System.currentTimeMillis() - 30 * DAY - 60000L, "8");
        assertEquals("another user dismissed it", false, checker.needToShowDialog());
    }

    private HomeActivity launch() {
        while (shadowOf(runner.app).getNextStartedActivity() != null) {
            // screens the earlier run started
        }
        SplashActivity splash = runner.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(runner.app, SplashActivity.class));
        assertTrue(runner.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
        return runner.follow(splash, HomeActivity.class);
    }
}
