package com.teldavia.android.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.teldavia.android.AppRunner;

import java.lang.reflect.Field;

import io.branch.referral.Branch;

/** Helpers of these tests: the app's start from its launcher to the home screen (whose drawer opens the
 * other screens), the screens an activity started and the dialogs it shows. */
final class AppStart {
    private AppStart() {
    }

    static HomeActivity home(AppRunner runner) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(runner.app, SplashActivity.class);
        // screens started before this start are not the splash's
        while (shadowOf(runner.app).getNextStartedActivity() != null) {
            continue;
        }
        // The Branch SDK holds its session request until the Facebook SDK's deferred app link is
        // fetched. With no network but the stand-in, that fetch fails at once, at times before
        // Branch has queued the request waiting for it, and the splash then waits for ever.
        try {
            Field check = Branch.class.getDeclaredField("enableFacebookAppLinkCheck_");
            check.setAccessible(true);
            check.set(Branch.getInstance(), false);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        SplashActivity splash = runner.start(SplashActivity.class, launcher);
        assertTrue("splash goes on", runner.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
        return runner.follow(splash, HomeActivity.class);
    }

    /** The next intent started for an activity of the type, skipping the others started before it. */
    static Intent started(Activity from, Class<? extends Activity> type) {
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError(from.getClass().getSimpleName() + " started no " + type.getSimpleName());
    }

    /** Whether the activity holds a fragment (e.g. a dialog) of the type. */
    static boolean has(FragmentActivity activity, Class<? extends Fragment> type) {
        java.util.List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments != null && fragments.stream().anyMatch(type::isInstance);
    }
}
