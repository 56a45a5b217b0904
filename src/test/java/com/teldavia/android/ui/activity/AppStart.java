package com.teldavia.android.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.teldavia.android.AppRunner;

/** The app's start from its launcher to the home screen, whose drawer opens the other screens; dialogs shown. */
final class AppStart {
    private AppStart() {
    }

    static HomeActivity home(AppRunner runner) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(runner.app, SplashActivity.class);
        SplashActivity splash = runner.start(SplashActivity.class, launcher);
        assertTrue("splash goes on", runner.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
        return runner.follow(splash, HomeActivity.class);
    }

    /** Whether the activity holds a fragment (e.g. a dialog) of the type. */
    static boolean has(FragmentActivity activity, Class<? extends Fragment> type) {
        java.util.List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments != null && fragments.stream().anyMatch(type::isInstance);
    }
}
