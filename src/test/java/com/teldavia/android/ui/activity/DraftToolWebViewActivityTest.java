/*
 * Tests the draft tool's entry points: the drawer's draft items, a custom-scheme deep link and a
 * Branch link, plus the page's contact-picker bridge. Static helpers here, also used by other test
 * classes, launch the app to Home, read pages from the server, find drawer draft items, read a web
 * view's last url and log in through the login options dialog. Every url check expects the user's
 * e-mail and a token, so each test logs in first or checks the guest path. Contacts is a content
 * provider that one test registers for the contacts authority, so the picker's lookups return one
 * known contact.
 */
package com.teldavia.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teldavia.android.AppRunner;
import com.teldavia.android.R;
import com.teldavia.android.ui.dialog.LoginOptionsDialog;

import io.branch.indexing.BranchUniversalObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Scanner;

/**
 * The draft tool: opened from the drawer's draft items with the user's e-mail, token, time zone
 * and sport on the url, and its contact-picker bridge answering the page.
 */
@RunWith(RobolectricTestRunner.class)
public class DraftToolWebViewActivityTest {
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    /** The app's start from the launcher, up to the home screen with the config loaded. */
    public static HomeActivity launch(AppRunner runner) {
        // Screens started earlier in the test are no longer waiting to start.
        while (shadowOf(runner.app).getNextStartedActivity() != null) {
            // The loop body does nothing; the condition alone drains the queue.
            continue;
        }
        runner.settleBranch();
        SplashActivity splash = runner.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(runner.app, SplashActivity.class));
        // The splash moves on asynchronously once the config arrives, so the test waits until it
        // has started its next screen.
        assertTrue("splash goes on", runner.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
        return runner.follow(splash, HomeActivity.class);
    }

    /** A page as the stand-in serves it to the web view. */
    public static String fetch(String url) throws Exception {
        // The "\\A" delimiter matches only at the start of input, so next() returns the whole body
        // as one token. An empty body would make next() throw.
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    public static TextView draftItem(DrawerActivity drawer, String name) {
        // Each child of this layout is expected to be a TextView holding one draft item's name.
        LinearLayout items = drawer.mLlDraftTool;
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView item = (TextView) items.getChildAt(i);
            // contentEquals compares the name with the view's CharSequence without converting it
            // to a String.
            if (name.contentEquals(item.getText())) {
                return item;
            }
        }
        throw new AssertionError("no draft item " + name);
    }

    public static String loadedUrl(Activity activity) {
        // The shadow records the last url given to the web view, or null if none was given.
        return shadowOf((WebView) activity.findViewById(R.id.playerline_webview)).getLastLoadedUrl();
    }

    @Test
    public void drawerDraftItemLoadsThePageForTheUserAndPicksAContact() throws Exception {
        HomeActivity home = launch(runner);
        ((ListView) home.findViewById(R.id.left_drawer)).performItemClick(null, 1, 0);
        // The drawer's second row is expected to show the login options. Logging in through them
        // hands the result back to Home.
        logInFromOptions(runner, home, "puckreader@example.com", "reader123");
        draftItem(home, "My Drafts").performClick();
        DraftToolWebViewActivity draft = runner.follow(home, DraftToolWebViewActivity.class);

        String url = loadedUrl(draft);
        String base = "http://127.0.0.1:" + runner.server.getPort();
        // The e-mail is URL-encoded and is followed by the token.
        assertTrue(url, url.startsWith(base + "/drafttool/my-drafts?email=puckreader%40example.com&token="));
        // The time zone sits somewhere in the query, and the sport comes last.
        assertTrue(url, url.contains("&timezone=") && url.endsWith("&sport=NHL"));
        String page = fetch(url);
        assertTrue(page, page.contains("Signed in as puckreader.") && page.contains("Sport: NHL."));

        // The page's "Pick a contact" button calls the bridge; the picked contact goes back to it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // The read permission is granted so the picker's contact lookups can run.
        shadowOf(runner.app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The bridge is whatever object the page sees as "pickContacts". Its method is looked up
        // by name because its class is not visible here.
        Object bridge = shadowOf((WebView) draft.findViewById(R.id.playerline_webview)).getJavascriptInterface("pickContacts");
        Method click = bridge.getClass().getMethod("onPickContactsBtnClick");
        // Needed when the bridge's class is not public, even if the method is.
        click.setAccessible(true);
        click.invoke(bridge);
        // The bridge is expected to start an ACTION_PICK activity for a result.
        ShadowActivity.IntentForResult pick = shadowOf(draft).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Returns the contact URI for id 7. The provider below answers that id with a name and a
        // phone number.
        shadowOf(draft).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        // The page is called back with the name, an empty second argument and the number. The
        // apostrophe in the name is escaped so the JavaScript string stays closed.
        assertEquals("javascript: contactPicked('Ann O\\'Hara', '', '555-0100')", loadedUrl(draft));
    }

    /** The Login button of the login options dialog the activity shows, or null. */
    public static View loginOptionsButton(android.support.v4.app.FragmentActivity activity) {
        // Returns null until the dialog fragment exists and has created its Dialog, which is why
        // callers poll this method.
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof LoginOptionsDialog && ((LoginOptionsDialog) f).getDialog() != null) {
                return ((LoginOptionsDialog) f).getDialog().findViewById(R.id.btnLogin);
            }
        }
        return null;
    }

    /** Logs in from the login options the screen shows, as a user would; the screen gets the result. */
    public static void logInFromOptions(AppRunner runner, BaseActionBarActivity screen, String email, String password) {
        // The options dialog appears asynchronously, so the test polls until its Login button
        // exists.
        assertTrue("login options shown", runner.waitFor(() -> loginOptionsButton(screen) != null));
        loginOptionsButton(screen).performClick();
        ShadowActivity.IntentForResult forLogin;
        do {
            // Skips other for-result starts until it reaches the one that targets the login
            // activity.
            forLogin = shadowOf(screen).getNextStartedActivityForResult();
        } while (!forLogin.intent.getComponent().getClassName().equals(PlayerlineLoginActivity.class.getName()));
        // The login activity is started with the very intent the screen asked for, as the system
        // would start it.
        PlayerlineLoginActivity login = runner.start(PlayerlineLoginActivity.class, forLogin.intent);
        ((EditText) login.findViewById(R.id.et_username_or_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        // The login activity finishes itself once the login succeeds, so the test polls for that
        // before reading its result.
        assertTrue(runner.waitFor(login::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Handing the login's result to the screen lets it continue with whatever it asked the
        // login for.
        shadowOf(screen).receiveResult(forLogin.intent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
    }

    @Test
    public void guestIsAskedToLogInFirst() throws Exception {
        HomeActivity home = launch(runner);
        draftItem(home, "Draft Board").performClick();
        // For a guest, the draft item shows login options instead of opening the page.
        assertTrue("login options shown", runner.waitFor(() -> loginOptionsButton(home) != null));
        // Drains every started activity. None may be the draft tool.
        for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null; ) {
            assertTrue(!next.getComponent().getClassName().equals(DraftToolWebViewActivity.class.getName()));
        }
    }

    @Test
    public void myDraftsDeepLinkLoadsThePageForTheLoggedInUser() throws Exception {
        // Logged in before the splash starts, so the deep link can add the user's e-mail and
        // token.
        assertTrue(runner.logIn("benchboss@example.com", "boss1234"));
        String page = "http://127.0.0.1:" + runner.server.getPort() + "/drafttool/my-drafts";
        runner.settleBranch();
        // Uri.encode escapes the page url, so its scheme, port and slashes survive as a single
        // webview_url query value.
        SplashActivity splash = runner.start(SplashActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("playerline://app/My%20Drafts?webview_url=" + Uri.encode(page)))
                .setClass(runner.app, SplashActivity.class));
        // Like launch(), this waits until the splash has started its next screen before following
        // it.
        assertTrue(runner.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
        DraftToolWebViewActivity draft = runner.follow(splash, DraftToolWebViewActivity.class);
        String url = loadedUrl(draft);
        assertTrue(url, url.startsWith(page + "?email=benchboss%40example.com&token="));
        assertTrue(fetch(url).contains("Signed in as benchboss."));
    }

    @Test
    public void branchDraftLinkOpensThePageAndBackLeavesIt() throws Exception {
        assertTrue(runner.logIn("benchboss@example.com", "boss1234"));
        String page = "http://127.0.0.1:" + runner.server.getPort() + "/drafttool/draft-board";
        runner.settleBranch();
        SplashActivity splash = runner.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(runner.app, SplashActivity.class));
        // The data Branch resolves a link to a draft page to.
        splash.onInitFinished(BranchUniversalObject.createInstance(new JSONObject()
                .put("$deeplink_path", "drafts/draft-board").put("webview_url", page)), null, null);
        DraftToolWebViewActivity draft = runner.follow(splash, DraftToolWebViewActivity.class);
        assertTrue(loadedUrl(draft).startsWith(page + "?email=benchboss%40example.com&token="));
        // The splash finishes when it hands over to the draft page, so Back from the page leaves
        // the app.
        assertTrue("Back from the page leaves the app", splash.isFinishing());
    }

    /** The device's contacts: one contact, Ann O'Hara, with one mobile number. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports that the provider is ready.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Any path under /contacts gets the single contact row, id 7, whatever the projection.
            // Other paths are treated as phone lookups.
            if (uri.getPath().startsWith("/contacts")) {
                MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME});
                c.addRow(new Object[] {"7", "Ann O'Hara"});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
            // Only the phone content URI with "7" as the first selection argument yields a number.
            // The URI is compared first, so args is read only for that URI, and any other query
            // gets an empty cursor.
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI) && "7".equals(args[0])) {
                c.addRow(new Object[] {"555-0100"});
            }
            return c;
        }

        /**
         * The picker needs no type or writes, so the remaining operations report no type, no new
         * row and zero rows changed.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
