/*
 * Runs the app's home screen through the Google, Facebook and Twitter log-ins under Robolectric,
 * feeding each provider's result in where its SDK would deliver it. Each test then checks what the
 * app put in SharedPreference and that the stored token opens the user's own profile. A bus
 * subscriber counts FinalLoginEvent posts, so tests can wait for a log-in to finish and check that
 * the post-login steps ran once. The GraphMe and TwitterAuthorize shadows stand in for the Graph
 * "me" call and the Twitter authorization, and are active only in tests whose @Config names them.
 */
package com.teldavia.android.utils.socialnetworks.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.common.eventbus.Subscribe;
import com.teldavia.android.AppRunner;
import com.teldavia.android.PlayServicesPresent;
import com.teldavia.android.R;
import com.teldavia.android.eventbus.BusProvider;
import com.teldavia.android.eventbus.FinalLoginEvent;
import com.teldavia.android.ui.activity.ProfileActivity;
import com.teldavia.android.ui.activity.HomeActivity;
import com.teldavia.android.ui.activity.PlayerlineLoginActivity;
import com.teldavia.android.ui.activity.PlayerlineLoginActivityTest;
import com.teldavia.android.ui.dialog.LoginOptionsDialog;
import com.teldavia.android.utils.SharedPreference;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Social log-ins from the log-in options. No provider can be reached here, so each test hands in
 * the provider's answer where its SDK would; from there the app's own code runs to login.json.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {
    /**
     * Built fresh for each test in setUp and stopped in tearDown; its app field is the Context
     * every SharedPreference read uses.
     */
    private AppRunner runner;
    /**
     * Number of FinalLoginEvent posts seen since setUp; it is never reset within a test, so a
     * second log-in in the same test waits for a value above 1.
     */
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
        // Registered before any log-in starts; otherwise the event of an early log-in is missed
        // and the waits on finalLogins fail.
        BusProvider.getInstance().register(counter);
    }

    @After
    public void tearDown() {
        // Unregistered so this test's subscriber does not keep counting events posted during later
        // tests.
        BusProvider.getInstance().unregister(counter);
        runner.stop();
    }

    /**
     * Launcher → Home; the user opens the e-mail log-in, backs out of it, and picks the given
     * option from the log-in options instead.
     */
    private HomeActivity homeWithLoginOptions(int buttonId) {
        HomeActivity home = PlayerlineLoginActivityTest.home(runner);
        tapLoginOption(home, R.id.btnLogin);
        // follow gives the PlayerlineLoginActivity that home started; finishing it returns to home
        // so the options can be opened a second time.
        runner.follow(home, PlayerlineLoginActivity.class).finish();
        tapLoginOption(home, buttonId);
        return home;
    }

    private void tapLoginOption(HomeActivity home, int buttonId) {
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // Drawer position 1 opens the log-in options when logged out; the Twitter test uses the
        // same entry to log out while logged in.
        drawer.performItemClick(drawer.getChildAt(1), 1, 0);
        // Lets the LoginOptionsDialog fragment be added before the fragment list is searched.
        runner.settle(50);
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            // Only an added LoginOptionsDialog is clicked; instanceof also skips the null entries
            // the support FragmentManager's list can hold.
            if (f instanceof LoginOptionsDialog && f.isAdded()) {
                ((LoginOptionsDialog) f).getDialog().findViewById(buttonId).performClick();
            }
        }
        runner.settle(50);
    }

    private boolean loggedIn() {
        // The flag is stored as the string "TRUE"; a missing value or any other string counts as
        // logged out.
        return "TRUE".equals(SharedPreference.getData(runner.app, SharedPreference.ISLOGIN));
    }

    /** The stored log-in is one the server accepts: one's own profile (sent with it) loads. */
    private void assertTokenAccepted(HomeActivity home) {
        home.findViewById(R.id.nav_profile).performClick();
        ProfileActivity profile = runner.follow(home, ProfileActivity.class);
        // The list gets an adapter only once the profile answer has loaded, so a refused token
        // leaves waitFor to return false.
        assertTrue(runner.waitFor(() -> ((ListView) profile.findViewById(R.id.list)).getAdapter() != null));
    }

    @Test
    public void googleSignInLogsInWithTheServersToken() throws Exception {
        // No shadows here, so the Google account is handed straight to onActivityResult under the
        // request code 1001.
        HomeActivity home = homeWithLoginOptions(R.id.google_image);
        // An account without an e-mail, which the server refuses: nothing is stored.
        shadowOf(home).callOnActivityResult(1001, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", googleAccount(null, "Nell Noemail")));
        // String.valueOf turns a missing message into "null", so the startsWith check cannot
        // throw.
        assertTrue(runner.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && String.valueOf(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("No e-mail")));
        assertTrue(!loggedIn());
        // Same account shape with an e-mail present, which the server accepts.
        shadowOf(home).callOnActivityResult(1001, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", googleAccount("statnerd@example.com", "Sara Tran")));

        assertTrue(runner.waitFor(() -> finalLogins.get() > 0));
        // The extra settle gives a duplicate FinalLoginEvent time to arrive before the count is
        // checked against 1.
        runner.settle(300);
        assertEquals("post-login steps run once", 1, finalLogins.get());
        assertTrue(loggedIn());
        assertEquals("GOOGLE", SharedPreference.getData(runner.app, SharedPreference.ACCOUNT));
        assertEquals("statnerd@example.com", SharedPreference.getData(runner.app, SharedPreference.EMAIL));
        assertEquals("3", SharedPreference.getData(runner.app, SharedPreference.USER_ID));
        // The stored username is the one in the server's answer, not the account's display name.
        assertEquals("the server's username", "statnerd", SharedPreference.getData(runner.app, SharedPreference.USERNAME));
        assertTokenAccepted(home);
    }

    /**
     * With the PlayServicesPresent shadow, choosing Google first asks for GET_ACCOUNTS, as the
     * next assertion checks.
     */
    @Test
    @Config(shadows = PlayServicesPresent.class, instrumentedPackages = "com.google.android.gms.common")
    public void googleSignInGoesOnWhenTheAccountsPermissionIsGrantedAndIsRetriedAfterANetworkError() throws Exception {
        HomeActivity home = homeWithLoginOptions(R.id.google_image);
        assertEquals(Manifest.permission.GET_ACCOUNTS, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // the screen turns while the permission is asked; the user allows it on the new one
        HomeActivity turned = runner.recreate(home);
        runner.settle(100);
        // Granted on the application before the callback, so a permission check made while
        // handling the result sees it as granted.
        shadowOf(runner.app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        turned.onRequestPermissionsResult(5, new String[] {Manifest.permission.GET_ACCOUNTS},
                new int[] {PackageManager.PERMISSION_GRANTED});
        runner.settle(100);
        // getNextStartedActivityForResult removes the intent it returns from the queue.
        assertEquals("the sign-in screen opens", 1001, shadowOf(turned).getNextStartedActivityForResult().requestCode);

        // the device is offline when the account comes back: Retry opens the sign-in screen again
        shadowOf((ConnectivityManager) runner.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network, the returned account leads to the network-error view and its
        // Retry button instead of a server call.
        shadowOf(turned).callOnActivityResult(1001, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", googleAccount("statnerd@example.com", "Sara Tran")));
        assertTrue(runner.waitFor(() -> AppRunner.networkErrorButton(turned, R.id.btn_retry) != null));
        // Empties the queue of earlier sign-in intents, so the one read after the click can only
        // have been started by Retry.
        while (shadowOf(turned).getNextStartedActivityForResult() != null) {
            // screens started before the Retry
        }
        AppRunner.networkErrorButton(turned, R.id.btn_retry).performClick();
        runner.settle(100);
        ShadowActivity.IntentForResult again = shadowOf(turned).getNextStartedActivityForResult();
        assertTrue("Retry opens the sign-in screen again", again != null && again.requestCode == 1001);
    }


    /** The account the Google sign-in screen returns, as Play services hands it back. */
    private static GoogleSignInAccount googleAccount(String email, String name) throws Exception {
        // org.json's put with a null value removes the key, so a null email gives an account with
        // no "email" field; expirationTime is in seconds, one hour ahead.
        return GoogleSignInAccount.zaa(new JSONObject()
                .put("id", "104211").put("tokenId", "google-id-token").put("email", email)
                .put("displayName", name).put("givenName", "Sara").put("familyName", "Tran")
                .put("expirationTime", System.currentTimeMillis() / 1000 + 3600)
                .put("obfuscatedIdentifier", "x").put("grantedScopes", new org.json.JSONArray()).toString());
    }

    /**
     * com.facebook is instrumented so that Robolectric can apply GraphMe to GraphRequest.
     */
    @Test
    @Config(shadows = GraphMe.class, instrumentedPackages = "com.facebook")
    public void facebookLogInSendsTheAccountsEmailAndStoresTheServersLogIn() throws Exception {
        HomeActivity home = homeWithLoginOptions(R.id.facebook_image);
        // peek leaves the intent queued; the same intent is passed to both receiveResult calls
        // below.
        Intent facebook = shadowOf(home).peekNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        // What FacebookActivity returns for the request it was given: the user's access token.
        Bundle extras = facebook.getBundleExtra("com.facebook.LoginFragment:Request");
        // Without the SDK's class loader, the request parcelable from the Facebook SDK cannot be
        // read back from the bundle.
        extras.setClassLoader(FacebookActivity.class.getClassLoader());
        Parcelable request = extras.getParcelable("request");
        // The user id "5550001" is the same id GraphMe answers for "me".
        AccessToken token = new AccessToken("fb-access-token", FacebookSdk.getApplicationId(), "5550001",
                Arrays.asList("public_profile", "email"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(System.currentTimeMillis() + 3600_000L), new Date());
        // createTokenResult is not public, so it is reached by reflection to build the result
        // object FacebookActivity returns.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod(
                "createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        Intent result = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token));
        // The user declined the e-mail: the log-in fails and its progress closes.
        GraphMe.email = null;
        shadowOf(home).receiveResult(facebook, Activity.RESULT_OK, result);
        runner.settle(100);
        // With GraphMe.email null, the "me" JSON has no email key, and the app shows its server
        // error message.
        assertEquals(runner.app.getString(R.string.server_error_message),
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // The log-in's progress dialog must not still be showing after the failure.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        assertTrue(!loggedIn());
        // The same access-token result is sent again; only the Graph answer changes.
        GraphMe.email = "skater@example.com";
        shadowOf(home).receiveResult(facebook, Activity.RESULT_OK, result);

        assertTrue(runner.waitFor(() -> finalLogins.get() > 0));
        runner.settle(300);
        assertEquals("post-login steps run once", 1, finalLogins.get());
        assertTrue(loggedIn());
        assertEquals("FACEBOOK", SharedPreference.getData(runner.app, SharedPreference.ACCOUNT));
        assertEquals("skater@example.com", SharedPreference.getData(runner.app, SharedPreference.EMAIL));
        assertEquals("skater", SharedPreference.getData(runner.app, SharedPreference.USERNAME));
        assertTokenAccepted(home);
    }

    @Test
    @Config(shadows = TwitterAuthorize.class, instrumentedPackages = "com.twitter")
    public void twitterLogInFindsTheAccountByItsScreenNameAndStoresTheServersLogIn() throws Exception {
        HomeActivity home = PlayerlineLoginActivityTest.home(runner);
        // Unlike homeWithLoginOptions, the e-mail log-in is not opened first here.
        tapLoginOption(home, R.id.twitter_image);
        // The session Twitter Kit gives back once the user has let the app use the account.
        TwitterSession session = new TwitterSession(new TwitterAuthToken("tw-token", "tw-secret"), 812001L, "PuckHead");
        // TwitterAuthorize kept the app's callback when the Twitter option was tapped; success is
        // called on it as Twitter Kit would.
        TwitterAuthorize.callback.success(new Result<>(session));
        assertTrue(runner.waitFor(() -> finalLogins.get() > 0));

        // Logged out from the drawer and in again on the same screen: a log-in again.
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // While logged in, the same drawer entry logs the user out.
        drawer.performItemClick(drawer.getChildAt(1), 1, 0);
        assertTrue(runner.waitFor(() -> !loggedIn()));
        tapLoginOption(home, R.id.twitter_image);
        // The second tap replaced TwitterAuthorize.callback, so this success reaches the new
        // log-in attempt.
        TwitterAuthorize.callback.success(new Result<>(session));
        assertTrue(runner.waitFor(() -> finalLogins.get() > 1));
        runner.settle(300);
        assertTrue(loggedIn());
        assertEquals("TWITTER", SharedPreference.getData(runner.app, SharedPreference.ACCOUNT));
        // The stored username is the Twitter screen name from the session.
        assertEquals("PuckHead", SharedPreference.getData(runner.app, SharedPreference.USERNAME));
        // The stored token is the one the server gave that user.
        assertTrue(runner.call("/Api/v3/userprofile/" + SharedPreference.getData(runner.app, SharedPreference.USER_ID)
                + ".json", "token", SharedPreference.getData(runner.app, SharedPreference.APPTOKEN)).contains("\"is_owner\":true"));
        assertTokenAccepted(home);
    }

    /**
     * No TwitterAuthorize shadow here and the e-mail log-in is opened first; the app answers with
     * an alert instead of logging in.
     */
    @Test
    public void twitterLogInReportsThatItIsNotAvailable() {
        homeWithLoginOptions(R.id.twitter_image);
        runner.settle(100);
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Twitter log-in is not available", String.valueOf(shadowOf(shown).getMessage()));
        assertTrue(!loggedIn());
    }

    /** The Graph API's answer to the app's "me" request, as the SDK hands it to the request's callback. */
    @Implements(GraphRequest.class)
    public static class GraphMe {
        /**
         * Static because Robolectric makes one shadow per GraphRequest; tests set it before the
         * "me" request runs.
         */
        static String email;
        /**
         * Robolectric fills this with the GraphRequest being shadowed.
         */
        @RealObject
        GraphRequest request;

        /**
         * Answers synchronously: the callback runs before executeAsync returns, and only the "me"
         * path gets an answer.
         */
        @Implementation
        protected GraphRequestAsyncTask executeAsync() throws Exception {
            if ("me".equals(request.getGraphPath())) {
                // GraphResponse's constructor is not public, so it is opened by reflection.
                Constructor<GraphResponse> answer = GraphResponse.class.getDeclaredConstructor(GraphRequest.class,
                        HttpURLConnection.class, String.class, JSONObject.class);
                answer.setAccessible(true);
                JSONObject me = new JSONObject().put("id", "5550001").put("email", email);
                // The raw body and the parsed JSON are the same object; no connection is given.
                request.getCallback().onCompleted(answer.newInstance(request, null, me.toString(), me));
            }
            return null;
        }
    }

    /** Twitter Kit's authorization: keeps the app's callback for the test to answer as the SDK would. */
    @Implements(TwitterAuthClient.class)
    public static class TwitterAuthorize {
        /**
         * Holds the callback of the latest authorize call; each call replaces it.
         */
        static Callback<TwitterSession> callback;

        @Implementation
        protected void authorize(Activity activity, Callback<TwitterSession> answer) {
            callback = answer;
        }
    }
}
