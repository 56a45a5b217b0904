/*
 * Opens HttpURLConnections for POST and GET calls and returns them unread, so the callers read the
 * responses; it also uploads a file as a multipart form and returns that response body. Timeouts
 * come from ConfigManager's networking config in seconds. Every request carries the user agent and
 * the cookie string from HttpHelper.getCookiesStr, built with the session id stored in
 * SharedPreference. Connectivity is checked before a request and again after an IOException: a
 * lost network throws NoInternetConnectionException through HttpHelper, while other I/O failures
 * go to Crashlytics and produce null. getPostParamsAsString builds the URL-encoded body for
 * executePostRequest.
 */
package com.teldavia.android.api.rest;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.crashlytics.android.Crashlytics;
import com.teldavia.android.R;
import com.teldavia.android.api.rest.exception.BaseRequestException;
import com.teldavia.android.api.rest.exception.GeneralErrorException;
import com.teldavia.android.api.rest.exception.ServerErrorException;
import com.teldavia.android.api.utils.MultipartUtility;
import com.teldavia.android.api.utils.NetworkStateChecker;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;
import com.teldavia.android.utils.managers.ConfigManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class PlayerlineRestClient {

    public static final int CONNECTION_TIMEOUT = 30000;
    public static final int READ_TIMEOUT = 30000;

    private static final String UTF_8 = "UTF-8";
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String POST = "POST";
    private static final String GET = "GET";
    private static final String TYPE_APPLICATION_JSON = "application/json";

    private final static String LOG_TAG = PlayerlineRestClient.class.getSimpleName();

    /**
     * Writes params as a URL-encoded body and returns the connected connection for the caller to
     * read, or null after a non-network IOException; a null params list sends an empty body.
     */
    public static HttpURLConnection executePostRequest(final Context context, final String urlStr,
                                                    final List<Pair<String, String>> params)
            throws BaseRequestException {

        HttpURLConnection httpURLConnection = null;
        String paramsAsString = "";
        // Read once before the request; if it comes back null, the cookie holds only device_id.
        final String sessionId = SharedPreference.getData(context, SharedPreference.SESSION_ID);

        if (!NetworkStateChecker.isNetworkAvailable(context)) {
            Log.i(LOG_TAG, context.getString(R.string.no_internet_connection_message));
            throw HttpHelper.buildNoInternetException(urlStr, null, Utils.getConvertedParams(params));
        }

        try {
            if (params != null) {

                // adds a test case param to the request (for testing purposes)
                boolean testCasesEnabled = SharedPreference.getBooleanData(context,
                        SharedPreference.IS_TEST_CASES_ENABLED);
                if (testCasesEnabled) {
                    // Appends to the caller's list, so the list must be mutable, and a list reused
                    // across calls gains one more test_cases pair each time. The pair is added
                    // before encoding, which is what puts it in the body.
                    params.add(new Pair<String, String>("test_cases", "1"));
                }

                paramsAsString = getPostParamsAsString(params);
            }

            Crashlytics.log(Log.DEBUG, LOG_TAG, "Posting: " + urlStr + " with " + paramsAsString);

            httpURLConnection = (HttpURLConnection)new URL(urlStr).openConnection();
            httpURLConnection.setRequestMethod(POST);

            Log.d(LOG_TAG, "Timeout from config: "
                    + ConfigManager.getInstance().getNetworkingConfig().getTimeoutAfterSeconds());
            // The config value is in seconds and is scaled to milliseconds, so 20 gives 20000 ms
            // for both connect and read.
            httpURLConnection
                    .setConnectTimeout(ConfigManager.getInstance().getNetworkingConfig()
                            .getTimeoutAfterSeconds() * 1000);
            httpURLConnection.setReadTimeout(ConfigManager.getInstance().getNetworkingConfig()
                    .getTimeoutAfterSeconds() * 1000);

            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setRequestProperty("Cookie", HttpHelper.getCookiesStr(context, sessionId));
            httpURLConnection.setRequestProperty("User-Agent", Utils.getUserAgent(context));

            OutputStream os = httpURLConnection.getOutputStream();
            // The body is written as UTF-8 text; closing the writer before connect() pushes all of
            // it into the request.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(paramsAsString);

            writer.flush();
            writer.close();
            os.close();

            httpURLConnection.connect();

        } catch (IOException e) {
            e.printStackTrace();

            // Rechecking connectivity separates a dropped network from server or socket errors.
            // Only the latter are sent to Crashlytics, and unlike HttpHelper this includes
            // timeouts.
            if (!NetworkStateChecker.isNetworkAvailable(context)) {
                Log.i(LOG_TAG, context.getString(R.string.no_internet_connection_message));
                throw HttpHelper.buildNoInternetException(urlStr,
                        HttpHelper.getResponseMessage(httpURLConnection),
                        Utils.getConvertedParams(params));
            }
            Crashlytics.logException(e);
            Log.i(LOG_TAG, e.getMessage() == null ? "Unknown connection error occurred." : e.getMessage());
            // Disconnecting and nulling makes the method return null, which is how callers learn
            // of a non-network failure.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
                httpURLConnection = null;
            }
        }

        return httpURLConnection;
    }

    /**
     * GET counterpart of executePostRequest, with a JSON Content-Type header and no body; it
     * returns the connection once the status code has been read, or null after a non-network
     * IOException.
     */
    public static HttpURLConnection executeGetRequest(final Context context, final String urlStr)
            throws BaseRequestException {

        HttpURLConnection httpURLConnection = null;
        String sessionId = SharedPreference.getData(context, SharedPreference.SESSION_ID);

        if (!NetworkStateChecker.isNetworkAvailable(context)) {
            Log.i(LOG_TAG, context.getString(R.string.no_internet_connection_message));
            throw HttpHelper.buildNoInternetException(urlStr, null, null);
        }

        try {

            Crashlytics.log(Log.DEBUG, LOG_TAG, "Getting: " + urlStr);

            httpURLConnection = (HttpURLConnection)new URL(urlStr).openConnection();
            httpURLConnection.setRequestMethod(GET);
            httpURLConnection.setRequestProperty(CONTENT_TYPE, TYPE_APPLICATION_JSON);
            httpURLConnection.setConnectTimeout(ConfigManager.getInstance().getNetworkingConfig()
                    .getTimeoutAfterSeconds() * 1000);
            httpURLConnection.setReadTimeout(ConfigManager.getInstance().getNetworkingConfig()
                    .getTimeoutAfterSeconds() * 1000);
            httpURLConnection.setRequestProperty("Cookie", HttpHelper.getCookiesStr(context,
                    sessionId));
            httpURLConnection.setRequestProperty("User-Agent", Utils.getUserAgent(context));

            httpURLConnection.connect();
            // getResponseCode forces the request and waits for the status, so connect and read
            // timeouts raise here inside the try instead of in the caller.
            Log.i(LOG_TAG, String.valueOf(httpURLConnection.getResponseCode()));

        } catch (IOException e) {
            e.printStackTrace();

            if (!NetworkStateChecker.isNetworkAvailable(context)) {

                Log.i(LOG_TAG, context.getString(R.string.no_internet_connection_message));
                throw HttpHelper.buildNoInternetException(urlStr,
                        HttpHelper.getResponseMessage(httpURLConnection),
                        null);
            }
            Crashlytics.logException(e);
            final String errorMessage = e.getMessage() == null ?
                    "Unknown connection error occurred." : e.getMessage();
            Log.i(LOG_TAG, errorMessage);
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
                httpURLConnection = null;
            }
        }

        return httpURLConnection;
    }

    /**
     * Sends params as form fields and the file as the "avatar" part through MultipartUtility, then
     * returns the response text. Unlike the other requests it does no connectivity check. A
     * missing file, a null response or a NullPointerException each becomes an exception, while an
     * IOException is logged and null is returned.
     */
    public static StringBuilder executePostWithAttachedFile(final Context context, final String urlStr,
                                                            final List<Pair<String, String>> params,
                                                            final String filePath)
            throws BaseRequestException {

        final String sessionId = SharedPreference.getData(context, SharedPreference.SESSION_ID);

        StringBuilder responseStringBuilder = null;

        try {
            final MultipartUtility multipart = new MultipartUtility(urlStr, UTF_8);
            multipart.addHeaderField("Cookie", HttpHelper.getCookiesStr(context, sessionId));
            multipart.addHeaderField("User-Agent", Utils.getUserAgent(context));

            // params must be non-null; a null list throws NullPointerException in this loop, and
            // the catch below turns it into ServerErrorException.
            for (Pair<String, String> param : params) {
                multipart.addFormField(param.first, param.second);
            }

            Crashlytics.log("Upload user avatar: filepath: " + filePath);

            final File fileToUpload = new File(filePath);

            // finish() sends the request only when the file exists; otherwise the builder stays
            // null and the branch below reports it.
            if (null != fileToUpload && fileToUpload.exists()) {
                Crashlytics.log("Upload user avatar: file created successfully");

                multipart.addFilePart("avatar", fileToUpload);

                Crashlytics.log("Upload user avatar: added file to request");

                responseStringBuilder = multipart.finish();
            }

            if (responseStringBuilder == null) {
                Crashlytics.log("Upload user avatar: response is null");
                Crashlytics.log("Upload user avatar: throwing custom exception");

                String errorMessage;

                // Chooses the message by cause: a missing file asks for another image source, and
                // anything else (finish returned null) gets a generic retry message.
                if (null != fileToUpload && !fileToUpload.exists()) {
                    errorMessage = "Unable to use the selected image - please try a different image source.";
                } else {
                    errorMessage = "Something went wrong. Please, try again later.";
                }

                throw new GeneralErrorException(urlStr,
                        context.getString(R.string.oops_text), errorMessage);
            }

            final String multipartResponse = responseStringBuilder.toString();

            Crashlytics.log("executePostWithAttachedFile: Multipart response: " + multipartResponse);

            Log.d(LOG_TAG, "Multipart response: " + multipartResponse);

        } catch (NullPointerException ex) {
            // Any NullPointerException in the try block, such as one from a null filePath passed
            // to new File, is reported as a ServerErrorException whose NetworkErrorEvent carries
            // the server error string.
            Crashlytics.log("Upload user avatar: null pointer handled");
            ServerErrorException serverErrorException = new ServerErrorException(urlStr);
            NetworkErrorEvent response = new NetworkErrorEvent("",
                    context.getString(R.string.server_error_message), null, null);
            serverErrorException.setServerResponse(response);
            throw serverErrorException;
        } catch (IOException e) {
            // An IOException thrown before finish returns leaves the builder null, so null is
            // returned without any exception.
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return responseStringBuilder;
    }

    /**
     * Joins pairs as key=value with "&" between them, each URL-encoded (UTF-8), so [(a,1),(b,2)]
     * gives "a=1&b=2". An empty list gives "".
     */
    public static String getPostParamsAsString(List<Pair<String, String>> params)
            throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        // The flag suppresses the "&" only before the first pair.
        for (Pair<String, String> pair : params) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }

            result.append(URLEncoder.encode(pair.first, UTF_8));
            result.append("=");
            // String.valueOf turns a null value into the text "null", so a pair (k, null) is sent
            // as k=null rather than failing.
            result.append(URLEncoder.encode(String.valueOf(pair.second), UTF_8));
        }

        return result.toString();
    }
}
