/*
 * Static helpers that keep the messaging registration id in private shared preferences, check that
 * Google Play Services is usable, and send the stored id to the server. The id is saved together
 * with the current app version code. Reading it back returns an empty string when nothing is
 * stored or when the stored version differs from the installed one, so a saved id stops being used
 * after an app update until it is saved again. The send path first checks Play Services, then
 * reads the stored id and passes it on only when it is non-empty. The writer and the readers all
 * use the same preferences file, named after the home activity's simple class name.
 */
package com.teldavia.android.io.gcm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.teldavia.android.R;
import com.teldavia.android.api.PlayerlineService;
import com.teldavia.android.eventbus.BusProvider;
import com.teldavia.android.eventbus.GcmErrorDialogCancelledEvent;
import com.teldavia.android.ui.activity.HomeActivity;

public class FcmHelper {

    private static final String LOG_TAG = FcmHelper.class.getSimpleName();

    public static void saveRegistrationIdInPrefs(Context context, String regId) {

        // The file name must match the one used in getSavedFcmRegistrationId, or the saved id
        // would never be found.
        final SharedPreferences prefs = context.getSharedPreferences(
                HomeActivity.class.getSimpleName(), Context.MODE_PRIVATE);

        int appVersion = getAppVersion(context);
        Log.i(LOG_TAG, context.getString(R.string.save_reg_id_and_app_version) + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(FcmHelper.Fcm.PROPERTY_REG_ID, regId);
        // Storing the version code lets getSavedFcmRegistrationId reject this id once the app is
        // updated.
        editor.putInt(FcmHelper.Fcm.PROPERTY_APP_VERSION, appVersion);
        // apply() writes to disk asynchronously, but the in-memory preferences already hold the
        // new values for the next read.
        editor.apply();
    }

    /**
     * Returns true only when Play Services reports SUCCESS and false otherwise. For a
     * user-resolvable error it also shows the library's error dialog, and any dismissal of that
     * dialog posts a GcmErrorDialogCancelledEvent on the bus.
     */
    public static boolean checkPlayServices(final Activity activity) {

        boolean result = true;
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int resultCode = googleAPI.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            Log.e(LOG_TAG, "Google Play Services not available: "
                    + GoogleApiAvailability.getInstance().getErrorString(resultCode));

            if (googleAPI.isUserResolvableError(resultCode)) {
                Dialog googleErrorDialog = googleAPI.getErrorDialog(activity, resultCode,
                        Fcm.PLAY_SERVICES_RESOLUTION_REQUEST);
                googleErrorDialog.setCancelable(true);
                googleErrorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        Log.d(LOG_TAG, "Dismissed");
                        BusProvider.getInstance().post(new GcmErrorDialogCancelledEvent());
                    }
                });
                googleErrorDialog.setCanceledOnTouchOutside(true);
                googleErrorDialog.show();
            } else {
                Log.i(LOG_TAG, "This device is not supported.");
            }
            // Both the resolvable and the unsupported cases return false, so callers skip sending
            // the token.
            result = false;
        } else {
            Log.d(LOG_TAG, "result code play services:" + resultCode);
        }
        return result;
    }

    public static String getSavedFcmRegistrationId(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                HomeActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
        // A missing key yields the empty default, so an unset id and a stored empty id are treated
        // the same way.
        String registrationId = prefs.getString(Fcm.PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.e(LOG_TAG, context.getString(R.string.reg_not_found));
            return "";
        }
        // Check if app was updated; a stored id from another version is not used
        int registeredVersion = prefs.getInt(Fcm.PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        // Example: an id saved under version code 12 with the app now at 13 gives 12 != 13, so an
        // empty string is returned. The MIN_VALUE default makes an id stored without a version
        // fail this check too.
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(LOG_TAG, context.getString(R.string.app_version_changed));
            return "";
        }

        return registrationId;
    }

    /**
     * Reads the installed package's versionCode. Failing to find its own package is turned into an
     * unchecked RuntimeException instead of a return value.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(context.getString(R.string.can_not_get_pack_name) + e);
        }
    }

    /**
     * Nothing is sent when Play Services is unavailable; in that case the error dialog from
     * checkPlayServices may be showing.
     */
    public static void checkPlayServicesAndSendTokenIfAvailable(Activity activity) {
        if (checkPlayServices(activity)){
            sendTokenToServerSilentlyIfExist(activity);
        }
    }

    /**
     * Sends the id stored in preferences, not the freshly fetched token. It sends only when that
     * stored id is non-empty and was saved under the current app version; otherwise it does
     * nothing.
     */
    public static void sendTokenToServerSilentlyIfExist(Context context) {
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.d(LOG_TAG, "FCM TOKEN: " + token);
        if (getSavedFcmRegistrationId(context) != null && !getSavedFcmRegistrationId(context).isEmpty()) {
            PlayerlineService.sendGcmRegisterId(context, getSavedFcmRegistrationId(context), null, true);
        }
    }


    /**
     * Key names and the request code shared by the preference reads and writes and by the error
     * dialog above.
     */
    public class Fcm{

        public static final String PROPERTY_REG_ID = "registration_id";

        public static final String PROPERTY_APP_VERSION = "appVersion";
        public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    }
}
