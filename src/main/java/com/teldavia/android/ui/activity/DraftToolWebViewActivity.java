/*
 * Hosts a web page whose URL, title and sport arrive as intent extras, adding email, token,
 * timezone and sport query parameters before loading it. Deeplink or notification launches load
 * only for a logged-in user; otherwise login options are shown, and a later onUserLoggedIn event
 * or a 302 activity result loads the page. The page can call a "pickContacts" JavaScript bridge,
 * which requests READ_CONTACTS if needed and opens the contact picker. onActivityResult gathers
 * the picked contact's mobile numbers and emails and returns one to the page through
 * contactPicked, asking the user to choose when there are several. The mUrlLoading flag, set in
 * initLoadingUrl and cleared in CustomWebClient, keeps login events from restarting a load already
 * under way.
 */
package com.teldavia.android.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.common.eventbus.Subscribe;
import com.teldavia.android.R;
import com.teldavia.android.api.PlayerlineApiUrl;
import com.teldavia.android.eventbus.UserLoggedInEvent;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class DraftToolWebViewActivity extends BaseActionBarActivity {

    /**
     * Query parameter names sent with each page load; getParamsList pairs each name with its
     * value.
     */
    private interface RequestParams {
        String EMAIL = "email";
        String TOKEN = "token";
        String TIMEZONE = "timezone";
        String SPORT = "sport";
    }

    private final String TAG = DraftToolWebViewActivity.class.getSimpleName();
    /**
     * Request code for the contact picker launched by selectContact and matched in
     * onActivityResult.
     */
    private final int PICK_CONTACT_REQUEST = 1;

    private String mSelectedSport;

    private Toolbar mToolbar;
    private WebView mWebView;
    private ProgressBar mProgressBarHorizontal;

    private String mUrlToLoad;
    private String mDisplayName;
    private String mType = "";

    private boolean mIsBranchDeeplink = false;
    private boolean mOpenedFromNotification = false;
    /**
     * True from initLoadingUrl until CustomWebClient.onPageFinished; onUserLoggedIn skips loading
     * while it is set.
     */
    private boolean mUrlLoading = false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");
        setContentView(R.layout.activity_webview);
        // Order matters: views must exist before use, and intent data must be read before
        // initActionBar uses mDisplayName and initWebView uses the URL, sport and deeplink flags.
        findViews();
        getDataFromIntent();
        initActionBar();
        applyWebViewSettings();
        initWebView();
        setUserAgentWithVersion();
        Log.d(TAG, "User Agent: " + mWebView.getSettings().getUserAgentString());
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        Log.d(TAG, "onActivityResult request code " + reqCode + " result code " + resultCode);

        if (resultCode == Activity.RESULT_OK) {
            // A successful result for request code 302 loads the URL with the parameter list
            // appended through addParamsToUrlWithParams.
            if (reqCode == 302) {
                initLoadingUrl(addParamsToUrlWithParams());
            } else if (reqCode == PICK_CONTACT_REQUEST && data != null) {
                // The picked contact URI is queried three times: once for the name and once in
                // each of the two getContactId calls.
                String name = retrieveContactName(data.getData());
                ArrayList<String> listOfPhoneNUmbers = retrieveContactNumbers(data.getData());
                ArrayList<String> listOfEmails = retrieveContactEmail(data.getData());
                ArrayList<String> allContacts = new ArrayList<>();

                // Mobile numbers go first, then emails, so dialog items keep that order; two
                // mobiles and one email give three items, with the numbers at indexes 0 and 1.
                for (String phoneNumber : listOfPhoneNUmbers) {
                    allContacts.add(phoneNumber);
                }

                for (String email: listOfEmails) {
                    allContacts.add(email);
                }

                // More than one candidate opens a chooser, none shows a toast and reopens the
                // picker, and exactly one is sent straight to the page.
                if (allContacts.size() > 1) {
                    showSelectNumberOrEmailDialog(allContacts, name);
                } else if (allContacts == null || allContacts.isEmpty()) {
                    Toast.makeText(this, "This contact doesn't have any phone numbers and emails.",
                            Toast.LENGTH_LONG).show();
                    selectContact();
                } else {
                    String contact = "";

                    if (allContacts.get(0) != null) {
                        contact = allContacts.get(0);
                    }

                    // Calls the page's contactPicked(name, '', contact) function; the middle
                    // argument is always empty, and both values are escaped for single-quoted
                    // literals.
                    mWebView.loadUrl("javascript: contactPicked('" + escapeJsString(name) + "', '', '"
                            + escapeJsString(contact) + "')");
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 4 is the request code used in onPickContactsBtnClick; an empty grantResults array,
            // as when the request is interrupted, counts as a denial.
            case 4: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectContact();
                } else {
                    Toast.makeText(this, "Need permission to read contacts", Toast.LENGTH_LONG).show();
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void findViews() {
        mToolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        mWebView = (WebView) findViewById(R.id.playerline_webview);
        mProgressBarHorizontal = (ProgressBar) findViewById(R.id.progress_bar);
    }

    private void initActionBar() {
        setSupportActionBar(mToolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mDisplayName);
    }

    private void applyWebViewSettings() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Unlike BrowserActivity, this page's script may open windows on its own.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAppCacheEnabled(false);
        // With the app cache off and LOAD_NO_CACHE, each load fetches from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    private void showSelectNumberOrEmailDialog(final ArrayList<String> numbersAndEmails, final String contactName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(DraftToolWebViewActivity.this);
        builder.setTitle("Select email or phone number:");
        // Items are shown in list order, so the clicked index maps straight back into
        // numbersAndEmails.
        builder.setItems(numbersAndEmails.toArray(new String[numbersAndEmails.size()]), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                String contact = numbersAndEmails.get(item);
                mWebView.loadUrl("javascript: contactPicked('" + escapeJsString(contactName) + "', '', '"
                        + escapeJsString(contact) + "')");
            }

        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    // Escapes a value placed inside a single-quoted JavaScript string literal
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so that the backslashes added for quotes are not doubled
        // again; O'Neil becomes O\'Neil.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    private void getDataFromIntent() {
        // Each optional extra is read only when present, so missing ones keep their field defaults
        // (false, empty type, null sport); arg_url and arg_display_name become null when absent.
        if(getIntent().getExtras() != null) {
            if(getIntent().hasExtra("agr_branch_deeplink")) {
                mIsBranchDeeplink = getIntent().getExtras().getBoolean("agr_branch_deeplink");
            }

            if(getIntent().hasExtra("arg_opened_from_notification")) {
                mOpenedFromNotification = getIntent().getExtras().getBoolean("arg_opened_from_notification");
            }

            if (getIntent().hasExtra("arg_type")) {
                mType = getIntent().getExtras().getString("arg_type");
            }

            mUrlToLoad= getIntent().getExtras().getString("arg_url");
            mDisplayName = getIntent().getExtras().getString("arg_display_name");
            if (getIntent().hasExtra("arg_sport")) {
                mSelectedSport = getIntent().getExtras().getString("arg_sport");
            }
        }
    }

    private String buildFinalUrlWithData() {
        // Used on the non-deeplink path; passes this context and a false flag to
        // PlayerlineApiUrl.buildUrlWithParams.
        String finalGetUrl = PlayerlineApiUrl.buildUrlWithParams(this, mUrlToLoad, getParamsList(), false);
        Log.d(TAG, "url to load built");

        return finalGetUrl;
    }

    private String addParamsToUrlWithParams() {
        // Used once the user is logged in; appends the same parameter list to mUrlToLoad.
        String finalUrl = PlayerlineApiUrl.appendParamsToUrl(mUrlToLoad, getParamsList());
        Log.d(TAG, "url to load built");

        return finalUrl;
    }

    private List<Pair<String, String>> getParamsList() {
        List<Pair<String, String>> params = new ArrayList<>();
        // Email and token are read from SharedPreference on each call, so a load after login picks
        // up the newly stored values.
        params.add(new Pair(RequestParams.EMAIL, SharedPreference.getData(this, SharedPreference.EMAIL)));
        params.add(new Pair(RequestParams.TOKEN, SharedPreference.getData(this, SharedPreference.APPTOKEN)));
        // Short standard-time name of the device zone, e.g. PST for America/Los_Angeles even
        // during daylight saving time.
        params.add(new Pair(RequestParams.TIMEZONE, TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT)));
        // Null when no arg_sport extra was given.
        params.add(new Pair(RequestParams.SPORT, mSelectedSport));
        return params;
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        // Exposes onPickContactsBtnClick to page script as window.pickContacts; only methods
        // marked @JavascriptInterface can be called from the page.
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onPickContactsBtnClick() {
                // ask permission for reading contacts if we don't have it
                if(ContextCompat.checkSelfPermission(DraftToolWebViewActivity.this, Manifest.permission.READ_CONTACTS) !=
                        PackageManager.PERMISSION_GRANTED) {
                    // Request code 4 routes the answer to onRequestPermissionsResult, which opens
                    // the picker once permission is granted.
                    ActivityCompat.requestPermissions(DraftToolWebViewActivity.this,
                            new String[] {Manifest.permission.READ_CONTACTS}, 4);
                } else {
                    // we do have the permission, so go ahead and call the contacts list activity
                    selectContact();
                }
            }
        }, "pickContacts");

        // For deeplink or notification launches with no logged-in user, nothing is loaded here;
        // onUserLoggedIn or a 302 result loads the page afterwards.
        if (mIsBranchDeeplink || mOpenedFromNotification) {
            Log.d(TAG, "deeplink");
            if (isLoggedIn()) {
                Log.d(TAG, "user logged in");
                // Setup url to load
                initLoadingUrl(addParamsToUrlWithParams());
            } else {
                Log.d(TAG, "user not logged in");
                // User is not logged in
                showLoginOptions();
            }
        } else {
            // Setup url to load
            Log.d(TAG, "not test and not a branch");
            initLoadingUrl(buildFinalUrlWithData());
        }
    }

    private void selectContact() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Picking with Contacts.CONTENT_TYPE returns a contact URI in the result data, which the
        // retrieve methods then query.
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        startActivityForResult(intent, PICK_CONTACT_REQUEST);
    }

    private String getContactId(Uri uri) {
        Cursor cursorId = getContentResolver().query(uri, new String[]{ContactsContract.Contacts._ID}, null, null, null);
        String id = null;

        // Returns null when the URI matches no row.
        if(cursorId.moveToFirst()) {
            int columnIndex = cursorId.getColumnIndex(ContactsContract.Contacts._ID);
            id = cursorId.getString(columnIndex);
        }

        cursorId.close();

        return id;
    }

    private String retrieveContactName(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        String name = null;

        // Queries every column of the picked contact and reads DISPLAY_NAME; the result is null
        // when there is no row.
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
            name = cursor.getString(columnIndex);
        }

        cursor.close();

        return name;
    }

    private ArrayList<String> retrieveContactNumbers(Uri uri) {
        ArrayList<String> listOfNumbers = new ArrayList<>();
        // The id binds to the ? placeholder, and only rows of TYPE_MOBILE are selected, so home or
        // work numbers are left out.
        String id = getContactId(uri);

        // Using the contact id, query for the mobile phone numbers...
        Cursor cursorPhone = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},

                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " +
                        ContactsContract.CommonDataKinds.Phone.TYPE + " = " +
                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE,

                new String[]{id}, null);

        if (cursorPhone.getCount() > 0) {
            // The cursor starts before the first row, so moveToNext visits every row.
            while (cursorPhone.moveToNext()) {
                int columnIndex = cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                String phoneNumber = cursorPhone.getString(columnIndex);
                Log.d(TAG, "got phone number: " + phoneNumber);
                listOfNumbers.add(phoneNumber);
            }
        }

        cursorPhone.close();

        return listOfNumbers;
    }

    private ArrayList<String> retrieveContactEmail(Uri uri) {
        ArrayList<String> listOfEmails = new ArrayList<>();
        String id = getContactId(uri);
        String email = null;

        // Email.DATA holds the address; each email row of the contact adds one entry.
        Cursor curs = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + id, null, null);

        Log.d(TAG, "cursor emails: " + DatabaseUtils.dumpCursorToString(curs));
        if (curs.getCount() > 0) {
            while (curs.moveToNext()) {
                int nameFieldColumnIndex = curs.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                email = curs.getString(nameFieldColumnIndex);
                Log.d(TAG, "got email: " + email);
                listOfEmails.add(email);
            }
        }

        curs.close();
        return listOfEmails;
    }

    private void initLoadingUrl(String url) {
        Log.d(TAG, "initLoadingUrl called");
        // Each call installs new clients, so the progress and title handlers apply to the load
        // started here.
        mWebView.setVisibility(View.VISIBLE);
        mWebView.setWebViewClient(new CustomWebClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                mProgressBarHorizontal.setProgress(progress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The page title replaces the display name set in initActionBar.
                getSupportActionBar().setTitle(title);
            }
        });
        Log.d(TAG, "loading url");
        // Set before loadUrl so that an onUserLoggedIn event arriving during the load does not
        // start a second one.
        mUrlLoading = true;
        PLTrackingHelper plTrackingHelper = new PLTrackingHelper(this);
        Map<String, String> trackingParams = new HashMap<>();
        // Tracking records the base mUrlToLoad, not the URL with parameters appended.
        trackingParams.put("url", mUrlToLoad);
        plTrackingHelper.trackContentView("InternalBrowser->" + mUrlToLoad, trackingParams);
        mWebView.loadUrl(url);

        mProgressBarHorizontal.setVisibility(View.VISIBLE);
        // Reset to 0 after the load starts; onProgressChanged then advances it and onPageFinished
        // hides it.
        mProgressBarHorizontal.setProgress(0);
    }

    @Subscribe
    public void onUserLoggedIn(UserLoggedInEvent event) {
        // user logged in - load the url with params unless a load is in progress
        Log.d(TAG, "onUserLoggedIn");
        // The flag is cleared only in onPageFinished, so login events during a load are dropped,
        // not queued.
        if (!mUrlLoading) {
            initLoadingUrl(addParamsToUrlWithParams());
        }
    }

    /**
     * Only page completion is handled, ending the loading state that initLoadingUrl began.
     */
    private class CustomWebClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            mProgressBarHorizontal.setVisibility(View.GONE);
            mUrlLoading = false;
        }

    }

    private void setUserAgentWithVersion(){
        // Appends " (<app name> <version>)" to the WebView's default user agent, the same format
        // BrowserActivity uses.
        mWebView.getSettings().setUserAgentString(mWebView.getSettings()
                .getUserAgentString() + " (" + getString(R.string.app_name) + " " + Utils.getAppVersion(this) + ")");
    }
}
