/*
 * Screen that loads resource categories for the sport stored under "SPORT_ITEM" and lists them.
 * onViewCreated shows the spinner, requests the data with this fragment as the IPlayerLineView
 * callback, and logs a content view. Results come in over the event bus through onResourcesLoaded,
 * which fills the list. Connection failures come through onConnectionError, and the network error
 * dialog's retry repeats the request. Tapping a category starts ResourceCategoryActivity with that
 * category's data.
 */
package com.teldavia.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.common.eventbus.Subscribe;
import com.teldavia.android.R;
import com.teldavia.android.api.PlayerlineService;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ResourcesLoadedEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.model.resources.PlResources;
import com.teldavia.android.model.resources.ResourcesCategory;
import com.teldavia.android.ui.activity.BaseActionBarActivity;
import com.teldavia.android.ui.activity.IPlayerLineView;
import com.teldavia.android.ui.activity.ResourceCategoryActivity;
import com.teldavia.android.ui.adapter.ResourcesCategoriesListAdapter;
import com.teldavia.android.ui.dialog.NetworkErrorDialog;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fragment for the Resources section
 */
public class ResourceCenterFragment extends PlayerlineBaseFragment implements IPlayerLineView, NetworkErrorDialog.OnNetworkErrorDialogActionsPerformed, AdapterView.OnItemClickListener {

    /**
     * Hides the inherited static TAG so this class's logs carry its own name; inherited methods
     * still log under the base TAG.
     */
    private final String TAG = ResourceCenterFragment.class.getSimpleName();

    private ArrayList<ResourcesCategory> mResourceCategories;
    private ListView mLvCategories;
    private ProgressBar mProgressBar;
    private ResourcesCategoriesListAdapter mAdapter;
    private PLTrackingHelper mPlTrackingHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // With a null parent the root element's layout parameters are not applied.
        View rootView = inflater.inflate(R.layout.resource_center_activity, null);

        findViews(rootView);
        setListeners();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mProgressBar.setVisibility(View.VISIBLE);
        mLvCategories.setVisibility(View.GONE);


        // The response is handled by onResourcesLoaded or onConnectionError; the list stays hidden
        // behind the spinner until data arrives.
        PlayerlineService.getResources(getActivity(), SharedPreference.getData(getActivity(), "SPORT_ITEM"), this);

        mPlTrackingHelper = new PLTrackingHelper(getActivity());
        Map<String, String> params = new HashMap<String, String>();
        params.put("sport", SharedPreference.getData(getActivity(), "SPORT_ITEM"));
        // Records a "Resources" content view tagged with the current sport.
        mPlTrackingHelper.trackContentView("Resources", params);

    }

    @Override
    public void onConnectionError(Object FeedItems, boolean isMoreItems, final NetworkErrorTypes errorType, String errorMessage, final NetworkErrorEvent errorEvent) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                // Only missing connection and timeout errors open the retry dialog; other types
                // just hide the progress dialog and leave the spinner as it is.
                switch (errorType) {
                    case NO_INTERNET_CONNECTION:
                    case CONNECTION_TIMEOUT:
                        showNetworkErrorDialog(errorEvent);
                        break;
                }
            }
        });
    }

    @Subscribe
    @Override
    public void onServerAlert(ServerAlertEvent event) {
        super.onServerAlert(event);
    }

    @Override
    public void onRetryClicked() {
        // Resets the view to its loading state and sends the same request as onViewCreated.
        mProgressBar.setVisibility(View.VISIBLE);
        mLvCategories.setVisibility(View.GONE);
        PlayerlineService.getResources(getActivity(), SharedPreference.getData(getActivity(), "SPORT_ITEM"), this);
    }

    @Override
    public void onSendFeedbackClicked(String feedbackAdditionalInfo) {
        ((BaseActionBarActivity) getActivity()).setZendeskFeedbackAdditionalInfo(feedbackAdditionalInfo);
        // Requires a BaseActionBarActivity host; otherwise the cast throws or baseCallbacks is
        // null.
        baseCallbacks.onSendFeedback();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = new Intent(getActivity(), ResourceCategoryActivity.class);
        // position indexes mResourceCategories, the same list given to the adapter; for the third
        // row the category id extra is "2".
        intent.putExtra("arg_selected_resource_category", mResourceCategories.get(position).getCategory());
        intent.putExtra("arg_category_id", String.valueOf(position));
        intent.putExtra("arg_categroy_resources", mResourceCategories.get(position).getResourceItems());

        startActivity(intent);
    }

    @Subscribe
    public void onResourcesLoaded(ResourcesLoadedEvent event) {
        Log.d(TAG, "onResourcesLoaded");
        // Visibility switches before the data check, so a response without categories shows an
        // empty list or keeps the previous adapter.
        mProgressBar.setVisibility(View.GONE);
        mLvCategories.setVisibility(View.VISIBLE);

        PlResources resources = event.getResources();

        // Each level of the response is null-checked; the list is rebuilt only when categories are
        // present.
        if (resources != null && resources.getResourcesData() != null && resources.getResourcesData().getResourcesCategories() != null) {
            mResourceCategories = resources.getResourcesData().getResourcesCategories();
            populateCategoriesList(mResourceCategories);
        }

    }


    private void findViews(View rootView) {
        mLvCategories = (ListView) rootView.findViewById(R.id.lv_categories);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
    }

    private void setListeners () {
        mLvCategories.setOnItemClickListener(this);
    }

    private void populateCategoriesList(ArrayList<ResourcesCategory> categories) {

        // A new adapter is created on each load instead of updating the existing one.
        mAdapter = new ResourcesCategoriesListAdapter(getActivity(), R.layout.resource_category_list_item, categories);
        mLvCategories.setAdapter(mAdapter);
    }

}
