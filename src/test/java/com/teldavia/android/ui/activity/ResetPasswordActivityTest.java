/*
 * Exercises ResetPasswordActivity reached the way a user reaches it. setUp taps the
 * forgot-password link on a freshly started login screen. submit types a username or e-mail and
 * presses Submit, and the tests then poll the message helper shared from
 * PlayerlineLoginActivityTest for the outcome.
 */
package com.teldavia.android.ui.activity;

import static com.teldavia.android.ui.activity.PlayerlineLoginActivityTest.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.teldavia.android.AppRunner;
import com.teldavia.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Reset password, from the log-in screen's link. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {
    private AppRunner runner;
    /**
     * Set in setUp, so each test starts on a new reset screen opened from its own login screen.
     */
    private ResetPasswordActivity reset;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
        PlayerlineLoginActivity login = runner.start(PlayerlineLoginActivity.class,
                new Intent(runner.app, PlayerlineLoginActivity.class));
        login.findViewById(R.id.tv_forgot_password).performClick();
        reset = runner.follow(login, ResetPasswordActivity.class);
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    private void submit(String user) {
        ((EditText) reset.findViewById(R.id.et_username_or_email)).setText(user);
        reset.findViewById(R.id.btnSubmit).performClick();
    }

    @Test
    public void aKnownUserIsToldTheNewPasswordWasSent() {
        submit("benchboss");
        assertTrue(runner.waitFor(() -> runner.app.getString(R.string.dm_new_password_sent).equals(message())));
    }

    @Test
    public void anUnknownUserGetsTheServersMessageAndAnEmptyFieldSendsNothing() {
        // An empty field is stopped on the device: a toast shows at once, and after 300 ms of
        // settling no dialog has appeared.
        submit("");
        assertEquals(runner.app.getString(R.string.msg_enter_email_or_username), ShadowToast.getTextOfLatestToast());
        runner.settle(300);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        submit("nobody@example.com");
        // The server's own wording is shown word for word for an account it does not know.
        assertTrue(runner.waitFor(() -> "No account was found for nobody@example.com.".equals(message())));
    }
}
