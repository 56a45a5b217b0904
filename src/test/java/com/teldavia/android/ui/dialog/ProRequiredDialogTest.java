/*
 * Starts the app as the launcher would and logs in a non-member in setUp. It then checks two
 * Pro-gated paths: Home's Resource Center entry, and a position radio button in the news filter.
 * shownDialog polls the given activity's support fragments for an added ProRequiredDialog and
 * returns it, so each test works on the dialog instance that activity actually shows.
 */
package com.teldavia.android.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.teldavia.android.AppRunner;
import com.teldavia.android.R;
import com.teldavia.android.ui.activity.HomeActivity;
import com.teldavia.android.ui.activity.NewsFilterActivity;
import com.teldavia.android.ui.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Pro required: a Pro-gated action shows a non-member ProRequiredDialog, which in this
 * build offers only the main app's store page. (Its "Become Pro" button, to My Membership, is for
 * the allSports flavor.)
 */
@RunWith(RobolectricTestRunner.class)
public class ProRequiredDialogTest {
    private AppRunner runner;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
        AppRunner.withoutFacebookAppLinkCheck();
        SplashActivity splash = runner.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(runner.app, SplashActivity.class));
        assertTrue(runner.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
        home = runner.follow(splash, HomeActivity.class);
        // runner.logIn returns whether the log-in succeeded, and the test stops here if it did
        // not.
        assertTrue(runner.logIn("puckreader@example.com", "reader123"));
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    @Test
    public void resourceCenterAsksANonMemberForTheMainApp() {
        // The drawer's Resource Center row (hidden in this flavor) selects it in Home.
        home.findViewById(R.id.tv_resource_center).performClick();
        ProRequiredDialog dialog = shownDialog(home);
        // Dialog views are read from the window's decor view of the fragment's dialog.
        View view = dialog.getDialog().getWindow().getDecorView();
        assertEquals("A Pro membership is required for this feature.",
                ((TextView) view.findViewById(R.id.tv_message)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.btn_become_pro).getVisibility());

        view.findViewById(R.id.btn_install_main_app).performClick();
        // The install button must start a store VIEW intent for the main app's package.
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.teldavia.android", store.getDataString());
        // Clicking the install button also dismisses the dialog; isAdded turns false once the
        // fragment is removed.
        assertTrue(runner.waitFor(() -> !dialog.isAdded()));
    }

    @Test
    public void positionFilterIsProOnly() throws Exception {
        shadowOf(home).clickMenuItem(R.id.action_filter);
        NewsFilterActivity filter = runner.follow(home, NewsFilterActivity.class);
        // The position radio buttons are reachable only through the private field
        // mPlayerPositionsRbs, read by reflection. Index 1 is the second button in that list.
        Field positions = NewsFilterActivity.class.getDeclaredField("mPlayerPositionsRbs");
        positions.setAccessible(true);
        RadioButton centers = (RadioButton) ((List<?>) positions.get(filter)).get(1);
        centers.performClick();
        shownDialog(filter);
        // The click is rolled back once the dialog shows, so the non-member ends with the button
        // unchecked.
        assertTrue("the choice is undone", !centers.isChecked());
    }

    private ProRequiredDialog shownDialog(FragmentActivity activity) {
        // A one-element holder lets the lambda hand out the fragment it found.
        ProRequiredDialog[] shown = new ProRequiredDialog[1];
        assertTrue("Pro required dialog", runner.waitFor(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                // Only an added ProRequiredDialog counts, so one already removed from the manager
                // is not returned.
                if (fragment instanceof ProRequiredDialog && fragment.isAdded()) {
                    shown[0] = (ProRequiredDialog) fragment;
                    return true;
                }
            }
            return false;
        }));
        return shown[0];
    }
}
