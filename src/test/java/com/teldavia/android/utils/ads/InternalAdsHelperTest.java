/*
 * Checks ads served by the local API as the app shows them, and what their clicks start. The first
 * two tests walk real screens: the news list on Home, and a news item opened by deep link with ads
 * among its comments and a banner under it. The third calls InternalAdsHelper directly with link
 * URLs and checks which screen, dialog or outside Intent follows, and which ads the app may show.
 * adRow finds an ad's row by its title, and next reads started Intents past the launch and log-in
 * screens.
 */
package com.teldavia.android.utils.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.teldavia.android.AppRunner;
import com.teldavia.android.R;
import com.teldavia.android.model.NewsListItem;
import com.teldavia.android.model.comments.CommentItem;
import com.teldavia.android.ui.activity.DraftToolWebViewActivity;
import com.teldavia.android.ui.activity.DraftToolWebViewActivityTest;
import com.teldavia.android.ui.activity.HomeActivity;
import com.teldavia.android.ui.activity.MyMembershipActivity;
import com.teldavia.android.ui.activity.NewsItemActivity;
import com.teldavia.android.ui.activity.ProfileActivity;
import com.teldavia.android.ui.activity.SplashActivity;
import com.teldavia.android.utils.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Ads from the API: internal ads in the news list, the comments and under a news item, and
 * where their clicks go; Flurry slots, which get no ad here, collapse.
 */
@RunWith(RobolectricTestRunner.class)
public class InternalAdsHelperTest {
    private AppRunner runner;
    /**
     * Root URL of the local server; ad links that point at it are compared against this.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
        base = "http://127.0.0.1:" + runner.server.getPort();
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    /** The row of the list showing the ad with this title, as the list's adapter builds it. */
    public static View adRow(ListView list, String title) {
        // Walks every adapter position rather than the visible children, so ads scrolled out of
        // view are found too.
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Only news and comment items carry ads; any other item type is treated as having no
            // ad.
            PLAdsItem ad = item instanceof NewsListItem ? ((NewsListItem) item).getPlAdsItem()
                    : item instanceof CommentItem ? ((CommentItem) item).getPlAdsItem() : null;
            if (ad != null && title.equals(ad.getTitle())) {
                // Asks the adapter for a fresh row with no view to recycle, so the row shows this
                // item's binding alone.
                return adapter.getView(i, null, list);
            }
        }
        throw new AssertionError("no ad " + title);
    }

    @Test
    public void newsListAdsOpenTheProfileAndFlurrySlotsCollapse() {
        // Starts the app up to Home through the shared launch helper of the draft tool tests.
        HomeActivity home = DraftToolWebViewActivityTest.launch(runner);
        ListView list = (ListView) home.findViewById(R.id.player_news_list);
        // Waits until the list holds more than 20 rows, enough to include the ad positions checked
        // below.
        assertTrue(runner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 20));

        // The Flurry slot got no ad and takes no space; the membership ad is not for this app.
        boolean flurrySlot = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            NewsListItem item = (NewsListItem) list.getAdapter().getItem(i);
            if (item.isShowFlurryAds()) {
                flurrySlot = true;
                // A Flurry slot that received no ad records error code 20 and hides its container.
                assertEquals(20, item.getFlurryAdErrorCode());
                assertEquals(View.GONE, list.getAdapter().getView(i, null, list)
                        .findViewById(R.id.ll_ad_container).getVisibility());
            }
        }
        assertTrue("a Flurry slot", flurrySlot);
        // The Go Pro ad is present in the list data, but its container is hidden.
        assertEquals(View.GONE, adRow(list, "Go Pro").findViewById(R.id.ll_ad_container).getVisibility());

        View profileAd = adRow(list, "Complete your profile");
        assertEquals("Open my profile", ((TextView) profileAd.findViewById(R.id.tv_ads_call_to_action)).getText().toString());
        // A guest is asked to log in first; a logged-in user goes to his profile.
        profileAd.findViewById(R.id.ll_ads_main_data).performClick();
        // A tap made as a guest brings up the log-in options instead of the profile.
        assertTrue(runner.waitFor(() -> DraftToolWebViewActivityTest.loginOptionsButton(home) != null));
        // Marking the session as logged in through the preference is enough for the next tap to
        // pass.
        SharedPreference.putData(home, SharedPreference.ISLOGIN, "TRUE");
        profileAd.findViewById(R.id.ll_ads_main_data).performClick();
        // The profile screen is reached past any launch or log-in screens queued earlier.
        Intent profile = next(home);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The extra tells ProfileActivity to open the user's own profile.
        assertTrue(profile.getBooleanExtra("is_opening_my_profile", false));
    }

    @Test
    public void newsItemAdsOpenMyDraftsAndAnOutsidePage() {
        assertTrue(runner.logIn("linehawk@example.com", "hawk1234"));
        runner.settleBranch();
        SplashActivity splash = runner.start(SplashActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("playerline://app/newsitem/5030")).setClass(runner.app, SplashActivity.class));
        assertTrue(runner.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
        // The link goes from Splash to Home to NewsItemActivity, and each hop is followed in turn.
        NewsItemActivity item = runner.follow(runner.follow(splash, HomeActivity.class), NewsItemActivity.class);
        ListView comments = (ListView) item.findViewById(R.id.lv_comments);
        // Waits until the comment list is filled past six rows, so the ad rows exist.
        assertTrue(runner.waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() > 6));

        // The ad in the comments links to the draft tool's My Drafts.
        adRow(comments, "Run your draft with friends").findViewById(R.id.ll_ads_main_data).performClick();
        Intent drafts = shadowOf(item).getNextStartedActivity();
        // The comment ad's link names the draft tool, so it opens DraftToolWebViewActivity with
        // the local My Drafts URL and title.
        assertEquals(DraftToolWebViewActivity.class.getName(), drafts.getComponent().getClassName());
        assertEquals(base + "/drafttool/my-drafts", drafts.getStringExtra("arg_url"));
        assertEquals("My Drafts", drafts.getStringExtra("arg_display_name"));

        // The ad under the item links to a page outside the app.
        View banner = comments.getAdapter().getView(2, null, comments);
        assertEquals("How lines work", ((TextView) banner.findViewById(R.id.tv_ads_headline)).getText().toString());
        banner.findViewById(R.id.ll_ad_container).performClick();
        Intent outside = shadowOf(item).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        // An outside link leaves the app as a plain VIEW Intent on the local server's page URL.
        assertEquals(base + "/page/lines-guide", outside.getDataString());
    }

    @Test
    public void adLinksMapToTheirScreens() {
        HomeActivity home = DraftToolWebViewActivityTest.launch(runner);
        // The helper works on Home and is released at the end of the test.
        InternalAdsHelper helper = new InternalAdsHelper(home);
        Gson gson = new Gson();

        // The path segment after deeplinks/app names the screen, so My%20Membership opens
        // MyMembershipActivity.
        helper.openDeeplinkWithUrl("http://x.example/deeplinks/app/My%20Membership");
        assertEquals(MyMembershipActivity.class.getName(), next(home).getComponent().getClassName());

        helper.openDeeplinkWithUrl("http://x.example/deeplinks/app/Feedback");
        // Feedback opens a dialog asking for a contact e-mail rather than a screen.
        AlertDialog contact = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("asks for a contact e-mail", contact.isShowing() && contact.findViewById(R.id.et_contact_email) != null);

        helper.openDeeplinkWithUrl("http://x.example/deeplinks/app/Unknown");
        helper.openDeeplinkWithUrl("not a url");
        // An unknown screen name and a string that is not a URL both start nothing, so next finds
        // no Intent.
        assertNull("nothing opens", next(home));
        helper.openDeeplinkWithUrl("https://shop.example/sale");
        // Any other URL goes out as a VIEW Intent with the URL unchanged.
        assertEquals("https://shop.example/sale", next(home).getDataString());

        // The membership ad and an ad without a path are not shown in this app.
        assertFalse(helper.canDisplayProAdsForCurrentAppId(gson.fromJson(
                "{\"url\":\"http://x.example/deeplinks/app/My%20Membership\"}", PLAdsItem.class)));
        // A link with no path is refused as well, while a link to the Profile screen is allowed.
        assertFalse(helper.canDisplayProAdsForCurrentAppId(gson.fromJson("{\"url\":\"http://x.example\"}", PLAdsItem.class)));
        assertTrue(helper.canDisplayProAdsForCurrentAppId(gson.fromJson(
                "{\"url\":\"http://x.example/deeplinks/app/Profile\"}", PLAdsItem.class)));

        // A guest is asked to log in first; each log-in, also after a log-out, opens My Drafts.
        for (int login = 0; login < 2; login++) {
            // Setting ISLOGIN to FALSE makes the helper treat the user as a guest and ask for a
            // log-in first.
            SharedPreference.putData(home, SharedPreference.ISLOGIN, "FALSE");
            helper.openDeeplinkWithUrl("http://x.example/deeplinks/drafttool/My%20Drafts");
            DraftToolWebViewActivityTest.logInFromOptions(runner, home, "linehawk@example.com", "hawk1234");
            // Lets the log-in complete and the pending screen start before the Intent is read.
            runner.settle(100);
            assertEquals(DraftToolWebViewActivity.class.getName(), next(home).getComponent().getClassName());
        }
        helper.release();
    }

    /**
     * Reads started Intents one by one and skips those whose class ends in OnLaunchActivity or
     * PlayerlineLoginActivity. An Intent without a component, such as a VIEW Intent, is returned
     * as is, and null means the queue is empty.
     */
    private static Intent next(HomeActivity home) {
        Intent next;
        do {
            next = shadowOf(home).getNextStartedActivity();
        } while (next != null && next.getComponent() != null
                && next.getComponent().getClassName().matches(".*(OnLaunch|PlayerlineLogin)Activity"));
        return next;
    }
}
