/*
 * Checks e-mail sign-up, reusing the launch, drawer, dialog-option, result and message helpers of
 * PlayerlineLoginActivityTest. A successful sign-up closes with RESULT_OK, stores the log-in in
 * SharedPreference, and leaves an account that can log in again. A taken screen name shows the
 * server's message, and empty fields or a malformed e-mail are caught before sending. A
 * UserRegisteredEvent is also posted straight on the bus to check how the screen ends its progress
 * for an unsuccessful answer.
 */
package com.teldavia.android.ui.activity;

import static com.teldavia.android.ui.activity.PlayerlineLoginActivityTest.home;
import static com.teldavia.android.ui.activity.PlayerlineLoginActivityTest.message;
import static com.teldavia.android.ui.activity.PlayerlineLoginActivityTest.returnResult;
import static com.teldavia.android.ui.activity.PlayerlineLoginActivityTest.tapLoginOption;
import static com.teldavia.android.ui.activity.PlayerlineLoginActivityTest.tapLoginRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.teldavia.android.AppRunner;
import com.teldavia.android.R;
import com.teldavia.android.eventbus.BusProvider;
import com.teldavia.android.eventbus.UserRegisteredEvent;
import com.teldavia.android.model.user.LoginResult;
import com.teldavia.android.utils.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** E-mail sign-up from the log-in options, then the log-in that follows it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerlineSignupActivityTest {
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    /**
     * Fills name, e-mail and password, presses register, and returns the same activity so calls
     * can chain.
     */
    private PlayerlineSignupActivity signUp(PlayerlineSignupActivity signup, String name, String email, String password) {
        ((EditText) signup.findViewById(R.id.et_username)).setText(name);
        ((EditText) signup.findViewById(R.id.et_email)).setText(email);
        ((EditText) signup.findViewById(R.id.et_password)).setText(password);
        signup.findViewById(R.id.btn_register).performClick();
        return signup;
    }

    private PlayerlineSignupActivity open() {
        // Starts the sign-up screen on its own, without home, for tests that need no result
        // forwarding.
        return runner.start(PlayerlineSignupActivity.class, new Intent(runner.app, PlayerlineSignupActivity.class));
    }

    @Test
    public void signUpFromTheDrawerRegistersAndLogsIn() {
        HomeActivity home = home(runner);
        tapLoginRow(runner, home);
        tapLoginOption(runner, home, R.id.btnRegister);
        // Peeked rather than taken, so follow finds the sign-up screen and the request can carry
        // its result back to home.
        Intent request = shadowOf(home).peekNextStartedActivity();
        PlayerlineSignupActivity signup = signUp(runner.follow(home, PlayerlineSignupActivity.class),
                "rinkrat", "rinkrat@example.com", "rat12345");
        assertTrue("sign-up screen closes", runner.waitFor(signup::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(signup).getResultCode());
        // Signing up also logs the new account in, as the stored values show.
        assertEquals("TRUE", SharedPreference.getData(runner.app, SharedPreference.ISLOGIN));
        assertEquals("rinkrat", SharedPreference.getData(runner.app, SharedPreference.USERNAME));
        assertEquals("rinkrat@example.com", SharedPreference.getData(runner.app, SharedPreference.EMAIL));

        returnResult(home, request, signup);
        runner.settle(100);
        // Home shows login_success for a sign-up result, the same as for a log-in.
        assertEquals(runner.app.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        // The new account can log in again with its password.
        assertTrue(runner.logIn("rinkrat@example.com", "rat12345"));
    }

    @Test
    public void aTakenNameIsRefusedWithTheServersMessage() {
        PlayerlineSignupActivity signup = signUp(open(), "linehawk", "other@example.com", "pass1234");
        // "linehawk" already exists on the server, so the refusal comes back as an alert with the
        // server's text.
        assertTrue(runner.waitFor(() -> "The screen name linehawk is already taken.".equals(message())));
        assertFalse(signup.isFinishing());
        assertFalse("TRUE".equals(SharedPreference.getData(runner.app, SharedPreference.ISLOGIN)));

        // an answer whose success flag is false, without a message, ends the sign-up's progress
        signup.startSignUp();
        BusProvider.getInstance().post(new UserRegisteredEvent(new LoginResult()));
        // The latest dialog, the sign-up's progress, must be closed, and the screen stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(signup.isFinishing());
    }

    @Test
    public void missingFieldsAndAnInvalidEmailAreCheckedBeforeSending() {
        PlayerlineSignupActivity signup = signUp(open(), "", "new@example.com", "pass1234");
        // An empty name fails the local check, and required_fields is shown in an alert.
        assertEquals(runner.app.getString(R.string.required_fields), message());
        // The same screen is reused: an address without an at sign fails the e-mail check, which
        // sets an error on the e-mail field instead of showing an alert.
        signUp(signup, "newbie", "new-at-example.com", "pass1234");
        assertEquals(runner.app.getString(R.string.invalid_email_text),
                String.valueOf(((EditText) signup.findViewById(R.id.et_email)).getError()));
    }
}
