/*
 * Wraps every screen that extends this activity in a shared navigation drawer. setContentView
 * inflates the drawer frame and puts the subclass layout inside it. It then wires the toolbar, the
 * header links and the drawer toggle, and fills the list rows below the header. onResume and the
 * config-retrieved event re-run highlightLink and updateUiFromConfig, so link selection and the
 * pro and draft tool sections follow the current activity, sport and app config. Submenu expand
 * and collapse flags are kept in SharedPreference rather than in fields, because each activity
 * builds its own header. setContentView must run before onPostCreate and onStart, which use
 * mDrawerToggle and drawerAdapter.
 */
package com.teldavia.android.ui.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.teldavia.android.BuildConfig;
import com.teldavia.android.R;
import com.teldavia.android.eventbus.AppConfigRetrieved;
import com.teldavia.android.model.config.AppConfigDraftTool;
import com.teldavia.android.model.config.DraftToolSubmenuItem;
import com.teldavia.android.model.config.menu.local.Local;
import com.teldavia.android.model.config.menu.local.MenuSportItem;
import com.teldavia.android.utils.IOUtils;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;
import com.teldavia.android.utils.ads.FlurryHelper;
import com.teldavia.android.utils.managers.AppVersionBarManager;
import com.teldavia.android.utils.managers.ConfigManager;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

import java.io.File;
import java.util.ArrayList;

@SuppressLint({"HandlerLeak", "SetJavaScriptEnabled"})
public class DrawerActivity extends BaseActionBarActivity implements OnClickListener {
    private static final String TAG = DrawerActivity.class.getSimpleName();
    // Root of the inflated frame; every link handler closes mLeftDrawerView through it after
    // navigating.
    protected DrawerLayout mDrawerLayout;
    // Labels for the list rows below the header; the adapter count is this array's length, and the
    // click switch handles list positions 1 to 4.
    protected String[] navItems;
    protected TextView mTvNavSwitchSport;
    // Holds the subclass layout and, in test builds, the version bar overlay.
    protected RelativeLayout activityContainer;

    // Inflated once per activity and added as the list header, so it scrolls together with the
    // rows.
    protected View headerView;
    protected TextView feedLink;
    protected TextView followingLink;
    protected TextView linesLink;
    protected TextView expertsLink;
    protected TextView profileLink;
    protected TextView playersLink;
    private TextView mTvDraftToolSection;
    private TextView mTvMyMembership;
    private TextView mTvNotifications;
    private TextView mTvResourceCenter;
    private TextView mTvProSection;
    protected ListView mLeftDrawerView;
    protected ActionBarDrawerToggle mDrawerToggle;
    // Expanded state is persisted under IS_SIDEMENU_PRO_VISIBLE and restored when the header is
    // built.
    protected LinearLayout mLlProSubSections;
    // Filled with submenu rows by updateUiFromConfig; expanded state is persisted under
    // IS_SIDEMENU_DRAFTS_VISIBLE.
    protected LinearLayout mLlDraftTool;
    protected DrawerAdapter drawerAdapter;
    // Only inflated in test builds; stays null otherwise, which is why updateVersionBar checks the
    // build first.
    private View mVersionBarView;
    // Replaced from the config on every updateUiFromConfig call that finds a draft tool entry.
    private ArrayList<DraftToolSubmenuItem> mDraftToolSubmenuItems = null;

    @Override
    public void setContentView(int layoutResID) {
        // Inflating the shared frame first means the subclass layout ends up inside
        // activity_container instead of replacing the drawer.
        View mainView = getLayoutInflater().inflate(R.layout.activity_drawer, null);
        mDrawerLayout = (DrawerLayout) mainView.findViewById(R.id.drawer_layout);
        activityContainer = (RelativeLayout) mDrawerLayout.findViewById(R.id.activity_container);
        // This passes a View, so it resolves to the View overload rather than recursing into this
        // int overload.
        setContentView(mainView);
        // attachToRoot is true, so the subclass views become direct children of the container.
        getLayoutInflater().inflate(layoutResID, activityContainer, true);
        // Added after the subclass content, so the bar is a later child of the RelativeLayout and
        // draws above it at the bottom right.
        if (Utils.isTestVersion(this)) {
            addVersionBar();
            updateVersionBar();
            // The bar is forced visible when the flag is "true" or "nothing"; the code elsewhere
            // treats "nothing" as an unset preference, so an unset flag also shows it.
            if ("true".equals(SharedPreference.getData(getBaseContext(), SharedPreference.ENABLED_VERSION_BAR_OVERLAY))
                    || "nothing".equals(
                    SharedPreference.getData(getBaseContext(), SharedPreference.ENABLED_VERSION_BAR_OVERLAY))) {
                mVersionBarView.setVisibility(View.VISIBLE);
            }
        }
        // toolbar, mToolbarTitle and newsTypeSpinner are fields inherited from the base class, so
        // subclasses can use them after this call.
        toolbar = (Toolbar) mainView.findViewById(R.id.custom_toolbar);
        View toolbarTitle = toolbar.findViewById(R.id.custom_title);
        toolbarTitle.setVisibility(View.VISIBLE);
        mToolbarTitle = (TextView) toolbarTitle.findViewById(R.id.tv_title);
        setSupportActionBar(toolbar);

        newsTypeSpinner = (Spinner) toolbar.findViewById(R.id.sp_news_type);

        ActionBar actionbar = getSupportActionBar();
        // The platform title is hidden because the custom title view inside the toolbar shows the
        // text; home-as-up makes room for the drawer toggle icon.
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setDisplayHomeAsUpEnabled(true);

        // Test builds use a different row array, so the number of rows and what each position
        // means depend on the build.
        if (Utils.isTestVersion(this)) {
            navItems = getResources().getStringArray(R.array.nav_options_test);
        } else {
            navItems = getResources().getStringArray(R.array.nav_options);
        }

        mLeftDrawerView = (ListView) mainView.findViewById(R.id.left_drawer);
        headerView = getLayoutInflater().inflate(R.layout.layout_drawer_header, null);

        feedLink = (TextView) headerView.findViewById(R.id.nav_feed);
        feedLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the player news flag before going home: it becomes true only when it was
                // false and the sport is NFL. For example, NFL with false gives true, and a second
                // tap gives false; any other sport always stores false.
                String sport = SharedPreference.getData(DrawerActivity.this, "SPORT_ITEM");
                boolean isPlayerNewsLinkVisible =
                        SharedPreference.getBooleanData(DrawerActivity.this, SharedPreference.IS_SIDEMENU_PLAYER_NEWS_VISIBLE);
                if (isPlayerNewsLinkVisible == false && sport.equals("NFL")) {
                    SharedPreference.putBooleanData(DrawerActivity.this, SharedPreference.IS_SIDEMENU_PLAYER_NEWS_VISIBLE, true);
                } else {
                    SharedPreference.putBooleanData(DrawerActivity.this, SharedPreference.IS_SIDEMENU_PLAYER_NEWS_VISIBLE, false);
                }
                navigateToNewsActivity();
            }
        });

        mTvDraftToolSection = (TextView) headerView.findViewById(R.id.tv_draft_tool_section_nav);
        mLlDraftTool = (LinearLayout) headerView.findViewById(R.id.ll_draft_tool_sub_sections);

        // Restores the last expanded state, because each activity inflates a fresh header.
        boolean draftToolSubmenuVisible =
                SharedPreference.getBooleanData(this, SharedPreference.IS_SIDEMENU_DRAFTS_VISIBLE);
        if (draftToolSubmenuVisible) {
            mLlDraftTool.setVisibility(View.VISIBLE);
        } else {
            mLlDraftTool.setVisibility(View.GONE);
        }

        mTvDraftToolSection.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the preference rather than the view; both are updated together on each
                // tap, so they stay in step.
                boolean isSubmenusVisible =
                        SharedPreference.getBooleanData(DrawerActivity.this, SharedPreference.IS_SIDEMENU_DRAFTS_VISIBLE);
                if (isSubmenusVisible == false) {
                    mLlDraftTool.setVisibility(View.VISIBLE);
                    SharedPreference.putBooleanData(DrawerActivity.this, SharedPreference.IS_SIDEMENU_DRAFTS_VISIBLE, true);
                } else {
                    mLlDraftTool.setVisibility(View.GONE);
                    SharedPreference.putBooleanData(DrawerActivity.this, SharedPreference.IS_SIDEMENU_DRAFTS_VISIBLE, false);
                }
            }
        });

        mTvProSection = (TextView) headerView.findViewById(R.id.tv_pro_section_nav);
        mLlProSubSections = (LinearLayout) headerView.findViewById(R.id.ll_pro_sub_sections);

        // Same persisted expand and collapse handling as the draft tool section, under its own
        // key.
        boolean proSubmenuVisible =
                SharedPreference.getBooleanData(this, SharedPreference.IS_SIDEMENU_PRO_VISIBLE);
        if (proSubmenuVisible) {
            mLlProSubSections.setVisibility(View.VISIBLE);
        } else {
            mLlProSubSections.setVisibility(View.GONE);
        }

        mTvProSection.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isSubmenusVisible =
                        SharedPreference.getBooleanData(DrawerActivity.this, SharedPreference.IS_SIDEMENU_PRO_VISIBLE);
                if (isSubmenusVisible == false) {
                    mLlProSubSections.setVisibility(View.VISIBLE);
                    SharedPreference.putBooleanData(DrawerActivity.this, SharedPreference.IS_SIDEMENU_PRO_VISIBLE, true);
                } else {
                    mLlProSubSections.setVisibility(View.GONE);
                    SharedPreference.putBooleanData(DrawerActivity.this, SharedPreference.IS_SIDEMENU_PRO_VISIBLE, false);
                }
            }
        });

        mTvMyMembership = (TextView) headerView.findViewById(R.id.tv_my_membership);
        mTvNotifications = (TextView) headerView.findViewById(R.id.tv_notifications);
        mTvResourceCenter = (TextView) headerView.findViewById(R.id.tv_resource_center);

        mTvMyMembership.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DrawerActivity.this, MyMembershipActivity.class);
                startActivity(intent);
                mDrawerLayout.closeDrawer(mLeftDrawerView);
            }
        });

        mTvNotifications.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DrawerActivity.this, NotificationsActivity.class);
                startActivity(intent);
                mDrawerLayout.closeDrawer(mLeftDrawerView);
            }
        });

        mTvResourceCenter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // On HomeActivity the method is called directly instead of stacking a second
                // instance; from elsewhere the extra asks HomeActivity to select the resource
                // center.
                if (!(DrawerActivity.this instanceof HomeActivity)) {
                    Intent intent = new Intent(DrawerActivity.this, HomeActivity.class);
                    intent.putExtra("arg_select_resource_center", true);
                    startActivity(intent);
                } else {
                    ((HomeActivity) DrawerActivity.this).selectResourceCenter();
                }
                mDrawerLayout.closeDrawer(mLeftDrawerView);
            }
        });


        followingLink = (TextView) headerView.findViewById(R.id.nav_following);
        followingLink.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                navigateToFollowing();
                mDrawerLayout.closeDrawer(mLeftDrawerView);
            }
        });

        linesLink = (TextView) headerView.findViewById(R.id.nav_weekly_lines);
        linesLink.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent linesIntent = new Intent(DrawerActivity.this, LinesActivity.class);
                startActivity(linesIntent);
                mDrawerLayout.closeDrawer(mLeftDrawerView);
            }
        });

        expertsLink = (TextView) headerView.findViewById(R.id.nav_experts);
        expertsLink.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent expertsIntent = new Intent(DrawerActivity.this, ExpertsActivity.class);
                startActivity(expertsIntent);
                mDrawerLayout.closeDrawer(mLeftDrawerView);
            }
        });


        profileLink = (TextView) headerView.findViewById(R.id.nav_profile);
        profileLink.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DrawerActivity.this, ProfileActivity.class);
                intent.putExtra("is_opening_my_profile", true);
                // Started with FLAG_ACTIVITY_NEW_TASK together with the own-profile extra that
                // highlightLink reads on ProfileActivity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                mDrawerLayout.closeDrawer(mLeftDrawerView);
            }
        });

        // Shown only to logged-in users; onDrawerSlide re-checks this so a login made while this
        // activity is alive is reflected.
        profileLink.setVisibility(isLoggedIn() ? View.VISIBLE : View.GONE);

        playersLink = (TextView) headerView.findViewById(R.id.nav_players);
        playersLink.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Does nothing from PlayersScreenActivity itself; elsewhere CLEAR_TOP finishes any
                // activities above an existing players screen in the task.
                if (!(DrawerActivity.this instanceof PlayersScreenActivity)) {
                    Intent intent = new Intent(DrawerActivity.this, PlayersScreenActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                mDrawerLayout.closeDrawer(mLeftDrawerView);
            }
        });

        mTvNavSwitchSport = (TextView) headerView.findViewById(R.id.tv_nav_sport_switch);

        // Sport switching is only offered in the allSports flavor; other flavors hide the link.
        // The result returns through onActivityResult.
        if (BuildConfig.FLAVOR.equals("allSports")) {
            mTvNavSwitchSport.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(DrawerActivity.this, SwitchSportActivity.class);
                    startActivityForResult(intent, 305);
                    mDrawerLayout.closeDrawer(mLeftDrawerView);
                }
            });
        } else {
            mTvNavSwitchSport.setVisibility(View.GONE);
        }

        // The toggle drives the home icon and receives drawer events; app_name is used for both
        // accessibility descriptions.
        mDrawerToggle = new ActionBarDrawerToggle(this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                R.string.app_name,  /* "open drawer" description */
                R.string.app_name  /* "close drawer" description */) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                Crashlytics.log(Log.DEBUG, TAG, "onDrawerClosed");
                // Invalidating re-runs onPrepareOptionsMenu, which shows or hides action items
                // according to whether the drawer is open.
                supportInvalidateOptionsMenu();
                mDrawerToggle.syncState();
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                Log.d(TAG, "onDrawerOpened");
                Crashlytics.log(Log.DEBUG, TAG, "onDrawerOpened");
                // A tracking event is sent each time the drawer settles fully open.
                PLTrackingHelper trackingHelper = new PLTrackingHelper(DrawerActivity.this);
                trackingHelper.trackEvent("SideMenuShown", "Navigation", null, null);
                supportInvalidateOptionsMenu();
                mDrawerToggle.syncState();
            }

            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                Log.d(TAG, "onDrawerSlide");
                // Once the drawer is more than half open, the profile link and the login row are
                // refreshed from the current login state. This runs on every slide callback past
                // 0.5, so several times per open.
                if (slideOffset > 0.5f) {
                    profileLink.setVisibility(isLoggedIn() ? View.VISIBLE : View.GONE);
                    drawerAdapter.notifyDataSetChanged();
                }
            }
        };

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Runs last because it adds the fully wired headerView to the list.
        populateDrawer();
    }

    // Pins the bar to the bottom right of the content container; a background alpha of 200 of 255
    // leaves it about 78 percent opaque. Tapping it hands the click to AppVersionBarManager.
    private void addVersionBar() {
        mVersionBarView = getLayoutInflater().inflate(R.layout.version_bar, null);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        mVersionBarView.getBackground().setAlpha(200);
        mVersionBarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppVersionBarManager.getsInstance().handleOnClick(DrawerActivity.this);
            }
        });
        activityContainer.addView(mVersionBarView, params);
    }

    // Hides the pro header and its three links; mLlProSubSections keeps its own visibility.
    private void hideAllProFeatures() {
        mTvProSection.setVisibility(View.GONE);
        mTvMyMembership.setVisibility(View.GONE);
        mTvResourceCenter.setVisibility(View.GONE);
        mTvNotifications.setVisibility(View.GONE);
    }

    // Rebuilds the pro and draft tool sections from ConfigManager; called from onResume and again
    // when a new config arrives. The pro outcome is also stored under IS_PRO_VISIBLE.
    protected void updateUiFromConfig() {
        ConfigManager configManager = ConfigManager.getInstance();
        Crashlytics.log(Log.DEBUG, TAG, "Updating UI from config");

        // Pro items appear only when the config marks pro visible and the build is the allSports
        // flavor; otherwise all are hidden.
        if ((configManager.getProConfig().isProVisible() && BuildConfig.FLAVOR.equals("allSports"))) {
            SharedPreference.putBooleanData(this, SharedPreference.IS_PRO_VISIBLE, true);

            mTvProSection.setVisibility(View.VISIBLE);

            if (configManager.getProConfig().isHideMyMemebership()) {
                mTvMyMembership.setVisibility(View.GONE);
            } else {
                mTvMyMembership.setVisibility(View.VISIBLE);
            }

            // Non-pro users still see notifications and the resource center, but greyed out and
            // disabled, so their click listeners do not fire.
            if (configManager.getProConfig().isPro()) {
                mTvNotifications.setVisibility(View.VISIBLE);
                mTvNotifications.setTextColor(getResources().getColor(android.R.color.white));
                mTvNotifications.setEnabled(true);

                mTvResourceCenter.setVisibility(View.VISIBLE);
                mTvResourceCenter.setTextColor(getResources().getColor(android.R.color.white));
                mTvResourceCenter.setEnabled(true);
            } else {
                mTvNotifications.setVisibility(View.VISIBLE);
                mTvNotifications.setTextColor(getResources().getColor(R.color.lighter_grey));
                mTvNotifications.setEnabled(false);

                mTvResourceCenter.setVisibility(View.VISIBLE);
                mTvResourceCenter.setTextColor(getResources().getColor(R.color.lighter_grey));
                mTvResourceCenter.setEnabled(false);
            }
        } else {
            SharedPreference.putBooleanData(this, SharedPreference.IS_PRO_VISIBLE, false);
            hideAllProFeatures();
        }

        // No draft tool entry in the config hides both the section header and its submenu.
        if (configManager.getMenuConfig().getGlobal().getDraftTool() != null) {
            final AppConfigDraftTool appConfigDraftTool = configManager.getMenuConfig().getGlobal().getDraftTool();

            if (appConfigDraftTool != null) {
                if (appConfigDraftTool.isEnabled()) {
                    mTvDraftToolSection.setVisibility(View.VISIBLE);
                    // When enabled, the submenu follows the persisted expand flag rather than
                    // always opening.
                    boolean isDraftSubmenuVisible = SharedPreference.getBooleanData(this, SharedPreference.IS_SIDEMENU_DRAFTS_VISIBLE);
                    if (isDraftSubmenuVisible) {
                        mLlDraftTool.setVisibility(View.VISIBLE);
                    } else {
                        mLlDraftTool.setVisibility(View.GONE);
                    }
                } else {
                    mTvDraftToolSection.setVisibility(View.GONE);
                    mLlDraftTool.setVisibility(View.GONE);
                }
            } else {
                mTvDraftToolSection.setVisibility(View.GONE);
                mLlDraftTool.setVisibility(View.GONE);
            }

            // A null item list leaves the previous rows in place; otherwise old rows are removed
            // first, so repeated onResume calls do not append duplicates.
            mDraftToolSubmenuItems = appConfigDraftTool.getSubmenuItems();
            if (mDraftToolSubmenuItems != null) {

                if (mLlDraftTool.getChildCount() > 0) {
                    mLlDraftTool.removeAllViews();
                }

                for (final DraftToolSubmenuItem draftToolSubmenuItem : mDraftToolSubmenuItems) {

                    final TextView submenuItem = buildDTSubmenuTv(draftToolSubmenuItem);

                    submenuItem.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Matches on the displayed text, which is the item's display name.
                            // This one entry opens the web view in test mode with no login check.
                            if (submenuItem.getText().toString().equals("Pick contact test")) {

                                Intent intent = new Intent(DrawerActivity.this, DraftToolWebViewActivity.class);
                                intent.putExtra("arg_type", "test");
                                DrawerActivity.this.startActivity(intent);

                            } else { // normal submenu items

                                // Other items need a login; the web view gets the item's URL and
                                // name plus the stored sport, and a logged-out user sees the login
                                // options instead.
                                if (DrawerActivity.this.isLoggedIn()) {

                                    Intent intent = new Intent(DrawerActivity.this, DraftToolWebViewActivity.class);
                                    intent.putExtra("arg_url", draftToolSubmenuItem.getUrl());
                                    intent.putExtra("arg_display_name", draftToolSubmenuItem.getDisplayName());
                                    intent.putExtra("arg_sport", SharedPreference.getData(DrawerActivity.this, "SPORT_ITEM"));
                                    DrawerActivity.this.startActivity(intent);

                                } else {
                                    DrawerActivity.this.showLoginOptions();
                                }

                            }
                        }
                    });
                    mLlDraftTool.addView(submenuItem);
                }
            }
        } else {
            mTvDraftToolSection.setVisibility(View.GONE);
            mLlDraftTool.setVisibility(View.GONE);
        }
    }

    // Builds one submenu row. ColorStateList takes the first state set that matches: a pressed or
    // focused row turns pl_green, and the empty set matches everything else, giving white. Text
    // size 18 is in sp, and 8 dp is converted to pixels for the top and bottom padding.
    private TextView buildDTSubmenuTv(DraftToolSubmenuItem dtSubmenuItem) {
        TextView submenuItem = new TextView(this);
        submenuItem.setText(dtSubmenuItem.getDisplayName());
        submenuItem.setTextSize(18);
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_focused},
                new int[]{}
        };
        int[] colors = new int[]{
                getResources().getColor(R.color.pl_green),
                getResources().getColor(R.color.pl_green),
                getResources().getColor(R.color.white)
        };
        ColorStateList myColorStateList = new ColorStateList(states, colors);
        submenuItem.setTextColor(myColorStateList);
        submenuItem.setGravity(Gravity.CENTER_VERTICAL);
        int paddingDP = 8;
        submenuItem.setPadding(0, Utils.dpToPx(paddingDP), 0, Utils.dpToPx(paddingDP));
        return submenuItem;
    }

    @Override
    public void updateVersionBar() {
        // Only test builds have a version bar to update.
        if (Utils.isTestVersion(this)) {
            AppVersionBarManager.getsInstance().updateVersionBar(this, mVersionBarView);
        }
    }

    // Removing the header before adding it keeps a second call from adding two headers, and the
    // header is added before setAdapter. Because of the header, list positions are one higher than
    // adapter positions.
    private void populateDrawer() {
        Crashlytics.log(Log.DEBUG, TAG, "populateDrawer");
        drawerAdapter = new DrawerAdapter();
        mLeftDrawerView.removeHeaderView(headerView);
        mLeftDrawerView.addHeaderView(headerView);
        mLeftDrawerView.setAdapter(drawerAdapter);
        drawerAdapter.notifyDataSetChanged();
        mLeftDrawerView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is the header view
                switch (position) {
                    // For example, the first row (adapter index 0, drawn by getView as login or
                    // logout) arrives here as position 1. Taps on the header arrive as 0, match no
                    // case, and only close the drawer.
                    case 1: // Login / Logout
                        checkLogin();
                        break;
                    case 2: // Send Feedback
                        initSendFeedback(getZendeskFeedbackAdditionalInfo());
                        break;
                    case 3: // About
                        openAboutScreen();
                        break;
                    case 4: // Send Logs
                        // The log file LogFileWriter writes lives on external storage, so nothing
                        // is sent unless it is mounted.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            try {
                                // Offers a chooser for a plain-text message with the log file
                                // attached as a stream, granting read access to the receiver; an
                                // ActivityNotFoundException is logged and nothing else happens.
                                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

                                emailIntent.setType("text/plain");
                                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"help@support.example"});
                                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "App Log (Android)");
                                emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(IOUtils.getPathToLogFile())));

                                DrawerActivity.this.startActivity(Intent.createChooser(emailIntent, "Send logs"));
                            } catch (ActivityNotFoundException e) {
                                Crashlytics.logException(e);
                                Log.e(TAG, "## --> " + e);
                            }
                        } else {
                            showToast("No external storage for logging.");
                        }
                        break;
                }
                // Runs after every row tap, including header and unmatched positions.
                mDrawerLayout.closeDrawer(mLeftDrawerView);
            }
        });
    }

    private void openAboutScreen() {
        Crashlytics.log(Log.DEBUG, TAG, "openAboutScreen");
        // Skipped on the about screen itself; REORDER_TO_FRONT brings an existing about instance
        // forward instead of creating another.
        if (!(this instanceof AboutPlayerlineActivity)) {
            FlurryHelper.logFlurryEvent("About", null, null);

            Intent intent = new Intent(this, AboutPlayerlineActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }

    // Clears every link's selected state, then selects the one matching the current activity
    // class. It also shows the lines and experts links according to the per-sport menu config.
    protected void highlightLink() {

        feedLink.setSelected(false);
        linesLink.setSelected(false);
        expertsLink.setSelected(false);
        profileLink.setSelected(false);
        playersLink.setSelected(false);
        followingLink.setSelected(false);

        if (this instanceof HomeActivity) {
            feedLink.setSelected(true);
        } else if (this instanceof LinesActivity) {
            linesLink.setSelected(true);
        } else if (this instanceof ExpertsActivity) {
            expertsLink.setSelected(true);
        } else if (this instanceof ProfileActivity) {
            // Only highlights the profile link when ProfileActivity was opened with the
            // own-profile extra, as the profile link does.
            Bundle bunlde = getIntent().getExtras();
            boolean isOppingMyProfile = bunlde.getBoolean("is_opening_my_profile");
            if (isOppingMyProfile) {
                profileLink.setSelected(true);
            }
        } else if (this instanceof PlayersScreenActivity) {
            playersLink.setSelected(true);
        } else if (this instanceof FavoriteActivity) {
            followingLink.setSelected(true);
        }

        String sportStr = SharedPreference.getData(this, "SPORT_ITEM");
        // "nothing" is treated as an unset sport and becomes NFL.
        if (sportStr.equals("nothing")) {
            sportStr = "NFL";
        }

        Local localMenu = ConfigManager.getInstance().getMenuConfig().getLocal();

        // Defaulting to NFL means a sport string matching none of the four cases still yields a
        // menu entry.
        MenuSportItem sport = localMenu.getNfl();

        switch (sportStr.toUpperCase()) {
            case "NFL":
                sport = localMenu.getNfl();
                break;
            case "NBA":
                sport = localMenu.getNba();
                break;
            case "MLB":
                sport = localMenu.getMlb();
                break;
            case "NHL":
                sport = localMenu.getNhl();
                break;
        }

        // For example, with the sport stored as "nba" the switch picks the NBA entry, and its
        // lines and experts flags decide these two links.
        linesLink.setVisibility(sport.getLines().isEnabled() ? View.VISIBLE : View.GONE);
        expertsLink.setVisibility(sport.getExperts().isEnabled() ? View.VISIBLE : View.GONE);

        drawerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle icon after state restore, so it matches whether the drawer is open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Pass any configuration change to the drawer toggle
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // If the nav drawer is open, hide action items related to the content view
        for (int i = 0; i < menu.size(); i++) {
            // Every action item is hidden while the drawer is open and shown again when it closes;
            // the toggle callbacks invalidate the menu to trigger this.
            menu.getItem(i).setVisible(!mDrawerLayout.isDrawerOpen(mLeftDrawerView));
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retVal = true;
        switch (item.getItemId()) {
            // The home button only opens or closes the drawer, and the method returns true either
            // way.
            case android.R.id.home:
                mDrawerToggle.onOptionsItemSelected(item);
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }

        return retVal;
    }

    @Override
    public void onAppConfigRetrieved(AppConfigRetrieved event) {
        // A newly retrieved config rebuilds the pro and draft tool sections at once, without
        // waiting for the next onResume.
        super.onAppConfigRetrieved(event);
        Log.d(TAG, "onAppConfigRetrieved drawer");
        Crashlytics.log(Log.DEBUG, TAG, "Config retrieved");
        updateUiFromConfig();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Crashlytics.log(Log.DEBUG, TAG, "onStart");

        // Refreshes the rows when logged in, so the first row shows the username.
        if (isLoggedIn()) {
            drawerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Crashlytics.log(Log.DEBUG, TAG, "onResume");
        Log.d(TAG, "onResume drawer");
        highlightLink();
        updateVersionBar();
        updateUiFromConfig();

        if (drawerAdapter != null) {
            drawerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Crashlytics.log(Log.DEBUG, TAG, "onPause");

        // A running support task is cancelled and cleared when the activity leaves the foreground.
        if (zendeskSupportTask != null && !zendeskSupportTask.isCancelled()) {
            zendeskSupportTask.cancel(true);
            zendeskSupportTask = null;
        }
    }

    // Starts HomeActivity with no flags, even from HomeActivity itself, then closes the drawer.
    private void navigateToNewsActivity() {
        Intent mainActivityIntent = new Intent(this, HomeActivity.class);
        startActivity(mainActivityIntent);
        mDrawerLayout.closeDrawer(mLeftDrawerView);
    }

    @Override
    public void onBackPressed() {
        // Back first dismisses the login dialog, then closes an open drawer, and only then falls
        // through to the default behaviour.
        if (loginusing != null && loginusing.isShowing()) {
            loginusing.dismiss();
        } else {
            if (mDrawerLayout.isDrawerOpen(mLeftDrawerView)) {
                mDrawerLayout.closeDrawer(mLeftDrawerView);
            } else {
                super.onBackPressed();
            }
        }
    }

    // Supplies the rows below the header from navItems; every item id is 0.
    private class DrawerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return navItems.length;
        }

        @Override
        public Object getItem(int pos) {
            return navItems[pos];
        }

        @Override
        public long getItemId(int pos) {
            return 0;
        }

        @Override
        @SuppressLint("ViewHolder")
        public View getView(int pos, View view, ViewGroup vg) {
            String navOption = (String) getItem(pos);
            // A new row is inflated on each call instead of reusing the recycled view.
            view = getLayoutInflater().inflate(R.layout.layout_drawer_item, null);

            TextView navItemTv = (TextView) view.findViewById(R.id.text1);
            ImageView navIcon = (ImageView) view.findViewById(R.id.iv_icon);

            // When logged in, the first row becomes a logout label with the username and a
            // provider icon. For example, "twitter" matches case-insensitively and gives
            // ic_twitter, and an unknown provider falls back to the login icon.
            if (pos == 0 && isLoggedIn()) {
                String username = SharedPreference.getData(DrawerActivity.this, SharedPreference.USERNAME);
                String loggedInAccount = SharedPreference.getData(DrawerActivity.this, SharedPreference.ACCOUNT);

                navItemTv.setText(String.format(getString(R.string.logout_username), "@" + username));
                if (loggedInAccount.equalsIgnoreCase("GOOGLE")) {
                    navIcon.setImageResource(R.drawable.ic_gplus);
                } else if (loggedInAccount.equalsIgnoreCase("FACEBOOK")) {
                    navIcon.setImageResource(R.drawable.ic_facebook);
                } else if (loggedInAccount.equalsIgnoreCase("TWITTER")) {
                    navIcon.setImageResource(R.drawable.ic_twitter);
                } else {
                    navIcon.setImageResource(getNavIcon(pos));
                }
            } else {
                navItemTv.setText(navOption);
                navIcon.setImageResource(getNavIcon(pos));
            }

            return view;
        }

        /**
         * Maps adapter positions 0 to 3 to icons, with feedback and logs sharing one icon; any
         * other position returns 0.
         */
        private int getNavIcon(int pos) {

            int resId = 0;

            switch (pos) {
                case 0: // Login / Logout
                    resId = R.drawable.ic_login;
                    break;
                case 1: // Send Feedback
                    resId = R.drawable.ic_feedback;
                    break;
                case 2: // About
                    resId = R.drawable.ic_about;
                    break;
                case 3: // Send Logs
                    resId = R.drawable.ic_feedback;
                    break;
            }

            return resId;
        }
    }
}
