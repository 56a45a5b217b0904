/*
 * Shows a list of resource items received as a serializable list in the launching intent, under a
 * toolbar titled with the category name from the same extras. Tapping a row either opens its web
 * URL in ResourceCenterBrowser or, for a "mailto:" URL, hands it to an email app through
 * ACTION_SENDTO. The activity itself is the list's click listener, and it looks rows up by
 * position in the same list that backs the adapter. Each category view and each tapped item is
 * sent to the tracking helper, together with the sport stored in shared preferences.
 */
package com.teldavia.android.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.common.eventbus.Subscribe;
import com.teldavia.android.R;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.model.resources.ResourceItem;
import com.teldavia.android.ui.adapter.ResourceItemsListAdapter;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers itself as the list's click listener in setListeners, so onItemClick receives taps for
 * every row.
 */
public class ResourceCategoryActivity extends BaseActionBarActivity
        implements AdapterView.OnItemClickListener {
    private static final String TAG = ResourceCategoryActivity.class.getSimpleName();

    private ListView mLvResources;

    private ResourceItemsListAdapter mAdapter;

    /**
     * The same list instance is given to the adapter, so a click position indexes straight into
     * it.
     */
    private ArrayList<ResourceItem> mResourceItems;

    private PLTrackingHelper mPlTrackingHelper;

    /**
     * Chooses which screen name trackContentView reports.
     */
    enum ResourceType {
        CATEGORY,
        ITEM
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resource_category_activity);

        // findViews must run before setListeners and populateResourceListView, because both use
        // the list view; initResourceArrayList must run before populateResourceListView so the
        // adapter receives the items.
        findViews();
        setListeners();
        initToolbar();
        initResourceArrayList();
        populateResourceListView();

        // The helper is created here, before the first trackContentView call; onItemClick also
        // depends on it.
        mPlTrackingHelper = new PLTrackingHelper(this);
        // The category view is tracked with the category name as its title and the category id as
        // its id.
        trackContentView(getIntent().getExtras().getString("arg_selected_resource_category"),
                ResourceType.CATEGORY,
                getIntent().getExtras().getString("arg_category_id"));
    }


    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        String url = mResourceItems.get(position).getUrl();
        // URLUtil.isValidUrl does not accept "mailto:" URLs, so those reach the second branch; a
        // row whose URL matches neither branch does nothing.
        if (URLUtil.isValidUrl(url)) {
            // The row position is sent as the id, so a tap on the third row is tracked with id
            // "2".
            trackContentView(mResourceItems.get(position).getTitle(), ResourceType.ITEM, String.valueOf(position));

            Intent intent = new Intent(this, ResourceCenterBrowser.class);
            intent.putExtra("arg_url", url);
            intent.putExtra("arg_resource_name", mResourceItems.get(position).getTitle());
            startActivity(intent);
        } else if (url != null && !url.isEmpty() && url.startsWith("mailto:")) {
            // 7 is the length of the "mailto:" prefix
            Log.d(TAG, "email: " + url.substring(7));
            // The address is tracked without the scheme prefix.
            trackMailToContentView(url.substring(7));
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            // The full URL, including "mailto:", is passed as the data, because ACTION_SENDTO
            // selects its handlers by that scheme.
            emailIntent.setData(Uri.parse(url));
            try {
                startActivity(emailIntent);
            } catch (ActivityNotFoundException e) {
                Crashlytics.logException(e);
                Toast.makeText(this, "No apps that can handle this intent", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Called by the event bus for network error events while this object is registered; handling
     * is left to the base activity.
     */
    @Subscribe
    public void onServerError(final NetworkErrorEvent event) {
        handleServerError(event);
    }

    private void findViews() {
        mLvResources = (ListView) findViewById(R.id.lv_resources);
    }

    private void setListeners() {
        mLvResources.setOnItemClickListener(this);
    }

    private void initResourceArrayList() {
        mResourceItems = (ArrayList<ResourceItem>) getIntent().getExtras().getSerializable
                ("arg_categroy_resources");
    }

    private void populateResourceListView() {
        mAdapter = new ResourceItemsListAdapter(this, R.layout.resource_list_item, mResourceItems);
        mLvResources.setAdapter(mAdapter);

    }

    private void initToolbar() {
        // The same extra is also used as the tracked title in onCreate.
        setToolbarTitle(getIntent().getExtras().getString("arg_selected_resource_category"));

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Builds the parameter map "id", "sport" and "title" and reports it under the screen name
     * chosen by the resource type.
     */
    private void trackContentView(final String categoryOrSection, ResourceType type, String id) {
        String screenName = "";
        switch (type) {
            case CATEGORY:
                screenName = "ResourcesCategory";
                break;
            case ITEM:
                screenName = "ResorucesItem";
                break;
        }

        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        // The sport is read from shared preferences under the "SPORT_ITEM" key, both here and in
        // the mailto tracking.
        params.put("sport", SharedPreference.getData(this, "SPORT_ITEM"));
        params.put("title", categoryOrSection);

        mPlTrackingHelper.trackContentView(screenName, params);
    }

    /**
     * Reports an email tap under its own screen name, with the address in place of the id and
     * title.
     */
    private void trackMailToContentView(final String email) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("sport", SharedPreference.getData(this, "SPORT_ITEM"));

        mPlTrackingHelper.trackContentView("ResourcesMailToItem", params);
    }
}
