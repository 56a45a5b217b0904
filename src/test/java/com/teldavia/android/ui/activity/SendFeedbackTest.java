/*
 * Walks the feedback flow twice in one test: once from the drawer, and once from the network-error
 * dialog that a failed feed load shows. Each run first passes a contact-email AlertDialog, after
 * which HomeActivity starts ZendeskSupportActivity in the background. followWhenStarted drains the
 * started-activity queue until that intent appears and then starts it. send fills and submits the
 * form and returns the last request the Zendesk request service recorded, whose subject, identity,
 * tags and custom field are then checked. The second run points the app endpoint at a closed local
 * port to force the failure.
 */
package com.teldavia.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.teldavia.android.AppRunner;
import com.teldavia.android.R;
import com.teldavia.android.ui.dialog.NetworkErrorDialog;
import com.teldavia.android.utils.SharedPreference;
import com.zendesk.sdk.feedback.ui.ContactZendeskFragment;
import com.zendesk.sdk.model.network.AnonymousIdentity;
import com.zendesk.sdk.network.impl.ZendeskRequestService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

/**
 * Send Feedback from the drawer: a contact e-mail asked for once, the public-IP look-up (which
 * cannot reach its host here and takes its failure path), then the support form with the tags
 * and fields the app sets; and again from the network-error dialog that failure shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SendFeedbackTest {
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
     * Form views are found by the tags the feedback fragment sets, not by id. The activity must be
     * finishing right after the send click, and the request read back is the most recent one the
     * service recorded.
     */
    private ZendeskRequestService.Request send(ZendeskSupportActivity support, String message) {
        View form = support.getWindow().getDecorView();
        ((EditText) form.findViewWithTag(ContactZendeskFragment.TAG_MESSAGE)).setText(message);
        form.findViewWithTag(ContactZendeskFragment.TAG_SEND).performClick();
        assertTrue("the form closes once sent", support.isFinishing());
        return ZendeskRequestService.getLastRequest();
    }

    /** The support form, once the activity has started it (the IP look-up runs in the background). */
    private ZendeskSupportActivity followWhenStarted(Activity from) {
        // A one-element array lets the lambda store the match, because a lambda cannot assign a
        // captured local.
        Intent[] found = new Intent[1];
        assertTrue("support form started", runner.waitFor(() -> {
            // Each poll drains the shadow's queue, dropping intents for other activities, and
            // stops once a support intent is stored. Later polls skip the loop because found[0] is
            // already set.
            for (Intent next; found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null
                        && ZendeskSupportActivity.class.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        }));
        return runner.start(ZendeskSupportActivity.class, found[0]);
    }

    /**
     * Returns the view with this id from the first NetworkErrorDialog whose dialog exists, or null
     * while none is shown, so waitFor can poll it.
     */
    private static View networkErrorDialogButton(HomeActivity home, int id) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof NetworkErrorDialog && ((DialogFragment) f).getDialog() != null) {
                return ((DialogFragment) f).getDialog().findViewById(id);
            }
        }
        return null;
    }

    @Test
    public void drawerFeedbackAsksForAContactEmailOnceAndSendsTheRequest() throws Exception {
        HomeActivity home = DraftToolWebViewActivityTest.launch(runner);
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // Drawer position 2 is clicked as the Send Feedback row; performItemClick accepts a null
        // view.
        drawer.performItemClick(null, 2, 0);

        AlertDialog contact = ShadowAlertDialog.getLatestAlertDialog();
        EditText email = (EditText) contact.findViewById(R.id.et_contact_email);
        email.setText("no address");
        contact.findViewById(R.id.btnContinue).performClick();
        // A malformed address is refused with a toast and leaves the dialog open for another try.
        assertEquals(home.getString(R.string.enter_valid_email), ShadowToast.getTextOfLatestToast());
        assertTrue("an invalid e-mail is refused", contact.isShowing());
        email.setText("fan@example.com");
        contact.findViewById(R.id.btnContinue).performClick();
        // The accepted address is stored before the support form opens, and it shows up later as
        // the request identity's e-mail.
        assertEquals("fan@example.com", SharedPreference.getData(home, SharedPreference.PREF_CONTACT_EMAIL));

        ZendeskSupportActivity support = followWhenStarted(home);
        ZendeskRequestService.Request request = send(support, "Love the weekly lines.");
        assertEquals(home.getString(R.string.support_desc), request.subject);
        assertEquals("fan@example.com", ((AnonymousIdentity) request.identity).getEmail());
        // Each expected tag must be in the request's tags, and the failure message prints the
        // whole set so a missing one is easy to spot.
        for (String tag : new String[] {"android_app", "ip:", "os:android", "tester", "sport:nhl",
                "login_username:nothing"}) {
            assertTrue(tag + " in " + request.tags, request.tags.contains(tag));
        }


        // Then, with no contact e-mail stored, the server cannot be reached: the feed's network-error
        // dialog offers Send Feedback, which asks for it and sends the failed request in the custom field.
        SharedPreference.putData(home, SharedPreference.PREF_CONTACT_EMAIL, SharedPreference.DEFAULT_STRING_VALUE);
        // Port 0 asks the OS for any free port. Closing the socket at the end of the try leaves an
        // address that refuses connections.
        try (ServerSocket closed = new ServerSocket(0)) {
            SharedPreference.putData(home, "PREF_APP_ENDPOINT", "http://127.0.0.1:" + closed.getLocalPort());
        }
        // The feed link starts a new HomeActivity, which loads from the unreachable endpoint and
        // shows the network-error dialog.
        home.feedLink.performClick();
        HomeActivity next = runner.follow(home, HomeActivity.class);
        assertTrue(runner.waitFor(() -> networkErrorDialogButton(next, R.id.btn_send_feedback) != null));
        networkErrorDialogButton(next, R.id.btn_send_feedback).performClick();
        contact = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) contact.findViewById(R.id.et_contact_email)).setText("fan@example.com");
        contact.findViewById(R.id.btnContinue).performClick();
        request = send(followWhenStarted(next), "The news do not load.");
        // The failed request is carried in the first custom field: its id must equal the fixed
        // Long the app sets, and its value must hold a URL line.
        assertEquals(Long.valueOf(24703903L), request.customFields.get(0).getId());
        assertTrue(request.customFields.get(0).getValue(), request.customFields.get(0).getValue().contains("\nURL: "));
    }
}
