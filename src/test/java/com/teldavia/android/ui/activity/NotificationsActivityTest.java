/*
 * Drives the app from its launcher intent through the splash and home screens to the notifications
 * screen. It checks that the screen's followed-players button is gated on log-in: a guest gets the
 * log-in options dialog, and after logging in through the runner the same button starts
 * FavoriteActivity.
 */
package com.teldavia.android.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.teldavia.android.AppRunner;
import com.teldavia.android.R;
import com.teldavia.android.ui.dialog.LoginOptionsDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Notifications screen, started by the drawer's Notifications row (hidden in this
 * flavor): its button opens Following, after a login.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsActivityTest {
    /**
     * The harness for one test method: setUp creates a new one and tearDown stops it.
     */
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
        // A static AppRunner setting, applied after the runner is built in every setUp.
        AppRunner.withoutFacebookAppLinkCheck();
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    @Test
    public void buttonOpensFollowingOnceLoggedIn() {
        SplashActivity splash = runner.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(runner.app, SplashActivity.class));
        // The splash moves on asynchronously, so the test waits until it has queued its next
        // activity before following it to Home.
        assertTrue(runner.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
        HomeActivity home = runner.follow(splash, HomeActivity.class);
        home.findViewById(R.id.tv_notifications).performClick();
        NotificationsActivity notifications = runner.follow(home, NotificationsActivity.class);

        // The user is still a guest here, so the tap can only bring up log-in options. That dialog
        // is a fragment, so it is looked for among the activity's support fragments.
        notifications.findViewById(R.id.btn_show_followed_players).performClick();
        assertTrue("login options for a guest", runner.waitFor(() -> {
            for (Fragment fragment : notifications.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof LoginOptionsDialog) {
                    return true;
                }
            }
            return false;
        }));

        // logIn reports success as a boolean. The second tap happens on the same notifications
        // screen, which is still open, and runner.follow then picks up FavoriteActivity as the
        // screen it started.
        assertTrue(runner.logIn("puckreader@example.com", "reader123"));
        notifications.findViewById(R.id.btn_show_followed_players).performClick();
        runner.follow(notifications, FavoriteActivity.class);
    }
}
