package com.teldavia.android.utils.socialnetworks.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.common.eventbus.Subscribe;
import com.teldavia.android.AppRunner;
import com.teldavia.android.R;
import com.teldavia.android.eventbus.BusProvider;
import com.teldavia.android.eventbus.FinalLoginEvent;
import com.teldavia.android.ui.activity.ProfileActivity;
import com.teldavia.android.ui.activity.HomeActivity;
import com.teldavia.android.ui.activity.PlayerlineLoginActivity;
import com.teldavia.android.ui.activity.SplashActivity;
import com.teldavia.android.ui.dialog.LoginOptionsDialog;
import com.teldavia.android.utils.SharedPreference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Social log-ins from the log-in options. No provider can be reached here, so each test hands in
 * the provider's answer where its SDK would; from there the app's own code runs to login.json.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {
    private AppRunner runner;
    private final AtomicInteger finalLogins = new AtomicInteger();
    private final Object counter = new Object() {
        @Subscribe
        public void on(FinalLoginEvent event) {
            finalLogins.incrementAndGet();
        }
    };

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
        BusProvider.getInstance().register(counter);
    }

    @After
    public void tearDown() {
        BusProvider.getInstance().unregister(counter);
        runner.stop();
    }

    /**
     * Launcher → Home; the user opens the e-mail log-in, backs out of it, and picks the given
     * option from the log-in options instead.
     */
    private HomeActivity homeWithLoginOptions(int buttonId) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(runner.app, SplashActivity.class);
        SplashActivity splash = runner.start(SplashActivity.class, launcher);
        assertTrue(runner.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
        HomeActivity home = runner.follow(splash, HomeActivity.class);
        tapLoginOption(home, R.id.btnLogin);
        runner.follow(home, PlayerlineLoginActivity.class).finish();
        tapLoginOption(home, buttonId);
        return home;
    }

    private void tapLoginOption(HomeActivity home, int buttonId) {
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getChildAt(1), 1, 0);
        runner.settle(50);
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof LoginOptionsDialog && f.isAdded()) {
                ((LoginOptionsDialog) f).getDialog().findViewById(buttonId).performClick();
            }
        }
        runner.settle(50);
    }

    private boolean loggedIn() {
        return "TRUE".equals(SharedPreference.getData(runner.app, SharedPreference.ISLOGIN));
    }

    /** The stored log-in is one the server accepts: one's own profile (sent with it) loads. */
    private void assertTokenAccepted(HomeActivity home) {
        home.findViewById(R.id.nav_profile).performClick();
        ProfileActivity profile = runner.follow(home, ProfileActivity.class);
        assertTrue(runner.waitFor(() -> ((ListView) profile.findViewById(R.id.list)).getAdapter() != null));
    }

    @Test
    public void googleSignInLogsInWithTheServersToken() throws Exception {
        HomeActivity home = homeWithLoginOptions(R.id.google_image);
        // The account the Google sign-in screen returns, as Play services hands it back.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject()
                .put("id", "104211").put("tokenId", "google-id-token").put("email", "statnerd@example.com")
                .put("displayName", "Sara Tran").put("givenName", "Sara").put("familyName", "Tran")
                .put("expirationTime", System.currentTimeMillis() / 1000 + 3600)
                .put("obfuscatedIdentifier", "x").put("grantedScopes", new org.json.JSONArray()).toString());
        shadowOf(home).callOnActivityResult(1001, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account));

        assertTrue(runner.waitFor(() -> finalLogins.get() > 0));
        runner.settle(300);
        assertEquals("post-login steps run once", 1, finalLogins.get());
        assertTrue(loggedIn());
        assertEquals("GOOGLE", SharedPreference.getData(runner.app, SharedPreference.ACCOUNT));
        assertEquals("statnerd@example.com", SharedPreference.getData(runner.app, SharedPreference.EMAIL));
        assertEquals("3", SharedPreference.getData(runner.app, SharedPreference.USER_ID));
        assertTokenAccepted(home);
    }
}
