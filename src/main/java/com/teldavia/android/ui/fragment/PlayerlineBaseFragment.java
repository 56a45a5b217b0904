/*
 * Base class for the app's fragments, handling shared lifecycle work, progress and error dialogs,
 * and placeholder image options for the image loader. Lifecycle callbacks tie things together:
 * onAttach keeps the host as BaseCallbacks, onActivityCreated builds the image options once an
 * activity exists, and onStart/onStop register and unregister the fragment on the shared event
 * bus. While registered, NetworkErrorEvent posts reach onServerError, which switches to the UI
 * thread and opens a NetworkErrorDialog that reports back through the
 * OnNetworkErrorDialogActionsPerformed callbacks. onPause hides the progress dialog, and onStop
 * dismisses the alert dialog.
 */
package com.teldavia.android.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.arellomobile.mvp.MvpAppCompatFragment;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.google.common.eventbus.Subscribe;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.teldavia.android.R;
import com.teldavia.android.eventbus.BusProvider;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.ui.activity.BaseActionBarActivity;
import com.teldavia.android.ui.dialog.NetworkErrorDialog;
import com.teldavia.android.utils.LogFileWriter;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.managers.DialogManager;

/**
 * Fragment for having some common properties and methods for all fragments of project
 */


public abstract class PlayerlineBaseFragment extends MvpAppCompatFragment implements NetworkErrorDialog.OnNetworkErrorDialogActionsPerformed {

    /**
     * Default Logger
     */

    protected static final String TAG = PlayerlineBaseFragment.class.getSimpleName();

    /**
     * Static, so this flag is shared by every fragment instance in the process, not kept per
     * fragment.
     */
    public static boolean isNoConnectionDialogShown = false;
    /**
     * Integer error codes available to subclasses; each constant has a distinct value from 2 to 6.
     */
    protected final static int NO_INTERNET_CONNECTION = 2;
    protected final static int SERVER_ERROR = 3;
    protected final static int CONNECTION_TIMEOUT = 4;
    protected final static int NO_ERROR = 5;
    protected final static int TOKEN_NOTHING = 6;

    /**
     * Alert dialog that onStop dismisses and clears so it does not outlive the visible fragment.
     */
    protected AlertDialog mDialog;
    protected NetworkErrorDialog mNetworkErrorDialog;
    /**
     * Host activity as a callback target; it is set only while attached to a BaseActionBarActivity
     * and is null otherwise.
     */
    protected BaseCallbacks baseCallbacks;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    protected DisplayImageOptions optionsUser;
    protected DisplayImageOptions options;
    protected ProgressDialog progressDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast requires BaseActionBarActivity to implement BaseCallbacks, or it throws
        // ClassCastException; any other host leaves baseCallbacks null.
        if (activity instanceof BaseActionBarActivity)
            baseCallbacks = (BaseCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        baseCallbacks = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // permitAll lifts every StrictMode thread-policy check for the thread that runs onCreate,
        // so disk or network work there is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Built here rather than in onCreate because getUnknownImage reads preferences and
        // resources through the attached activity.
        this.buildDisplayOptions();
    }

    @Override
    public void onStart() {
        super.onStart();

        FlurryAgent.onPageView();
        // Registration pairs with the unregister in onStop, so @Subscribe handlers receive events
        // only between onStart and onStop.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // No progress dialog is left showing once the fragment loses focus.
        hideProgressDialog();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();

            mDialog = null;
        }

        BusProvider.getInstance().unregister(this);
    }

    /**
     * @return the Dialog for actions performed when there no exists a connection for api call
     */
    public NetworkErrorDialog getNetworkErrorDialog() {
        return mNetworkErrorDialog;
    }

    protected void showProgressDialog(String title, String msg) {
        try {
            // Any dialog already showing is dismissed first, so repeated calls replace it rather
            // than stacking.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = ProgressDialog.show(getActivity(), title, msg);
        } catch (Exception ex) {
            // Failures, such as a null activity, are logged to Crashlytics and logcat and then
            // swallowed; callers get no signal.
            Crashlytics.logException(ex);
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    protected void hideProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            // The dialog reference is kept after dismissal; failures go to Crashlytics and the
            // app's log file, not logcat.
            LogFileWriter.writeToLogFile(getActivity(), "Exception happened while closing dialog: " + ex.getMessage());
        }
    }

    protected void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the drawable id of the sport-specific placeholder, e.g. stored "NBA" becomes
     * "unknown_player_nba"; getIdentifier returns 0 when no such drawable exists.
     */
    private int getUnknownImage() {
        int unknownImageId;
        Activity act = getActivity();
        if (act != null) {
            String sportString = SharedPreference.getData(act, "SPORT_ITEM");

            // A stored value of "nothing" falls back to NFL, giving "unknown_player_nfl".
            if (sportString.equals("nothing")) {
                sportString = "NFL";
            }

            sportString = sportString.toLowerCase();
            unknownImageId = getResources().getIdentifier("unknown_player_" + sportString, "drawable", act.getPackageName());
        } else {
            // Without an activity there is no package name to look up, so the NFL placeholder is
            // used directly.
            unknownImageId = R.drawable.unknown_player_nfl;
        }

        return unknownImageId;
    }

    protected void buildDisplayOptions() {
        int unknownImgId = getUnknownImage();

        // Player images: cached on disk only, with the sport placeholder used while loading, for
        // an empty URI and on failure. They are drawn with 4-pixel rounded corners and no margin,
        // and decoded as RGB_565 (2 bytes per pixel, no alpha).
        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .showImageOnLoading(unknownImgId)
                .showImageForEmptyUri(unknownImgId)
                .showImageOnFail(unknownImgId)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new RoundedBitmapDisplayer(4, 0))
                .handler(new Handler())
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // User images: same settings as options, but also cached in memory and with a generic
        // no-image placeholder.
        optionsUser = new DisplayImageOptions.Builder().cacheOnDisk(true)
                .cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .showImageOnLoading(R.drawable.ic_user_no_image)
                .showImageForEmptyUri(R.drawable.ic_user_no_image)
                .showImageOnFail(R.drawable.ic_user_no_image)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new RoundedBitmapDisplayer(4, 0))
                .handler(new Handler())
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Method for checking if the user is logged in
     *
     * @return whether the user is logged in
     */
    protected boolean checkLogin() {
        boolean loggedIn = false;
        Activity act = getActivity();
        // A null activity or a host of another type gives false without prompting for login.
        if (act != null && act instanceof BaseActionBarActivity) {
            loggedIn = ((BaseActionBarActivity) act).isLoggedIn();

            // A logged-out user is shown the login options as a side effect, and the method still
            // returns false.
            if (!loggedIn)
                ((BaseActionBarActivity) act).showLoginOptions();
        }

        return loggedIn;
    }

    /**
     * Method for show network error dialog
     */
    public void showNetworkErrorDialog(NetworkErrorEvent errorEvent) {
        Log.d(TAG, "displaying error dialog");
        // Any error dialog that is already showing is dismissed first, so at most one stays
        // visible.
        if (mNetworkErrorDialog != null && mNetworkErrorDialog.getDialog() != null && mNetworkErrorDialog.getDialog().isShowing()) {
            mNetworkErrorDialog.dismissAllowingStateLoss();
        }

        mNetworkErrorDialog = NetworkErrorDialog.newInstance(this, errorEvent);

        // getActivity must be non-null here. The dialog is added without a container or tag, and
        // commitAllowingStateLoss avoids the exception thrown when committing after the state is
        // saved.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.add(mNetworkErrorDialog, null);
        ft.commitAllowingStateLoss();
    }

    /**
     * Interface for actions to be taken on fragments and activities when view come from
     * PlayerlineBaseFragment
     */
    public interface BaseCallbacks {
        void onSendFeedback();
    }

    protected boolean isListItemVisibleAtPosition(ListView listView, int position) {
        int firstVisibleItemPosition = listView.getFirstVisiblePosition();
        int lastVisibleItemPosition = listView.getLastVisiblePosition();

        // Strict comparisons leave out both edge rows: with positions 3 to 8 visible, only 4
        // through 7 return true.
        return (position > firstVisibleItemPosition && position < lastVisibleItemPosition);
    }

    public void onServerAlert(final ServerAlertEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                DialogManager.getInstance();
                // Shows the event's title and message with a single "OK" button.
                DialogManager.showServerAlertDialog(getActivity(), event.getTitle(), event.getMessage(), 0, "OK");
            }
        });
    }

    @Subscribe
    public void onServerError(final NetworkErrorEvent event) {
        Log.d(TAG, "onServerError");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Errors from URLs ending in the config endpoint open no dialog. A null event, or
                // one with a null URL, still hides the progress dialog and shows the error dialog.
                if (event == null || event.getUrl() == null || !event.getUrl().endsWith("/Api/v3/config.json")) {
                    hideProgressDialog();
                    showNetworkErrorDialog(event);
                }
            }
        });
    }
}
