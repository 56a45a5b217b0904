/*
 * Robolectric tests of My Membership, run with a shadow that reports Play Services present and
 * with the static fake PlayStore reset around each test. openFromMemberProfile starts the
 * launcher, passes through Splash to Home and logs in as puckreader. It opens Experts, picks the
 * first expert other than puckreader and makes that user Pro in the fake backend. It then touches
 * the Pro icon on that user's profile and returns once the membership screen shows its inventory.
 * The tests check store or fallback prices, the screenshot gallery, an unpaid purchase, a signed
 * purchase that the backend refuses, a config with two screenshots, and a failing inventory query
 * through the FailingInventory shadow. request and called search the requests the fake server
 * recorded.
 */
package com.teldavia.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.PlayStore;
import com.google.common.eventbus.Subscribe;
import com.google.gson.JsonObject;
import com.teldavia.android.AppRunner;
import com.teldavia.android.PlayServicesPresent;
import com.teldavia.android.R;
import com.teldavia.android.billing.IabHelper;
import com.teldavia.android.billing.IabResult;
import com.teldavia.android.billing.TestStoreKeys;
import com.teldavia.android.eventbus.BusProvider;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.model.Expert;
import com.teldavia.android.ui.view.IconClickableTextView;
import com.teldavia.android.utils.managers.ConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import backend.Store;

/**
 * My Membership. In this build its one live starter is the Pro icon on another member's
 * profile (the drawer's Pro section, ProRequiredDialog's "Become Pro" and the membership ad are
 * off in this flavor): Home, drawer Experts, an expert's profile, the Pro icon.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesPresent.class, instrumentedPackages = "com.google.android.gms.common")
public class MyMembershipActivityTest {
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        // PlayStore is reset statically before the app starts and again after the runner stops, so
        // prices and queued purchases from one test do not reach the next.
        PlayStore.reset();
        runner = new AppRunner();
        AppRunner.withoutFacebookAppLinkCheck();
    }

    @After
    public void tearDown() throws Exception {
        runner.stop();
        PlayStore.reset();
    }

    @Test
    public void unpaidPurchaseEndsWithoutPro() {
        MyMembershipActivity membership = openFromMemberProfile();
        Button monthly = (Button) membership.findViewById(R.id.btn_subscribe_monthly);
        // These are the prices shown when the test sets no store price.
        assertEquals("Subscribe monthly for $2.99", monthly.getText().toString());
        assertEquals("Subscribe yearly for $19.99",
                ((Button) membership.findViewById(R.id.btn_subscribe_yearly)).getText().toString());
        assertTrue(((TextView) membership.findViewById(R.id.tv_pl_pro_message_cta)).getText().toString()
                .startsWith("Go Pro for notifications"));

        // Tapping the second screenshot opens a gallery of three pages on index 1.
        membership.findViewById(R.id.iv_screenshot_two).performClick();
        SlidingGalleryActivity gallery = runner.follow(membership, SlidingGalleryActivity.class);
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // No approved purchase is queued in PlayStore here, so the buy ends in an "Error
        // purchasing" toast.
        monthly.performClick();
        assertTrue(runner.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("Error purchasing")));
        // Settling after the toast gives any server call time to happen before the test checks
        // that none was made.
        runner.settle(300);
        assertFalse(called("/Api/v3/member/pro/extend.json"));
        assertFalse(ConfigManager.getInstance().getProConfig().isPro());
        assertEquals(View.VISIBLE, monthly.getVisibility());
    }

    @Test
    public void paidPurchaseIsSentToTheServerWhichRefusesIt() throws Exception {
        MyMembershipActivity membership = openFromMemberProfile();
        // The helper is made to trust TestStoreKeys, and the purchase is signed with it and queued
        // as the next approved purchase.
        TestStoreKeys.trust(helperOf(membership));
        String purchase = TestStoreKeys.purchase("playerline_pro_yearly", "tok-yearly", "1");
        PlayStore.approveNextPurchase(purchase, TestStoreKeys.sign(purchase));
        List<ServerAlertEvent> alerts = new ArrayList<>();
        // A Guava @Subscribe listener collects server alerts; the finally block unregisters it
        // even when the wait fails.
        Object listener = new Object() {
            @Subscribe
            public void onServerAlert(ServerAlertEvent event) {
                alerts.add(event);
            }
        };
        BusProvider.getInstance().register(listener);
        try {
            membership.findViewById(R.id.btn_subscribe_yearly).performClick();
            // The alert is the sign that the extend request has been answered.
            assertTrue(runner.waitFor(() -> !alerts.isEmpty()));
        } finally {
            BusProvider.getInstance().unregister(listener);
        }
        String extend = request("/Api/v3/member/pro/extend.json");
        // The request must carry a one-year extension, the purchase token, an order id built from
        // that token, and the subscription payment type.
        assertTrue(extend, extend.contains("extend_by=1 Y") && extend.contains("payment_token=tok-yearly")
                && extend.contains("order_id=GPA.0000-tok-yearly") && extend.contains("payment_type=subscription"));
        assertTrue(alerts.get(0).getUrl().endsWith("/Api/v3/member/pro/extend.json"));
        assertEquals("The store purchase could not be verified. Your membership was not changed.",
                alerts.get(0).getMessage());
        // Refused: no config refetch follows, and the member stays without Pro.
        assertFalse(ConfigManager.getInstance().getProConfig().isPro());
    }

    @Test
    public void buttonsShowTheStorePricesOrElseTheFallbackPrices() {
        // The store's monthly price appears on the button as given, while a null yearly price
        // leaves the $19.99 fallback.
        PlayStore.setPrice("playerline_pro_monthly", "3,49 €");
        PlayStore.setPrice("playerline_pro_yearly", null);
        MyMembershipActivity membership = openFromMemberProfile();
        assertEquals("Subscribe monthly for 3,49 €",
                ((Button) membership.findViewById(R.id.btn_subscribe_monthly)).getText().toString());
        assertEquals("Subscribe yearly for $19.99",
                ((Button) membership.findViewById(R.id.btn_subscribe_yearly)).getText().toString());
    }

    @Test
    public void aConfigWithTwoScreenshotsShowsThem() throws Exception {
        Field data = Store.class.getDeclaredField("data");
        data.setAccessible(true);
        ((JsonObject) data.get(runner.server.store())).getAsJsonObject("config").getAsJsonObject("pro_config")
                .getAsJsonObject("content").getAsJsonArray("screenshots").remove(2);
        MyMembershipActivity membership = openFromMemberProfile();
        assertEquals(View.VISIBLE, membership.findViewById(R.id.ll_screenshot_container).getVisibility());
        assertEquals(View.INVISIBLE, membership.findViewById(R.id.iv_screenshot_three).getVisibility());
    }

    @Test
    @Config(shadows = FailingInventory.class)
    public void failedInventoryQueryShowsTheFallbackPrices() {
        MyMembershipActivity membership = openFromMemberProfile();
        // The failure toast is already shown by the time openFromMemberProfile returns.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to query inventory"));
        assertEquals("Subscribe monthly for $2.99",
                ((Button) membership.findViewById(R.id.btn_subscribe_monthly)).getText().toString());
    }

    /** The store's inventory query fails, as the billing helper reports it. */
    @Implements(IabHelper.class)
    public static class FailingInventory {
        /**
         * Replaces IabHelper.queryInventoryAsync; posting to the main looper runs the callback
         * after the call returns, with a bad-response result and no inventory.
         */
        @Implementation
        protected void queryInventoryAsync(boolean details, List<String> items, List<String> subs,
                                           IabHelper.QueryInventoryFinishedListener listener) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onQueryInventoryFinished(
                    new IabResult(IabHelper.IABHELPER_BAD_RESPONSE, "Error refreshing inventory."), null));
        }
    }

    /** Logs in as a non-member and taps the Pro icon on the profile of an expert who is a member. */
    private MyMembershipActivity openFromMemberProfile() {
        // An explicit launcher intent starts the app the way the home screen would.
        SplashActivity splash = runner.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(runner.app, SplashActivity.class));
        // Home is followed only after Splash has started its next activity.
        assertTrue(runner.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
        HomeActivity home = runner.follow(splash, HomeActivity.class);
        // The log-in goes through the runner instead of the UI, and must succeed.
        assertTrue(runner.logIn("puckreader@example.com", "reader123"));
        home.findViewById(R.id.nav_experts).performClick();
        ExpertsActivity experts = runner.follow(home, ExpertsActivity.class);
        ListView rows = (ListView) experts.findViewById(R.id.list);
        assertTrue(runner.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0));
        int row = 0;
        while (((Expert) rows.getAdapter().getItem(row)).username.equals("puckreader")) {
            row++;
        }
        Expert expert = (Expert) rows.getAdapter().getItem(row);
        // The backend marks the chosen expert as Pro, with an expiry far ahead, before the profile
        // is opened, so the profile shows the Pro icon.
        runner.server.store().setPro(expert.username, true, "2099-12-31 00:00:00");
        rows.performItemClick(rows.getChildAt(row), row, row);

        ProfileActivity profile = runner.follow(experts, ProfileActivity.class);
        ListView list = (ListView) profile.findViewById(R.id.list);
        // The header's name view must be an IconClickableTextView before its drawable can be
        // touched.
        assertTrue(runner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
                && header(list).findViewById(R.id.user_name) instanceof IconClickableTextView));
        TextView name = (TextView) header(list).findViewById(R.id.user_name);
        // Index 2 of getCompoundDrawables is the right-hand drawable, where the Pro icon sits.
        assertNotNull("the member's Pro icon", name.getCompoundDrawables()[2]);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at the view's right edge, one pixel from the top, is enough here to
        // open the membership screen.
        name.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, name.getRight(), 1, 0));
        MyMembershipActivity membership = runner.follow(profile, MyMembershipActivity.class);
        Button monthly = (Button) membership.findViewById(R.id.btn_subscribe_monthly);
        View progress = membership.findViewById(R.id.progress_bar);
        // The inventory is shown once the progress bar is gone and the monthly button is visible.
        assertTrue("inventory shown", runner.waitFor(() -> progress.getVisibility() == View.GONE
                && monthly.getVisibility() == View.VISIBLE));
        return membership;
    }

    /** The profile's header row (the list may be scrolled past it). */
    private static View header(ListView list) {
        // A fresh view for position 0 comes from the adapter, because getChildAt(0) would be
        // another row once the list scrolls.
        return list.getAdapter().getView(0, null, list);
    }

    static IabHelper helperOf(MyMembershipActivity membership) throws Exception {
        // The billing helper is held in the private mHelper field, so it is read by reflection.
        Field helper = MyMembershipActivity.class.getDeclaredField("mHelper");
        helper.setAccessible(true);
        return (IabHelper) helper.get(membership);
    }

    private boolean called(String path) {
        // True when any POST to this path was recorded.
        return request(path) != null;
    }

    private String request(String path) {
        for (String request : runner.server.requests()) {
            // Recorded requests start "POST <path> ", and the trailing space stops a path from
            // matching a longer path that shares its prefix. The first match is returned, or null
            // when there is none.
            if (request.startsWith("POST " + path + " ")) {
                return request;
            }
        }
        return null;
    }
}
