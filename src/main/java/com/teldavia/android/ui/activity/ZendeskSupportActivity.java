/*
 * Hosts the Zendesk contact form in a fragment under a toolbar with an up arrow and the contact-us
 * title. The fragment reports submission progress to submissionListener. On completion a thank-you
 * toast is shown and the activity closes; on error the reason is toasted and the form stays open.
 * The fragment is created on first launch and found again by its tag after recreation, and the
 * listener is attached on both paths. Flurry logs a session from onStart to onStop plus a page
 * view.
 */
package com.teldavia.android.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.teldavia.android.R;
import com.teldavia.android.utils.tracking.PLTrackingHelper;
import com.zendesk.sdk.feedback.ui.ContactZendeskFragment;
import com.zendesk.sdk.model.network.ErrorResponse;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.sdk.network.impl.ZendeskRequestService;

public class ZendeskSupportActivity extends ActionBarActivity {
    private static final String TAG = ZendeskSupportActivity.class.getSimpleName();
    private static final String FRG_CONTACT_ZENDESK = "FRG_CONTACT_ZENDESK";
    /**
     * Start and cancel events are ignored; only completion and error give the user visible
     * feedback.
     */
    private ZendeskRequestService.SubmissionListener submissionListener = new ZendeskRequestService.SubmissionListener() {
        @Override
        public void onSubmissionStarted() {
        }
        @Override
        public void onSubmissionCompleted() {
            showToast(getString(R.string.feedback_thanks));
            finish();
        }
        @Override
        public void onSubmissionCancel() {
        }
        @Override
        public void onSubmissionError(ErrorResponse errorResponse) {
            // The activity stays open after an error so the user can send again.
            showToast(errorResponse.getReason());
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zendesk_support);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getString(R.string.contact_us));

        final FragmentManager fragmentManager = getSupportFragmentManager();
        ContactZendeskFragment mContactZendeskFragment;
        // On a fresh launch a new form fragment is placed in the container. After recreation the
        // fragment manager has already restored the earlier one under FRG_CONTACT_ZENDESK, so it
        // is looked up instead of being rebuilt.
        if (savedInstanceState == null) {
            // Create fragment to email request
            mContactZendeskFragment = ContactZendeskFragment.newInstance(ZendeskConfig.INSTANCE.getContactConfiguration());
            final FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.fragment_container, mContactZendeskFragment, FRG_CONTACT_ZENDESK);
            ft.commit();
        } else {
            mContactZendeskFragment = (ContactZendeskFragment) fragmentManager
                    .findFragmentByTag(FRG_CONTACT_ZENDESK);
        }
        // Set on both paths because a restored fragment is a new instance and does not keep a
        // listener set through a setter on the old one.
        mContactZendeskFragment.setFeedbackListener(submissionListener);
        new PLTrackingHelper(this).trackContentView("FeedbackTypeMessage", null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.onPageView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The toolbar up arrow just closes this screen, returning to whatever launched it.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
