/*
 * Runs Google Sign-In for an Activity and passes the signed-in account to the Playerline server.
 * The constructor stores the callback in both an instance and a static field, joins the event bus,
 * and builds a GoogleApiClient with the sign-in and Plus APIs, with this object receiving its
 * connection events. connect() opens the client and login() posts a GoogleSignInEvent carrying it
 * on the bus. handleSignInResult takes the sign-in result and sends the ID token and a JSON
 * profile to PlayerlineService. A SocialLoginSucceed event then stores the server's log-in,
 * failures reach the static callback, and release() disconnects and unregisters.
 */
package com.teldavia.android.utils.socialnetworks.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.common.eventbus.Subscribe;
import com.teldavia.android.R;
import com.teldavia.android.api.PlayerlineService;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.eventbus.BusProvider;
import com.teldavia.android.eventbus.GoogleSignInEvent;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.SocialLoginSucceed;
import com.teldavia.android.model.user.LoginResult;
import com.teldavia.android.ui.activity.BaseActionBarActivity;
import com.teldavia.android.ui.activity.IPlayerLineView;
import com.teldavia.android.utils.SharedPreference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity must be a BaseActionBarActivity, because connection errors are forwarded to it
 * through a cast.
 */
public class GoogleLogin implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, IPlayerLineView {
    private final String TAG = GoogleLogin.class.getSimpleName();
    /**
     * Static, so the newest instance's callback is shared by all instances; release() sets it to
     * null only when it is still the releasing instance's callback.
     */
    private static GoogleSignInCallback sCallback;
    /**
     * This instance's own callback, used only for the comparison in release(); all notifications
     * go through sCallback.
     */
    private GoogleSignInCallback callback;
    private Activity activity;
    /**
     * Built once in init() and never replaced; connect(), login(), logout() and the profile lookup
     * all use it.
     */
    private GoogleApiClient googleApiClient;

    /**
     * Callback interface for notifying Google Sign-In results back to Activity class.
     */
    public interface GoogleSignInCallback {
        void onGoogleSignInSucceed();
        void onGoogleSignInFailed(String msg);
    }

    public GoogleLogin(Activity activity, GoogleSignInCallback callback) {
        this.activity = activity;
        this.callback = callback;
        sCallback = callback;
        BusProvider.getInstance().register(this);
        init();
    }


    private void init() {

        // The same web client id resource serves for both the ID token and the server auth code;
        // the ID token is what handleSignInResult sends as the credential, and requestEmail makes
        // the account's e-mail available.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(activity.getResources().getString(R.string.default_web_client_id))
                .requestServerAuthCode(activity.getResources().getString(R.string.default_web_client_id))
                .requestScopes(new Scope("profile"))
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.login"))
                .build();


        // Passing this twice makes onConnected, onConnectionSuspended and onConnectionFailed below
        // receive the client's events.
        googleApiClient = new GoogleApiClient.Builder(activity, this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addApi(Plus.API, Plus.PlusOptions.builder().build())
                .build();
    }

    public void release() {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        BusProvider.getInstance().unregister(this);
        // Clears the shared callback only while it still belongs to this instance. If A and then B
        // were created, sCallback holds B's callback, so A.release() leaves it and B.release()
        // clears it.
        if (sCallback == callback) {
            sCallback = null;
        }
    }

    public void connect() {
        // SIGN_IN_MODE_OPTIONAL lets the client connect without a signed-in account; sign-in
        // itself begins with login().
        googleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
    }

    public void login() {
        // Only posts the client on the bus; this class starts no sign-in itself, and the result
        // must be passed back through handleSignInResult.
        BusProvider.getInstance().post(new GoogleSignInEvent(googleApiClient));
    }

    public void logout() {
        // Sign-out is attempted only on a connected client, otherwise nothing happens, and its
        // outcome is only logged.
        if (googleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            if (status.isSuccess()) {
                                Log.d(TAG, "Signed out successfully");
                            }
                        }
                    });
        }
    }

    public void handleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        // Nothing is stored until the server accepts the log-in; onSocialLoginSucceed stores its
        // answer.
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            Log.d(TAG, "Signed in with name: " + acct.getDisplayName());
            // Stays null if building the JSON throws, and null is then sent as the user data.
            String googleUserData = null;
            try {
                googleUserData = buildGoogleUserData(acct);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Sends the ID token and the profile JSON, with this object as the view for connection
            // errors; success is reported later through onSocialLoginSucceed.
            PlayerlineService.processSocialLogin(activity, acct.getIdToken(), googleUserData, "google", this);
        }
        else {
            Log.d(TAG, result.getStatus().toString());
            // Failures go to the shared static callback, which may belong to a newer instance or
            // be null after release().
            if (sCallback != null) {
                sCallback.onGoogleSignInFailed(result.getStatus().getStatusMessage());
            }
        }
    }

    private String buildGoogleUserData(GoogleSignInAccount account) throws JSONException {
        if (account == null) {
            return null;
        } else {
            // The Plus profile may be null; link and gender are added only when it has both a URL
            // and a gender, and gender only when it is male or female.
            Person person = Plus.PeopleApi.getCurrentPerson(googleApiClient);
            JSONObject topJson = new JSONObject();

            topJson.put(GoogleUserParams.ID, account.getId());
            topJson.put(GoogleUserParams.EMAIL, account.getEmail());
            topJson.put(GoogleUserParams.NAME, account.getDisplayName());
            topJson.put(GoogleUserParams.GIVEN_NAME, account.getGivenName());
            topJson.put(GoogleUserParams.FAMILY_NAME, account.getFamilyName());
            // Accounts without a profile photo have no photo URL
            if (account.getPhotoUrl() != null) {
                Log.d(TAG, "IMG: " + account.getPhotoUrl().toString());
            }
            JSONObject dataJson = new JSONObject();
            dataJson.put(GoogleUserParams.EMAIL, account.getEmail());
            if (person != null && person.hasUrl() && person.hasGender()) {
                Log.d(TAG, "URL: " + person.getUrl());
                Log.d(TAG, "GENDER: " + person.getGender());
                topJson.put(GoogleUserParams.LINK, person.getUrl());
                // Other gender values add no gender key; such a profile still gets its link.
                if (person.getGender() == Person.Gender.MALE || person.getGender() == Person.Gender.FEMALE) {
                    topJson.put(GoogleUserParams.GENDER,
                            person.getGender() == Person.Gender.MALE ? "male" : "female");
                }
            }
            if (account.getPhotoUrl() != null) {
                topJson.put(GoogleUserParams.PICTURE, account.getPhotoUrl().toString());
            }

            // The nested data object holds only the e-mail and is added after all top-level keys.
            topJson.put(GoogleUserParams.DATA, dataJson);
            return topJson.toString();
        }
    }


    /**
     * Keys of the JSON built in buildGoogleUserData; only some of them are written there.
     */
    interface GoogleUserParams {
        String EMAIL = "email";
        String VERIFIED_EMAIL = "verified_email";
        String NAME = "name";
        String GIVEN_NAME = "given_name";
        String FAMILY_NAME = "family_name";
        String PICTURE = "picture";
        String LINK = "link";
        String LOCALE = "locale";
        String ID = "id";
        String DESCRIPTION = "description";
        String GENDER = "gender";
        String DATA = "data";
    }

    /**
     * Save the log-in the Playerline server returned for the Google account which has signed in.
     * @param loginResult login result returned by the Playerline server
     */
    private void saveUserData(LoginResult loginResult) {

        Log.d(TAG, "account data: ID: " + loginResult.loginData.userId
                + " | email: " + loginResult.loginData.email);

        // Writes the same preference keys as the Facebook helper, with ACCOUNT set to "GOOGLE".
        SharedPreference.putData(activity, SharedPreference.ISLOGIN, "TRUE");
        SharedPreference.putData(activity, SharedPreference.ACCOUNT, "GOOGLE");
        SharedPreference.putData(activity, SharedPreference.USERNAME, loginResult.loginData.username);
        SharedPreference.putData(activity, SharedPreference.USER_ID, loginResult.loginData.userId);
        SharedPreference.putData(activity, SharedPreference.APPTOKEN, loginResult.loginData.token);
        SharedPreference.putData(activity, SharedPreference.EMAIL, loginResult.loginData.email);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Connection and suspension are only logged; no code here waits for them.
        Log.d(TAG, "onConnected");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed " + connectionResult.getErrorMessage());
        // Connection failures are reported as sign-in failures through the shared callback, using
        // the connection result's error message, which may be null.
        if (sCallback != null) {
            sCallback.onGoogleSignInFailed(connectionResult.getErrorMessage());
        }
    }

    @Subscribe
    public void onSocialLoginSucceed(SocialLoginSucceed event) {
        Log.d(TAG, "onSocialLoginSucceed");
        // The log-in is stored from the server's answer. The callback is only checked for null
        // since release() may have cleared it.
        if (event != null && event.getLoginResult() != null && sCallback != null) {
            saveUserData(event.getLoginResult());
            sCallback.onGoogleSignInSucceed();
        }
    }

    /**
     * Server connection errors from processSocialLogin are passed unchanged to the Activity.
     */
    @Override
    public void onConnectionError(Object FeedItems, boolean isMoreItems, NetworkErrorTypes errorType, String errorMessage, NetworkErrorEvent errorEvent) {
        ((BaseActionBarActivity) activity).onConnectionError(FeedItems, isMoreItems, errorType,
                errorMessage, errorEvent);
    }
}
