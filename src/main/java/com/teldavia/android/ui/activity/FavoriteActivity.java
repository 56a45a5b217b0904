/*
 * Shows the followed players for the chosen sport in a list. Each row has a photo, a name, a
 * position and a notification switch. The presenter owns the player list, the edit-mode flag and
 * the map of checked rows, and the activity only reacts to its view callbacks. Each onStart starts
 * a load, and the presenter then reports through startLoadFollowedPlayers,
 * successLoadFollowedPlayers, emptyFollowedPlayers or failedApiRequest. Toolbar menu items switch
 * between add, edit and discard from the list size and the checked rows, and
 * supportInvalidateOptionsMenu re-runs that choice. Switch toggles stay pending in the adapter
 * until a success or failure callback clears them.
 */
package com.teldavia.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldavia.android.R;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.listener.EnableDisableNotification;
import com.teldavia.android.model.followed.FollowedPlayer;
import com.teldavia.android.mvp.presenter.FollowedPlayersPresenter;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.view.FollowedPlayersView;
import com.teldavia.android.ui.dialog.NetworkErrorDialog;
import com.teldavia.android.ui.dialog.ProRequiredDialog;
import com.teldavia.android.ui.view.MyCustomSwitch;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.ads.FlurryHelper;
import com.teldavia.android.utils.managers.ConfigManager;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FavoriteActivity extends DrawerActivity implements EnableDisableNotification, NetworkErrorDialog.OnNetworkErrorDialogActionsPerformed, IPlayerLineView, AdapterView.OnItemClickListener, FollowedPlayersView {

    private static final String TAG = FavoriteActivity.class.getSimpleName();

    /**
     * Created in onCreate so that calls such as onItemClick or failedApiRequest have an adapter
     * before the first load. It is replaced by a fresh one on every successful load.
     */
    private FavoriteAdapter favoriteAdapter;
    private ListView listView;

    /**
     * Read straight after super.onCreate, so it has to be bound by then; the binder assigns it
     * through provideFollowedPlayersPresenter.
     */
    @InjectPresenter
    FollowedPlayersPresenter presenter;

    /**
     * Stays null until onCreateOptionsMenu runs; successLoadFollowedPlayers checks it because a
     * load can finish first.
     */
    private Menu mMenu;
    /**
     * A format string that takes the player count; every title update formats it, for example with
     * 3 after three players load.
     */
    private String followedPlayers;
    private ImageLoader imageLoader;

    private ProgressBar progressBar;
    private TextView mTvEmpty;

    private Button mBtnFindPlayerToFollow;
    private LinearLayout mLlEmpty;
    /**
     * The sport read from preferences on each onStart and used for the empty-list text and the
     * tracking parameters.
     */
    private String selectedType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorite_activity);

        listView = (ListView) findViewById(R.id.favorite_player_list);

        setSupportActionBar(toolbar);
        favoriteAdapter = new FavoriteAdapter();

        followedPlayers = getString(R.string.following_sport);
        // No load has run yet, so the count falls back to 0 when the presenter's list is still
        // null.
        setToolbarTitle(String.format(followedPlayers, (presenter.getPlayers() != null) ? presenter.getPlayers().size() : 0));

        newsTypeSpinner.setVisibility(View.GONE);
        mTvEmpty = (TextView) findViewById(R.id.empty);
        mLlEmpty = (LinearLayout) findViewById(R.id.ll_empty_container);

        progressBar = (ProgressBar) findViewById(R.id.pbFollowing);

        mBtnFindPlayerToFollow = (Button) findViewById(R.id.btn_find_player_to_follow);

        imageLoader = ImageLoader.getInstance();

        listView.setItemsCanFocus(true);

        listView.setOnItemClickListener(this);
        // Only the find-player button is handled in onClick, and other ids fall through to the
        // default branch.
        mBtnFindPlayerToFollow.setOnClickListener(this);
    }

    @ProvidePresenter
    FollowedPlayersPresenter provideFollowedPlayersPresenter() {
        return new FollowedPlayersPresenter(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        selectedType = SharedPreference.getData(this, "SPORT_ITEM");
        // The stored value "nothing" means no sport has been picked, so NFL is used in its place.
        if (selectedType.equals("nothing")) {
            selectedType = "NFL";
        }

        mTvEmpty.setText(String.format(getString(R.string.no_favorites), selectedType));

        PLTrackingHelper plTrackingHelper = new PLTrackingHelper(this);
        Map<String, String> plTrackingParams = new HashMap<>();
        plTrackingParams.put("sport", selectedType);
        plTrackingHelper.trackContentView("FollowedPlayers", plTrackingParams);

        Crashlytics.log(Log.DEBUG, TAG, "Retrieving followed players");
        // Loads on every onStart, so the list refreshes after coming back from a profile or from
        // the players screen.
        presenter.loadFollowedPlayers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Crashlytics.log(Log.DEBUG, TAG, "onCreateOptionsMenu");
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.discard, menu);

        // Kept so successLoadFollowedPlayers can set up the buttons directly once data arrives.
        mMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        Crashlytics.log(Log.DEBUG, TAG, "onOptionsItemSelected " + item.getItemId());

        switch (item.getItemId()) {
            case R.id.action_edit:
                presenter.edit();
                FlurryHelper.logFlurryEvent("FollowPlayer", null, "menuItemEdit");
                // Redraws the rows so the photo icons turn into check boxes, or back into photos,
                // for the new edit state.
                favoriteAdapter.notifyDataSetChanged(); //update Adapter
                break;

            case R.id.action_add:
                presenter.add();
                break;

            case R.id.action_discard:
                // The presenter removes the checked players, and it reports back through
                // startRemovePlayers, onRemovedPlayers and onFinilizedRemovingPlayers.
                presenter.removePlayers();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Crashlytics.log(Log.DEBUG, TAG, "onPrepareOptionsMenu");
        // Runs whenever the menu is invalidated, so the visible items always follow the current
        // list and checked rows.
        setupMenuButtons(menu);
        return true;
    }

    @Override
    public void onEnabledDisabledNotifications(boolean enableDisableNotifications, String playerId) {
        presenter.enableDisableNotifications(enableDisableNotifications, playerId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_find_player_to_follow:
                Intent intent = new Intent(this, PlayersScreenActivity.class);
                // REORDER_TO_FRONT brings an existing PlayersScreenActivity in this task to the
                // front instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRetryClicked() {
        presenter.retryLastFailedRequest();
    }

    @Override
    public void onSendFeedbackClicked(String additionalInfo) {
        setZendeskFeedbackAdditionalInfo(additionalInfo);
        onSendFeedback();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A row tap first drops any checked rows. The position indexes the presenter's list, which
        // is the same list the adapter shows.
        presenter.getCheckedItems().clear();
        favoriteAdapter.notifyDataSetChanged();

        FollowedPlayer item = presenter.getPlayers().get(position);

        Crashlytics.log(Log.DEBUG, TAG, "Selected player " + item.getName());

        Intent intent = new Intent(FavoriteActivity.this, PlayerProfileItemActivity.class);
        intent.putExtra("FROM_ACTIVITY", 14);
        intent.putExtra("SELECTED_PLAYER_ITEM", item.getId());
        intent.putExtra("SELECTED_PLAYER_NAME", item.getName());
        startActivity(intent);
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onStop();
        Crashlytics.log(Log.DEBUG, TAG, "onStop");
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onBackPressed() {
        // With rows checked, Back leaves edit mode and clears the selection instead of closing. If
        // edit mode is on but no row is checked, Back closes the screen.
        if (presenter.getCheckedItems().size() > 0) {
            presenter.setEditMode(false);
            presenter.getCheckedItems().clear();
            favoriteAdapter.notifyDataSetChanged();
            supportInvalidateOptionsMenu();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * With players and nothing checked, only edit shows; with at least one checked row, only
     * discard shows. With a null or empty list, only add shows.
     */
    private void setupMenuButtons(Menu menu) {
        Crashlytics.log(Log.DEBUG, TAG, "setupMenuButtons");

        if ((presenter.getPlayers() != null) && !presenter.getPlayers().isEmpty()) {
            menu.findItem(R.id.action_add).setVisible(false);

            if (presenter.getCheckedItems().size() == 0) {
                menu.findItem(R.id.action_discard).setVisible(false);
                menu.findItem(R.id.action_edit).setVisible(true);

            } else {
                menu.findItem(R.id.action_edit).setVisible(false);
                menu.findItem(R.id.action_discard).setVisible(true);
            }
        } else {
            menu.findItem(R.id.action_add).setVisible(true);
            menu.findItem(R.id.action_discard).setVisible(false);
            menu.findItem(R.id.action_edit).setVisible(false);
        }
    }

    //----------------------------------------------------------------------------------------------

    public class FavoriteAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        /**
         * IDs of players whose notification change is still waiting for a result; their rows show
         * a spinner instead of the switch. The set lives in the adapter, so it is reset whenever a
         * load builds a new adapter.
         */
        private Set<String> mNotificationsUpdatePlayerIds = new HashSet<>();

        public FavoriteAdapter() {
            inflater = LayoutInflater.from(FavoriteActivity.this);
        }

        @Override
        public int getCount() {
            // Reads the presenter's list directly, and the adapter is set on the ListView only
            // after a successful load.
            return presenter.getPlayers().size();
        }

        @Override
        public Object getItem(int position) {
            return presenter.getPlayers().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Each position counts as its own view type, so a recycled convertView is always a row
            // built earlier for that same position.
            return getCount();
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final FollowedPlayer followedPlayer = (FollowedPlayer) getItem(position);

            final ItemHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.favorites_item, null);
                holder = new ItemHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.player_image);
                holder.text1 = (TextView) convertView.findViewById(R.id.text1);
                holder.text2 = (TextView) convertView.findViewById(R.id.text2);
                holder.mSwitchNotifications = (MyCustomSwitch) convertView.findViewById(R.id.switch_notifications);
                holder.mSwitchProgressBar = (ProgressBar) convertView.findViewById(R.id.pb_switch);
                holder.mLlNotificationSection = (LinearLayout) convertView.findViewById(R.id.ll_notification_section);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            holder.text1.setText(followedPlayer.getName());
            holder.text2.setText(followedPlayer.getPosition());

            updateNotificationItemState(holder, followedPlayer.getId(), followedPlayer);

            // Checked rows are keyed by position, with the player ID as the value. A checked row
            // shows the green tick, an unchecked row in edit mode shows the plain tick, and
            // otherwise the photo shows.
            if (presenter.getCheckedItems().get(position) == null) {

                if (presenter.isEditMode()) {
                    holder.icon.setBackgroundResource(R.drawable.bg_check);
                    holder.icon.setImageResource(R.drawable.ic_checked);

                } else {
                    // The edit-mode background goes. A null URL or the literal "false" means there
                    // is no photo, so the unknown player image (the options' empty-URI image) shows.
                    holder.icon.setBackgroundResource(0);
                    if (followedPlayer.getImageUrl() != null && !followedPlayer.getImageUrl().equals("false")) {
                        imageLoader.displayImage(followedPlayer.getImageUrl(), holder.icon, options);
                    } else {
                        imageLoader.displayImage(null, holder.icon, options);
                    }
                }
            } else {
                holder.icon.setBackgroundResource(R.drawable.bg_check);
                holder.icon.setImageResource(R.drawable.ic_checked_green);
            }

            // The listener is set again on every bind because it captures this position and
            // player. In edit mode, a tap toggles the position in the checked map and invalidates
            // the menu so edit and discard swap. Outside edit mode, a tap reloads the photo.
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageView imageView = (ImageView) v;

                    if (presenter.isEditMode()) {

                        if (presenter.getCheckedItems().get(position) == null) {
                            imageView.setBackgroundResource(R.drawable.bg_check);
                            imageView.setImageResource(R.drawable.ic_checked_green);
                            presenter.getCheckedItems().put(position, followedPlayer.getId());

                        } else {
                            imageView.setBackgroundResource(R.drawable.bg_check);
                            imageView.setImageResource(R.drawable.ic_checked);
                            presenter.getCheckedItems().delete(position);
                        }

                        supportInvalidateOptionsMenu();

                    } else {
                        imageLoader.displayImage(followedPlayer.getImageUrl(), imageView, options);
                    }
                }
            });

            return convertView;
        }

        private void updateNotificationItemState(final ItemHolder viewHolder, final String playerId, final FollowedPlayer followedPlayer) {

            // A pending request hides the switch behind its spinner, so the user can't toggle the
            // same player again before the result arrives.
            if (mNotificationsUpdatePlayerIds.contains(playerId)) {
                viewHolder.mSwitchNotifications.setVisibility(View.GONE);
                viewHolder.mSwitchProgressBar.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mSwitchNotifications.setChecked(followedPlayer.isNotifications(), false);
                viewHolder.mSwitchNotifications.setVisibility(View.VISIBLE);
                viewHolder.mSwitchProgressBar.setVisibility(View.GONE);
            }

            // Set again on every bind because the holder and its switch are reused across rebinds.
            viewHolder.mSwitchNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Pro users send the new state to the presenter and see the spinner until
                    // successEnableDisableNotifications clears the pending ID. Other users get the
                    // pro dialog, and the switch goes back to the stored value.
                    if (ConfigManager.getInstance().getProConfig().isPro()) {
                        FavoriteActivity.this.onEnabledDisabledNotifications(viewHolder.mSwitchNotifications.isChecked(), playerId);
                        buttonView.setVisibility(View.GONE);
                        viewHolder.mSwitchProgressBar.setVisibility(View.VISIBLE);
                        FavoriteAdapter.this.mNotificationsUpdatePlayerIds.add(playerId);
                        viewHolder.mSwitchNotifications.setChecked(viewHolder.mSwitchNotifications.isChecked(), false);
                    } else {
                        String source = "Watching Switch" + " > " + "Followed Players";
                        ProRequiredDialog proRequiredDialog = ProRequiredDialog.newInstance(source);
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.add(proRequiredDialog, null);
                        // Allowing state loss lets the dialog commit even if the activity state
                        // has already been saved.
                        ft.commitAllowingStateLoss();
                        viewHolder.mSwitchNotifications.setChecked(followedPlayer.isNotifications(), false);
                    }
                }
            });
        }

        public void completeItemNotificationStateUpdating(String playerId) {
            mNotificationsUpdatePlayerIds.remove(playerId);
        }

        public boolean hasPendingUpdateRequests() {
            return mNotificationsUpdatePlayerIds.size() > 0;
        }

        /**
         * Redraws only when something was pending, so the spinners turn back into switches showing
         * each player's stored state.
         */
        public void completeAllPendingUpdateRequests() {
            if (mNotificationsUpdatePlayerIds.size() > 0) {
                mNotificationsUpdatePlayerIds.clear();
                notifyDataSetChanged();
            } else {
                mNotificationsUpdatePlayerIds.clear();
            }
        }

        class ItemHolder {
            TextView text1, text2;
            ImageView icon;
            LinearLayout mLlNotificationSection;
            MyCustomSwitch mSwitchNotifications;
            ProgressBar mSwitchProgressBar;
        }
    }

    @Override
    public void startLoadFollowedPlayers() {
        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    @Override
    public void failedApiRequest(ErrorType errorType, BaseServerEvent baseServerEvent) {
        // Any failed request ends all pending switch updates, because the result of those updates
        // can no longer be told apart.
        if (favoriteAdapter.hasPendingUpdateRequests()) {
            favoriteAdapter.completeAllPendingUpdateRequests();
        }
        // The event is cast to the class that matches each error type. Timeouts and no-connection
        // errors share the network dialog, whose retry goes back to the presenter.
        switch (errorType) {
            case NO_INTERNET:
            case CONNECTION_TIMEOUT:
                showNetworkErrorDialog((NetworkErrorEvent)baseServerEvent);
                break;
            case SERVER_ERROR:
                handleServerError((NetworkErrorEvent)baseServerEvent);
                break;
            case SERVER_ALERT:
                handleServerAlert((ServerAlertEvent)baseServerEvent);
                break;
            default:
                break;
        }
    }

    @Override
    public void successLoadFollowedPlayers() {
        mLlEmpty.setVisibility(View.GONE);
        setToolbarTitle(String.format(followedPlayers, presenter.getPlayers().size()));
        supportInvalidateOptionsMenu();

        // A new adapter each time also empties the pending notification set.
        favoriteAdapter = new FavoriteAdapter();

        listView.setAdapter(favoriteAdapter);
        // The menu exists only after onCreateOptionsMenu, so the buttons are set up here only once
        // it has run.
        if(mMenu != null) {
            android.util.Log.d(TAG, "menu not null");
            setupMenuButtons(mMenu);
            setToolbarTitle(String.format(followedPlayers, (presenter.getPlayers() != null) ? presenter.getPlayers().size() : 0));
            supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void emptyFollowedPlayers() {
        // Shows the empty container, whose text onStart formatted with the sport, and sets the
        // title count to 0.
        mLlEmpty.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        setToolbarTitle(String.format(followedPlayers, 0));
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onRemovedPlayers() {
        Crashlytics.log(Log.DEBUG, TAG, "Removed followed players");
        hideProgressDialog();
    }

    @Override
    public void startRemovePlayers() {
        // Shows a blocking dialog with the removal message, and onRemovedPlayers hides it again.
        showProgressDialog("", getString(R.string.dm_remove_favorite));
    }

    @Override
    public void onFinilizedRemovingPlayers() {
        // Recounts after removal, so for example 5 players with 2 removed gives a title showing 3.
        setToolbarTitle(String.format(followedPlayers, presenter.getPlayers().size()));
    }

    @Override
    public void startEnableDisableNotifications() {
    }

    @Override
    public void successEnableDisableNotifications(final boolean isNotificationButtonChecked, final String playerId) {
        // Runs on the UI thread so the player list and the adapter are changed there. Only the
        // first player with a matching ID is updated, and then its pending mark is cleared so the
        // switch returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (FollowedPlayer player : presenter.getPlayers()) {
                    if (player.getId().equals(playerId)) {
                        player.setNotifications(isNotificationButtonChecked);
                        break;
                    }
                }
                favoriteAdapter.completeItemNotificationStateUpdating(playerId);
                favoriteAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void hideProgress() {
        // Ends the loading state started in startLoadFollowedPlayers by swapping the spinner back
        // for the list.
        progressBar.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }
}
