/*
 * Shows the notifications screen inside the drawer layout and records a content view for tracking.
 * Its one button opens the followed players list for a logged-in user and otherwise shows the
 * login options.
 */
package com.teldavia.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.flurry.android.FlurryAgent;
import com.teldavia.android.R;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

/**
 * Activity that shows the configuration for the notifications
 */
public class NotificationsActivity extends DrawerActivity implements View.OnClickListener {

    private static final String TAG = MyMembershipActivity.class.getSimpleName();

    private Button mBtnShowFollowedPlayers;

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notifications_activity);

        setToolbarTitle(getString(R.string.notifications));

        // findViews must run before setListeners, or the button would still be null when its
        // listener is set.
        findViews();
        setListeners();

        // Configure tracking helper
        PLTrackingHelper plTrackingHelper = new PLTrackingHelper(this);

        plTrackingHelper.trackContentView("Notifications", null);
    }

    @Override
    public void onClick(final View button) {
        // Only the followed-players button is handled; clicks from other views do nothing.
        switch (button.getId()) {
            case R.id.btn_show_followed_players:
                showMyFollowedPlayers();
                break;
        }
    }

    private void findViews() {
        mBtnShowFollowedPlayers = (Button) findViewById(R.id.btn_show_followed_players);
    }

    private void setListeners() {
        mBtnShowFollowedPlayers.setOnClickListener(this);
    }

    /**
     * After starting the favorites screen it closes the left drawer; a user who is not logged in
     * gets the login options instead.
     */
    public void showMyFollowedPlayers() {
        if (isLoggedIn()) {
            final Intent intent = new Intent(this,
                    FavoriteActivity.class);
            startActivity(intent);
            mDrawerLayout.closeDrawer(mLeftDrawerView);
        } else {
            showLoginOptions();
        }
    }
}
