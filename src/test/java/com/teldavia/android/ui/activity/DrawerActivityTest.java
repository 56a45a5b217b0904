/*
 * Robolectric tests that drive the drawer through an AppRunner, which setUp creates fresh for each
 * test and tearDown stops. The log-out test first stores a news-filter flag. It then logs in with
 * helpers shared from PlayerlineLoginActivityTest and opens Profile above Home. It taps the login
 * row and checks the toast, the cleared preferences, and that Home now asks for log-in again. The
 * Send Logs test mounts shadow external storage and turns on log showing. It then taps drawer
 * position 4 and follows the chooser intent to the attached file, which must hold text the app
 * logged.
 */
package com.teldavia.android.ui.activity;

import static com.teldavia.android.ui.activity.PlayerlineLoginActivityTest.home;
import static com.teldavia.android.ui.activity.PlayerlineLoginActivityTest.logIn;
import static com.teldavia.android.ui.activity.PlayerlineLoginActivityTest.tapLoginRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.teldavia.android.AppRunner;
import com.teldavia.android.R;
import com.teldavia.android.utils.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Log-out from the drawer's first row; Send Logs from the test build's row 4. */
@RunWith(RobolectricTestRunner.class)
public class DrawerActivityTest {
    /**
     * Each test builds its activities through this runner.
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

    @Test
    public void logOutClearsTheLogInAndTheNewsFilterAndClosesTheProfile() {
        // commit writes the flag before Home starts, so the later emptiness check proves that
        // log-out removed a value that was really there.
        runner.app.getSharedPreferences(SharedPreference.FILTER_SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(SharedPreference.FILTER_ONLY_FOLLOW_PLAYERS, true).commit();
        HomeActivity home = home(runner);
        logIn(runner, home, "puckreader@example.com", "reader123");
        // Profile is opened from Home so Home stays underneath and can be checked after Profile
        // closes.
        home.findViewById(R.id.nav_profile).performClick();
        ProfileActivity profile = runner.follow(home, ProfileActivity.class);
        ListView drawer = (ListView) profile.findViewById(R.id.left_drawer);
        assertEquals("Logout @puckreader",
                ((TextView) drawer.getChildAt(1).findViewById(R.id.text1)).getText().toString());

        tapLoginRow(runner, profile);
        // waitFor returns whether the condition came true, so the message names what never
        // happened.
        assertTrue("Profile closes", runner.waitFor(profile::isFinishing));
        assertEquals(runner.app.getString(R.string.msg_logout), ShadowToast.getTextOfLatestToast());
        // The log-in state is kept as the string "FALSE", and the account is cleared to an empty
        // string.
        assertEquals("FALSE", SharedPreference.getData(runner.app, SharedPreference.ISLOGIN));
        assertEquals("", SharedPreference.getData(runner.app, SharedPreference.ACCOUNT));
        assertTrue(runner.app.getSharedPreferences(SharedPreference.FILTER_SHARED_PREFS_NAME,
                Context.MODE_PRIVATE).getAll().isEmpty());
        // Home stays, now offering log-in again.
        assertFalse(home.isFinishing());
        // Pending UI work runs before the tap and after it, so the tap sees the logged-out state
        // and the dialog has time to attach.
        runner.settle(200);
        home.findViewById(R.id.nav_following).performClick();
        runner.settle(100);
        // Following asks for log-in when nobody is logged in, so finding a LoginOptionsDialog on
        // Home shows that the log-out reached Home.
        assertTrue(home.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof com.teldavia.android.ui.dialog.LoginOptionsDialog));
    }

    @Test
    public void sendLogsAttachesTheLogTheAppWrote() throws Exception {
        // Storage is marked mounted and its root directory created before Home starts, so writes
        // to external storage can succeed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        // Log showing is switched on before Home is created, stored as a string like the other
        // preferences.
        SharedPreference.putData(runner.app, SharedPreference.SHOW_LOGS, "true");
        HomeActivity home = home(runner);
        ((ListView) home.findViewById(R.id.left_drawer)).performItemClick(null, 4, 0);
        Intent chooser;
        // Other activities may have been started before the chooser, so started intents are
        // drained up to the first ACTION_CHOOSER.
        do {
            chooser = shadowOf(home).getNextStartedActivity();
        } while (!Intent.ACTION_CHOOSER.equals(chooser.getAction()));
        // The chooser carries the email intent in EXTRA_INTENT, and the path of that intent's
        // EXTRA_STREAM Uri is read as a local file.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        File log = new File(((Uri) email.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(log + " exists", log.exists());
        // The file must contain the "deep_linking" text the app wrote, so an empty file created
        // for the attachment would fail.
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("deep_linking"));
    }
}
