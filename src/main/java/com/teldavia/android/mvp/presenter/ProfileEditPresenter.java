/*
 * Runs the profile edit screen: it gets a new photo from the camera or gallery, passes it through
 * a square crop, turns the last known device position into city, state and country text, and sends
 * the edited fields to the model. Photo results come in through onActivityResult, which starts the
 * crop; the crop result replaces selectedFileUri and sets the change flags before the menu is
 * refreshed. The location path goes from onBtnSetCurrentLocationClicked (or a granted permission)
 * to connectToGoogleApiClient, which needs buildGoogleApiClient to have run, and ends in
 * onConnected. Results of the update come back through onConnectionError or the Guava event bus
 * handlers, and each of them hides the progress indicator.
 */
package com.teldavia.android.mvp.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.arellomobile.mvp.InjectViewState;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.common.eventbus.Subscribe;
import com.teldavia.android.R;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.eventbus.UserProfileUpdatedEvent;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.view.ProfileEditView;
import com.teldavia.android.utils.Utils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

@InjectViewState
public class ProfileEditPresenter extends BasePresenter<ProfileEditView> implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Upper bound in pixels for both the width and the height of the cropped photo, passed to
     * withMaxResultSize.
     */
    private static final int MAX_PHOTO_SIZE = 512;

    private static final String TAG = ProfileEditPresenter.class.getSimpleName();

    /**
     * The current photo source. For the camera, the view must set it with the setter before
     * starting the capture, because the camera branch of onActivityResult reads it. A gallery pick
     * replaces it, and so does the crop output.
     */
    private Uri selectedFileUri;

    /**
     * Set to true by a successful crop and otherwise only through the setter. It is the value
     * passed to updateMenu after every OK activity result.
     */
    private boolean isUserInfoChanged;

    /** Set to true after a successful crop: the new photo is a change whatever the text fields hold. */
    private boolean isPhotoChanged;

    /**
     * Null until buildGoogleApiClient runs; while it is null, connectToGoogleApiClient only shows
     * a toast.
     */
    private GoogleApiClient mGoogleApiClient;

    private Location currentLocation;
    /**
     * Null until a geocode in onConnected succeeds. After that it holds the raw parts; the view
     * gets the joined display text instead.
     */
    private UserLocation userLocation;

    /**
     * Stored and returned here only; no method in this class reads it.
     */
    private File photoFile;
    private Context context;

    public ProfileEditPresenter(Context context) {
        this.context = context;
    }

    public UserLocation getUserLocation() {
        return userLocation;
    }

    public void setSelectedFileUri(Uri selectedFileUri) {
        this.selectedFileUri = selectedFileUri;
    }

    public Uri getSelectedFileUri() {
        return selectedFileUri;
    }

    public boolean isUserInfoChanged() {
        return isUserInfoChanged;
    }

    public boolean isPhotoChanged() {
        return isPhotoChanged;
    }

    public void setUserInfoChanged(boolean userInfoChanged) {
        isUserInfoChanged = userInfoChanged;
    }

    public File getPhotoFile() {
        return photoFile;
    }

    public void setPhotoFile(File photoFile) {
        this.photoFile = photoFile;
    }

    /**
     * Shows the start of the update, then passes this presenter as the callback. The outcome comes
     * back through onConnectionError or one of the Subscribe handlers.
     */
    public void updateProfile(String username, String firstName, String lastName,
                              String city, String state, String country, String userAvatarPath) {
        getViewState().startUpdateProfile();
        model.updateUserProfile(context, username, firstName, lastName, city, state, country,
                userAvatarPath,this);
    }

    /**
     * connect() is asynchronous: the outcome arrives later in onConnected or onConnectionFailed,
     * not on return.
     */
    public void connectToGoogleApiClient() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        } else {
            Toast.makeText(context, "Google Api Client is not connected", Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Registers this presenter for both the connection callbacks and the failure callback. It must
     * run before any connect attempt.
     */
    public synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Three outcomes: ask the user to turn location on, ask for the coarse location permission, or
     * connect. Only the coarse permission is checked.
     */
    public void onBtnSetCurrentLocationClicked() {
        // Location is enabled
        if (Utils.isLocationEnabled(context)) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Need to get location permission
                getViewState().askPermissions(ProfileEditView.PermissionType.LOCATION);
            } else {
                // We have location permission
                connectToGoogleApiClient();
            }
        } else {
            // Location is disabled
            getViewState().askEnableLocation();
        }
    }

    /**
     * Takes resultCode first and requestCode second, so callers must pass them in this order. A
     * non-OK result does nothing, not even a menu refresh. Request codes 1 and 2 are camera and
     * gallery; they must match the codes the view used to launch those screens.
     */
    public void onActivityResult(final int resultCode, final int requestCode,
                                 final android.content.Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // photo taken with the camera
                case 1:
                    // The camera wrote to the URI the view supplied earlier; if none was set, no
                    // crop starts.
                    if (selectedFileUri != null) {
                        startCropActivity(selectedFileUri);
                    }
                    break;
                // photo chosen from the gallery
                case 2:
                    final Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        // The gallery URI replaces the previous source, so the crop and any later
                        // read use the picked image.
                        selectedFileUri = selectedImage;
                        startCropActivity(selectedFileUri);
                    }
                    break;
                case UCrop.REQUEST_CROP:
                    handleCropResult(data);
                    break;
                default:
                    break;
            }
            // Runs after every OK result, including unknown codes. After a camera or gallery
            // result the flag has not changed yet; it changes only when the crop returns.
            getViewState().updateMenu(isUserInfoChanged);
        }
    }

    private void startCropActivity(Uri uri) {
        // Whole seconds since the epoch. For example, 1700000000123 ms becomes "1700000000",
        // giving "cropped_photo_1700000000.jpg". Two crops started in the same second use the same
        // file name.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String destinationFileName = "cropped_photo_" + timestamp + ".jpg";

        // The cropped output is written into the app's cache directory, not beside the source
        // image.
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(context.getCacheDir(), destinationFileName)));
        uCrop = configureUCrop(uCrop);

        getViewState().launchCropActivity(uCrop);
    }

    /**
     * Sets both flags with no check on the output URI, so the updateMenu call that follows in
     * onActivityResult already sees the change.
     */
    private void handleCropResult(@NonNull Intent result) {
        final Uri resultUri = UCrop.getOutput(result);
        selectedFileUri = resultUri;
        isUserInfoChanged = true;
        isPhotoChanged = true;
        getViewState().displayPhoto();
    }

    /**
     * Forces a 1:1 crop and scales the result to at most 512 by 512 pixels, so any chosen area
     * yields a square image no larger than that. Toolbar and status bar use the screen background
     * color; the widgets, frame and grid use the green color.
     */
    private UCrop configureUCrop(@NonNull UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(ContextCompat.getColor(context, R.color.main_screen_bg_color));
        options.setStatusBarColor(ContextCompat.getColor(context, R.color.main_screen_bg_color));
        options.setActiveWidgetColor(ContextCompat.getColor(context, R.color.pl_green));
        options.setToolbarWidgetColor(ContextCompat.getColor(context, R.color.pl_green));
        options.setCropFrameColor(ContextCompat.getColor(context, R.color.pl_green));
        options.setCropGridColor(ContextCompat.getColor(context, R.color.pl_green));

        // Each UCrop call returns a UCrop that is assigned back, so the options, ratio and size
        // all apply to the instance that is returned.
        uCrop = uCrop.withOptions(options);
        uCrop = uCrop.withAspectRatio(1, 1);
        uCrop = uCrop.withMaxResultSize(MAX_PHOTO_SIZE, MAX_PHOTO_SIZE);

        return uCrop;
    }

    /**
     * Codes 1, 2 and 3 mean camera, gallery and location, and must match the codes used when the
     * permissions were requested. An empty grantResults array, as from a cancelled request, counts
     * as denied. Unknown codes are ignored.
     */
    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        switch (requestCode) {
            // camera permission
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getViewState().dispatchTakePhotoIntent();
                } else {
                    getViewState().onPermissionDenied(ProfileEditView.PermissionType.CAMERA);
                }
                break;
            // gallery permission
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getViewState().dispatchSelectFromGalleryIntent();
                } else {
                    getViewState().onPermissionDenied(ProfileEditView.PermissionType.GALLERY);
                }
                break;
            // location permission
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    connectToGoogleApiClient();
                } else {
                    getViewState().onPermissionDenied(ProfileEditView.PermissionType.LOCATION);
                }
                break;
        }
    }

    @Override
    public void onConnectionError(Object FeedItems, boolean isMoreItems, NetworkErrorTypes errorType, String errorMessage, NetworkErrorEvent errorEvent) {
        // Runs the base handling first, then hides progress and reports mErrorType, inherited from
        // BasePresenter, together with the event.
        super.onConnectionError(FeedItems, isMoreItems, errorType, errorMessage, errorEvent);
        getViewState().hideProgress();
        getViewState().failedUpdateProfile(mErrorType, errorEvent);
    }

    @Subscribe
    public void onServerError(NetworkErrorEvent event) {
        // Keeps the failing event in the inherited field before the view is told.
        mLastFailedEvent = event;
        getViewState().hideProgress();
        getViewState().failedUpdateProfile(ErrorType.SERVER_ERROR, event);
    }

    @Subscribe
    public void onServerAlert(ServerAlertEvent event) {
        mLastFailedEvent = event;
        getViewState().hideProgress();
        getViewState().failedUpdateProfile(ErrorType.SERVER_ALERT, event);
    }

    @Subscribe
    public void onUserProfileUpdated(UserProfileUpdatedEvent event) {
        // On success only the view is told; the change flags are left as they are.
        getViewState().hideProgress();
        getViewState().successUpdateProfile();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Null when no fix is cached. In that case the view gets nothing and the client is
        // disconnected.
        currentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        if (currentLocation != null) {
            try {
                List<Address> addresses = getAddressFromLocation(currentLocation.getLatitude(), currentLocation.getLongitude());

                // Only the first address is used. Any missing part stays an empty string, so
                // UserLocation never holds null from this path.
                String country = "";
                String state = "";
                String city = "";
                if (addresses != null && !addresses.isEmpty() && addresses.get(0) != null) {
                    if (addresses.get(0).getCountryName() != null) {
                        country = addresses.get(0).getCountryName();
                    }
                    if (addresses.get(0).getLocality() != null) {
                        city = addresses.get(0).getLocality();
                    }
                    if (addresses.get(0).getAdminArea() != null) {
                        state = addresses.get(0).getAdminArea();
                    }
                }
                userLocation = new UserLocation(city, state, country);
                getViewState().onLocationReceived(buildAddressToDisplay(city, state, country));
            } catch (IOException e) {
                Crashlytics.logException(e);
                Log.d(TAG, "Service not available");
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Location not available");
        }
        mGoogleApiClient.disconnect();
    }

    /**
     * Suspension is ignored; the client is disconnected in onConnected anyway.
     */
    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // The error message is passed to the view as it is; no retry is attempted here.
        getViewState().onGoogleApiClientConnectionFailed(connectionResult.getErrorMessage());
    }

    /**
     * Asks for at most one address. Geocoder.getFromLocation is a synchronous call and throws
     * IOException when the service can't be reached.
     */
    private List<Address> getAddressFromLocation(double latitude, double longitude) throws IOException {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        return geocoder.getFromLocation(latitude, longitude, 1);
    }

    /**
     * Joins the non-empty parts with ", ", e.g. ("Austin", "Texas", "USA") gives "Austin, Texas,
     * USA". With no city, the result starts with the first non-empty part, e.g. ("", "Texas", "")
     * gives "Texas".
     */
    private String buildAddressToDisplay(String city, String state, String country) {
        StringBuilder locationBuilder = new StringBuilder();
        if (city != null && !city.isEmpty()) {
            locationBuilder.append(city);
        }
        if (state != null && !state.isEmpty()) {
            locationBuilder.append(locationBuilder.length() > 0 ? ", " : "").append(state);
        }
        if (country != null && !country.isEmpty()) {
            locationBuilder.append(locationBuilder.length() > 0 ? ", " : "").append(country);
        }
        // If all three parts are null or empty the result is "", and onConnected still passes that
        // to the view.
        return locationBuilder.toString();
    }

    /**
     * Immutable holder for the geocoded parts. Because it is an inner (non-static) class, each
     * instance keeps a reference to its presenter.
     */
    public class UserLocation {
        private String city;

        private String state;

        private String country;

        public UserLocation(String city, String state, String country) {
            this.city = city;
            this.state = state;
            this.country = country;
        }

        public String getCity() {
            return city;
        }

        public String getState() {
            return state;
        }

        public String getCountry() {
            return country;
        }

    }
}
