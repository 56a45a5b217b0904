/*
 * Checks the first-launch welcome screen. Home starts it, back does not dismiss it, and its answer
 * button finishes it and stores PREF_LAUNCHED as "true". A second launch must then start no
 * welcome screen. The launch helper is borrowed from DraftToolWebViewActivityTest.
 */
package com.teldavia.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.teldavia.android.AppRunner;
import com.teldavia.android.R;
import com.teldavia.android.utils.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The welcome screen of the first launch: shown over the home screen once, until answered.
 */
@RunWith(RobolectricTestRunner.class)
public class OnLaunchActivityTest {
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    @Test
    public void firstLaunchWelcomesOnceUntilAnswered() throws Exception {
        HomeActivity home = DraftToolWebViewActivityTest.launch(runner);
        // On this first launch, the welcome screen is the activity that home starts.
        OnLaunchActivity welcome = runner.follow(home, OnLaunchActivity.class);
        welcome.onBackPressed();
        assertTrue("back does not leave it", !welcome.isFinishing());
        welcome.findViewById(R.id.btn_answer).performClick();
        assertTrue(welcome.isFinishing());
        // The flag is stored before the second launch, and that launch is expected to skip the
        // welcome screen.
        assertEquals("true", SharedPreference.getData(welcome, SharedPreference.PREF_LAUNCHED));

        HomeActivity next = DraftToolWebViewActivityTest.launch(runner);
        // Each getNextStartedActivity call takes one intent off the queue, so the loop checks
        // every intent the second home started. It ends when the queue is empty, and an empty
        // queue also passes.
        for (Intent started; (started = shadowOf(next).getNextStartedActivity()) != null; ) {
            assertTrue("no welcome again", !started.getComponent().getClassName().equals(OnLaunchActivity.class.getName()));
        }
    }
}
