/*
 * Launches to Home, opens About from the drawer's fourth row, and inspects the fragments of its
 * ViewPager. page() selects a page, lets the pager settle, and returns the first attached fragment
 * of the wanted type, because the pager may keep neighbouring pages alive. One test compares the
 * loaded urls with the server's pages. Another unlocks developer options with a long press and
 * drives the server switch, a flag and the membership cancel. The last starts with preferences
 * that already enable developer options and logs, then follows the version bar.
 */
package com.teldavia.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldavia.android.AppRunner;
import com.teldavia.android.R;
import com.teldavia.android.ui.fragment.DevOptionsFragment;
import com.teldavia.android.ui.fragment.WebviewFragment;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.managers.ConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/**
 * About, terms and privacy from the drawer, the hidden developer options of this test build
 * (server switch, flags, cancelling the membership), the version bar and the log sending.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutPlayerlineActivityTest {
    private AppRunner runner;
    private String base;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
        // The server's root, used to build the expected page urls and to point the app back at the
        // server.
        base = "http://127.0.0.1:" + runner.server.getPort();
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    private AboutPlayerlineActivity openAbout(HomeActivity home) {
        ((ListView) home.findViewById(R.id.left_drawer)).performItemClick(null, 3, 0);
        // follow waits until Home has started About and returns that activity.
        return runner.follow(home, AboutPlayerlineActivity.class);
    }

    private <T extends Fragment> T page(AboutPlayerlineActivity about, int index, Class<T> type) {
        ((ViewPager) about.findViewById(R.id.about_privacy_terms)).setCurrentItem(index);
        // A short settle lets the pager create and attach the selected page's fragment before the
        // fragments are searched.
        runner.settle(50);
        for (Fragment f : about.getSupportFragmentManager().getFragments()) {
            // Fragments without a view are not on screen, so they are skipped.
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no page " + index);
    }

    @Test
    public void aboutTermsAndPrivacyShowTheServersPages() throws Exception {
        AboutPlayerlineActivity about = openAbout(DraftToolWebViewActivityTest.launch(runner));
        ViewPager pager = (ViewPager) about.findViewById(R.id.about_privacy_terms);
        // Three pages exist before developer options are added.
        assertEquals(3, pager.getAdapter().getCount());

        Set<String> urls = new HashSet<>();
        // Each page is selected in turn, and urls from every attached web view fragment go into a
        // set. A neighbour seen twice counts once, so a size of 3 means three distinct pages.
        for (int i = 0; i < 3; i++) {
            page(about, i, WebviewFragment.class);
            for (Fragment f : about.getSupportFragmentManager().getFragments()) {
                if (f instanceof WebviewFragment && f.getView() != null) {
                    urls.add(shadowOf((WebView) f.getView().findViewById(R.id.playerline_webview)).getLastLoadedUrl());
                }
            }
        }
        assertEquals(3, urls.size());
        // fetch reads each page from the server itself, since the shadow web view only records the
        // url it was asked to load.
        assertTrue(DraftToolWebViewActivityTest.fetch(base + "/about?type=mobile").contains("About Player News"));
        assertTrue(urls.contains(base + "/about?type=mobile"));
        assertTrue(DraftToolWebViewActivityTest.fetch(base + "/tos?type=mobile").contains("Terms of Service"));
        assertTrue(urls.contains(base + "/tos?type=mobile"));
        assertTrue(DraftToolWebViewActivityTest.fetch(base + "/privacy?type=mobile").contains("Privacy Policy"));
        assertTrue(urls.contains(base + "/privacy?type=mobile"));
    }

    @Test
    public void holdingTheTitleOpensDeveloperOptions() throws Exception {
        // The member is made Pro on the server with an expiry far in the future before logging in,
        // so the config reports Pro and the cancel at the end changes something.
        runner.server.store().setPro("benchboss@example.com", true, "2099-01-01 00:00:00");
        assertTrue(runner.logIn("benchboss@example.com", "boss1234"));
        HomeActivity home = DraftToolWebViewActivityTest.launch(runner);
        assertTrue("a Pro member", ConfigManager.getInstance().getProConfig().isPro());
        AboutPlayerlineActivity about = openAbout(home);

        // A 3-second hold on the title, then OK: the developer page is added, once however often.
        View title = about.toolbar.findViewById(R.id.custom_title);
        // Two rounds: the second shows that confirming again does not add a fifth page.
        for (int ok = 0; ok < 2; ok++) {
            // Only ACTION_DOWN is sent. Idling 3100 ms, just past the 3-second hold, lets the
            // long-press timer fire and show the dialog.
            title.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(about.getString(R.string.dt_dev_options), shadowOf(dialog).getTitle().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the work the OK click posted before the next round or the page count.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Four pages means the three before plus the developer page.
        assertEquals(4, ((ViewPager) about.findViewById(R.id.about_privacy_terms)).getAdapter().getCount());
        // The tab strip's first child holds one tab view per page, so it must count four as well.
        assertEquals("its tab shows", 4, ((ViewGroup) ((ViewGroup) about.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildCount());
        View dev = page(about, 3, DevOptionsFragment.class).getView();

        // The server switch stores the chosen server (the saved choice, live, is applied on open).
        assertEquals("http://live.example", SharedPreference.getData(about, "PREF_APP_ENDPOINT"));
        // Staging is the second choice, so the stored index becomes "1" alongside its endpoint.
        dev.findViewById(R.id.staging).performClick();
        assertEquals("http://staging.example", SharedPreference.getData(about, "PREF_APP_ENDPOINT"));
        assertEquals("1", SharedPreference.getData(about, "PREF_ENDPOINT_INDEX"));
        // The version bar text ends with the name of the selected server.
        assertTrue(((TextView) about.findViewById(R.id.tv_debug)).getText().toString().endsWith(" staging"));

        // A flag: the version bar overlay goes off.
        dev.findViewById(R.id.cb_enable_version_bar_overlay).performClick();
        // The version bar container itself becomes GONE.
        assertEquals(View.GONE, about.findViewById(R.id.ll_debug_view).getVisibility());

        // Cancelling the membership on the server (the runner points the app back at the stand-in).
        SharedPreference.putData(about, "PREF_APP_ENDPOINT", base);
        // The endpoint was switched to staging above, so it is reset first. Otherwise the cancel
        // request would not reach the test server.
        dev.findViewById(R.id.btn_cancel_membership).performClick();
        // The cancel completes asynchronously, so the test polls until the config no longer
        // reports Pro.
        assertTrue("no longer Pro", runner.waitFor(() -> !ConfigManager.getInstance().getProConfig().isPro()));
    }

    @Test
    public void versionBarOpensDeveloperOptionsAndLogsAreSentByEmail() throws Exception {
        // A test build where the developer options and the log file were turned on before.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The log file is written under external storage, so the storage is mounted and its
        // directory created first.
        Environment.getExternalStorageDirectory().mkdirs();
        SharedPreference.putData(runner.app, "PREF_DEV_OPTIONS", "true");
        SharedPreference.putData(runner.app, SharedPreference.SHOW_LOGS, "true");
        // Both flags are stored before launch, so Home starts with the version bar shown and
        // logging on.
        HomeActivity home = DraftToolWebViewActivityTest.launch(runner);

        home.findViewById(R.id.ll_debug_view).performClick();
        AboutPlayerlineActivity about = runner.follow(home, AboutPlayerlineActivity.class);
        // Opening from the version bar lands straight on the developer page, index 3.
        assertEquals(3, ((ViewPager) about.findViewById(R.id.about_privacy_terms)).getCurrentItem());

        page(about, 3, DevOptionsFragment.class).getView().findViewById(R.id.btn_send_logs).performClick();
        // Sending logs starts a chooser. The e-mail intent travels inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(about).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("help@support.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        File log = new File(((Uri) email.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The attached file is read from the stream's path and must contain an entry the app
        // logged during this run.
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("deep_linking"));
    }
}
