/*
 * Checks that a launch submits receipts for owned store subscriptions only when the purchase
 * verifies. setUp clears PlayStore, starts a runner, launches once without the tests' key and logs
 * in, so each test begins with a known member who has used the app. launch() starts the splash,
 * can slip the tests' public key into the IabManager's helper by reflection just before the helper
 * is set up, and then follows to Home. receipt() scans the requests the server recorded for a POST
 * to the receipt endpoint, and the tests judge by whether one exists and what it carries.
 */
package com.teldavia.android.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.PlayStore;
import com.google.common.eventbus.Subscribe;
import com.teldavia.android.AppRunner;
import com.teldavia.android.eventbus.AppConfigRetrieved;
import com.teldavia.android.eventbus.BusProvider;
import com.teldavia.android.ui.activity.HomeActivity;
import com.teldavia.android.ui.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Receipts on launch: the splash starts IabManager when the config asks for receipts
 * (pro_config.submit_receipt_on_launch, on in the stand-in's config), and each subscription the
 * store account owns goes to member/pro/receipt.json.
 */
@RunWith(RobolectricTestRunner.class)
public class IabManagerTest {
    /**
     * Matched with a trailing space after the path in the request line, so a longer path or a
     * query string does not count as a receipt post.
     */
    private static final String RECEIPT = "/Api/v3/member/pro/receipt.json";
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        // PlayStore keeps owned subscriptions in static state, so it is cleared both before and
        // after each test. Otherwise one test's purchases would be seen by the next.
        PlayStore.reset();
        runner = new AppRunner();
        AppRunner.withoutFacebookAppLinkCheck();
        // The member used the app before: started it, logged in.
        launch(false);
        assertTrue(runner.logIn("puckreader@example.com", "reader123"));
    }

    @After
    public void tearDown() throws Exception {
        runner.stop();
        PlayStore.reset();
    }

    @Test
    public void ownedSubscriptionsAreSentOnLaunch() throws Exception {
        // The purchase JSON names the yearly SKU and token "tok-owned", and the signature is made
        // with the tests' private key. The receipt request is later expected to carry that token.
        String yearly = TestStoreKeys.purchase("playerline_pro_yearly", "tok-owned", "1");
        PlayStore.putOwnedSubscription(yearly, TestStoreKeys.sign(yearly));
        // Only this launch trusts the tests' key, so only here does the signed purchase verify and
        // a receipt get posted.
        launch(true);
        assertTrue(runner.waitFor(() -> receipt() != null));
        assertTrue(receipt(), receipt().contains("receipt=tok-owned") && receipt().contains("restore=1"));
    }

    @Test
    public void noReceiptWhenUnpaidOrWhenThePurchaseDoesNotVerify() throws Exception {
        launch(false);
        // Absence has no event to wait for, so a fixed settle of 500 ms gives the launch time to
        // post before checking that nothing was sent.
        runner.settle(500);
        assertFalse("unpaid", receipt() != null);

        // Owned, but signed by a key other than the app's (which ships none): not accepted.
        String monthly = TestStoreKeys.purchase("playerline_pro_monthly", "tok-foreign", "1");
        PlayStore.putOwnedSubscription(monthly, TestStoreKeys.sign(monthly));
        // This launch does not give the helper the tests' key, so the purchase signed with that
        // key is expected to fail verification and send nothing.
        launch(false);
        runner.settle(500);
        assertFalse("unverified", receipt() != null);
    }

    /** Starts the app from the launcher up to Home; trustTestKey: the IabManager's helper trusts the tests' key. */
    private void launch(boolean trustTestKey) throws Exception {
        // Empties the application's queue of started activities left by the earlier launch, so
        // only this splash's screens remain.
        while (shadowOf(runner.app).getNextStartedActivity() != null) {
            // screens the earlier run started
        }
        SplashActivity splash = runner.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(runner.app, SplashActivity.class));
        // Registered only when trusting. postAtFrontOfQueue makes the key injection run ahead of
        // the helper setup that the splash posts while handling the same config event, so the
        // helper verifies with the tests' key from its first query.
        Object injector = new Object() {
            @Subscribe
            public void onAppConfigRetrieved(AppConfigRetrieved event) {
                // Runs before the helper's setup, which the splash posts while handling this event.
                new Handler(Looper.getMainLooper()).postAtFrontOfQueue(() -> {
                    try {
                        // mIabManager stays null when the config does not ask for receipts. The
                        // key is set only when a manager exists.
                        Object manager = field(SplashActivity.class, "mIabManager").get(splash);
                        if (manager != null) {
                            TestStoreKeys.trust((IabHelper) field(IabManager.class, "mHelper").get(manager));
                        }
                    } catch (Exception e) {
                        // Wrapped because a Runnable cannot throw the checked reflection
                        // exceptions.
                        throw new RuntimeException(e);
                    }
                });
            }
        };
        if (trustTestKey) {
            BusProvider.getInstance().register(injector);
        }
        try {
            // Waits until the splash has started its next screen. By then the config event has
            // been handled and the injector has run, if it was registered.
            assertTrue(runner.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
        } finally {
            if (trustTestKey) {
                // Unregistering in finally keeps the injector off the shared bus, so a later
                // launch that should not trust the key is not affected.
                BusProvider.getInstance().unregister(injector);
            }
        }
        // Without a manager neither test would be checking receipts, so its presence is asserted
        // on every launch.
        assertNotNull("receipts asked for", field(SplashActivity.class, "mIabManager").get(splash));
        runner.follow(splash, HomeActivity.class);
    }

    /**
     * getDeclaredField finds only fields declared on that exact class, not inherited ones.
     * setAccessible lets the test read and write private members.
     */
    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Returns the first recorded receipt POST line, or null when none was made.
     */
    private String receipt() {
        for (String request : runner.server.requests()) {
            if (request.startsWith("POST " + RECEIPT + " ")) {
                return request;
            }
        }
        return null;
    }
}
