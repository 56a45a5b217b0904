package com.teldavia.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.google.common.eventbus.Subscribe;
import com.teldavia.android.R;
import com.teldavia.android.eventbus.PlayerFollowStatusChangedEvent;
import com.teldavia.android.ui.fragment.PlayerProfileFragment;

/**
 * Hosts PlayerProfileFragment, which reads SELECTED_PLAYER_ITEM, SELECTED_PLAYER_NAME and
 * FROM_ACTIVITY from this activity's intent. Changes of the follow and notifications state are
 * returned to the caller as "arg_follow_status" / "arg_notifications_state" with RESULT_OK.
 */
public class PlayerProfileItemActivity extends BaseActionBarActivity {

    private final Intent mResultData = new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_profile_item);

        // The fragment replaces the title with the player's name.
        setToolbarTitle(getIntent().getStringExtra("SELECTED_PLAYER_NAME") != null
                ? getIntent().getStringExtra("SELECTED_PLAYER_NAME") : "");
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new PlayerProfileFragment())
                    .commit();
        }
        bringVersionBarToFront();
    }

    /**
     * Called by PlayerProfileFragment when the player's notifications were switched on or off.
     */
    public void setNotificationsState(boolean enabled) {
        mResultData.putExtra("arg_notifications_state", enabled);
        setResult(RESULT_OK, mResultData);
    }

    @Subscribe
    public void onPlayerFollowStatusChanged(PlayerFollowStatusChangedEvent event) {
        mResultData.putExtra("arg_follow_status", event.isFollowing());
        setResult(RESULT_OK, mResultData);
    }
}
