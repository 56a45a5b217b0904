/*
 * Covers e-mail log-in and holds helpers that other tests import. They launch the app to Home with
 * retries, tap the drawer's Login row or a log-in options button, hand an activity result back to
 * its caller, run a full drawer log-in, and read the latest alert's message. A successful log-in
 * is checked through the account values stored in SharedPreference and the caller's login_success
 * toast once the result is handed back. A failed one is checked through the dialog message or
 * field error and through ISLOGIN not being "TRUE".
 */
package com.teldavia.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.teldavia.android.AppRunner;
import com.teldavia.android.R;
import com.teldavia.android.ui.dialog.LoginOptionsDialog;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.ads.InternalAdsHelperTest;
import com.teldavia.android.utils.managers.ConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** E-mail log-in, from the drawer's Login row of the screen the app opens. */
@RunWith(RobolectricTestRunner.class)
public class PlayerlineLoginActivityTest {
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
     * Launcher → Home, as the app starts. Branch, which the splash waits for, can lose the end of
     * a request here (a race of its own under Robolectric) and then never answer; the splash is
     * then left and the app launched again, as a user would.
     */
    public static HomeActivity home(AppRunner runner) {
        // Built once and reused by every launch attempt.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(runner.app, SplashActivity.class);
        // Up to three launches, each after runner.resetBranch(). A splash that starts nothing
        // within waitFor is finished before the next try.
        for (int launch = 0; launch < 3; launch++) {
            runner.resetBranch();
            SplashActivity splash = runner.start(SplashActivity.class, launcher);
            if (runner.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null)) {
                return runner.follow(splash, HomeActivity.class);
            }
            splash.finish();
        }
        // Reached only when all three splashes started nothing.
        throw new AssertionError("the splash never went on");
    }

    /** Taps the drawer's first row (Login, or Logout when logged in). */
    static void tapLoginRow(AppRunner runner, DrawerActivity screen) {
        ListView drawer = (ListView) screen.findViewById(R.id.left_drawer);
        // Clicks list position 1 and passes the child at index 1 as the clicked view, so the two
        // only match while the drawer list is unscrolled.
        drawer.performItemClick(drawer.getChildAt(1), 1, 0);
        // Lets the work posted by the click run before the caller looks for the dialog.
        runner.settle(50);
    }

    /** Taps a button of the log-in options dialog that the screen shows. */
    static void tapLoginOption(AppRunner runner, BaseActionBarActivity screen, int buttonId) {
        // The dialog fragment is added asynchronously; settling first lets the fragment manager
        // hold it before the search.
        runner.settle(50);
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof LoginOptionsDialog) {
                ((DialogFragment) f).getDialog().findViewById(buttonId).performClick();
                runner.settle(50);
                return;
            }
        }
        throw new AssertionError("no log-in options shown");
    }

    /** Hands the finished screen's result back to the screen that started it. */
    static void returnResult(Activity caller, Intent request, Activity finished) {
        // Passes the finished activity's result code and intent to the caller through
        // ShadowActivity.receiveResult, matched to the intent that started it.
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** Logs in from the screen's drawer (Login row, e-mail log-in), as a user would. */
    public static void logIn(AppRunner runner, DrawerActivity screen, String email, String password) {
        tapLoginRow(runner, screen);
        tapLoginOption(runner, screen, R.id.btnLogin);
        // The intent is peeked, not taken, so runner.follow can still find the log-in screen, and
        // it is kept to route the result back.
        Intent request = shadowOf(screen).peekNextStartedActivity();
        PlayerlineLoginActivity login = runner.follow(screen, PlayerlineLoginActivity.class);
        ((EditText) login.findViewById(R.id.et_username_or_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        // The log-in screen finishing is the signal that the server accepted the credentials.
        assertTrue("logged in", runner.waitFor(login::isFinishing));
        returnResult(screen, request, login);
        runner.settle(100);
    }

    static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert has been shown, so callers compare with the expected string
        // first.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /**
     * Fills both fields and presses log-in on a log-in screen that is already open, then returns
     * it for chaining.
     */
    private PlayerlineLoginActivity type(PlayerlineLoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.et_username_or_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void logInFromTheDrawerStoresTheAccountAndGoesOnToFollowing() {
        HomeActivity home = home(runner);
        // A gated action (the drawer's Following link) asks for log-in first and remembers where
        // it was going.
        home.findViewById(R.id.nav_following).performClick();
        tapLoginOption(runner, home, R.id.btnLogin);
        // Peeked, so follow still finds it; it is the request whose result returnResult hands back
        // to home.
        Intent request = shadowOf(home).peekNextStartedActivity();
        PlayerlineLoginActivity login = runner.follow(home, PlayerlineLoginActivity.class);
        type(login, "linehawk@example.com", "hawk1234");
        assertTrue("log-in screen closes", runner.waitFor(login::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        assertEquals("TRUE", SharedPreference.getData(runner.app, SharedPreference.ISLOGIN));
        assertEquals("PLAYERLINE", SharedPreference.getData(runner.app, SharedPreference.ACCOUNT));
        assertEquals("linehawk@example.com", SharedPreference.getData(runner.app, SharedPreference.EMAIL));
        assertEquals("linehawk", SharedPreference.getData(runner.app, SharedPreference.USERNAME));
        assertEquals("2", SharedPreference.getData(runner.app, SharedPreference.USER_ID));
        // Only the token's length is checked, since its value comes from the server.
        assertEquals(32, SharedPreference.getData(runner.app, SharedPreference.APPTOKEN).length());

        returnResult(home, request, login);
        runner.settle(100);
        // Home reacts to the forwarded result with the login_success toast and then opens the page
        // the Following link was headed for.
        assertEquals(runner.app.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        runner.follow(home, FavoriteActivity.class);
    }

    @Test
    public void logInFromTheProfileAdGetsTheMembersConfigAndOpensTheProfile() {
        // Pro is set on the server before the app starts, so the member's config can report it
        // once logged in.
        runner.server.store().setPro("linehawk@example.com", true, "2099-01-01 00:00:00");
        HomeActivity home = home(runner);
        ListView list = (ListView) home.findViewById(R.id.player_news_list);
        // Waits until the news list holds more than 20 rows before looking for the profile ad row
        // in it.
        assertTrue(runner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 20));
        InternalAdsHelperTest.adRow(list, "Complete your profile").findViewById(R.id.ll_ads_main_data).performClick();
        DraftToolWebViewActivityTest.logInFromOptions(runner, home, "linehawk@example.com", "hawk1234");

        // The config comes with the new token: the Pro gates see the member's Pro.
        assertTrue("Pro after log-in", runner.waitFor(() -> ConfigManager.getInstance().getProConfig().isPro()));
        assertTrue("the ad's target opens",
                AppStart.started(home, ProfileActivity.class).getBooleanExtra("is_opening_my_profile", false));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStaysLoggedOut() {
        PlayerlineLoginActivity login = type(runner.start(PlayerlineLoginActivity.class,
                new Intent(runner.app, PlayerlineLoginActivity.class)), "linehawk@example.com", "wrong");
        // The message text comes from the server's reply and is shown in an alert dialog.
        assertTrue(runner.waitFor(() -> "Invalid e-mail or password.".equals(message())));
        assertTrue(!login.isFinishing());
        assertTrue(!"TRUE".equals(SharedPreference.getData(runner.app, SharedPreference.ISLOGIN)));
    }

    @Test
    public void emptyOrInvalidFieldsShowTheFormErrorWithoutARequest() {
        PlayerlineLoginActivity login = runner.start(PlayerlineLoginActivity.class,
                new Intent(runner.app, PlayerlineLoginActivity.class));
        // An empty password fails the local check, and required_fields is shown in an alert.
        type(login, "linehawk@example.com", "");
        assertEquals(runner.app.getString(R.string.required_fields), message());

        EditText email = (EditText) login.findViewById(R.id.et_username_or_email);
        // No error is set on the e-mail field yet, so the error checked below comes from the next
        // attempt.
        assertNull(email.getError());
        type(login, "linehawk", "hawk1234");
        assertEquals(runner.app.getString(R.string.invalid_email_text), String.valueOf(email.getError()));
        // Gives any request time to finish; after that the screen must still be open and the user
        // logged out.
        runner.settle(300);
        assertTrue(!login.isFinishing());
        assertTrue(!"TRUE".equals(SharedPreference.getData(runner.app, SharedPreference.ISLOGIN)));
    }
}
