/*
 * Sends GET and form-encoded POST requests over HttpURLConnection with a device-id cookie, a user
 * agent and 30-second timeouts, then hands the connection to HttpResponseUtils.readResponse to get
 * the body. Each request checks connectivity before it starts and again after an IOException. A
 * lost network therefore surfaces as a NoInternetConnectionException carrying a NetworkErrorEvent,
 * while other I/O failures are logged and leave the connection null before reading.
 * PlayerlineRestClient also uses buildNoInternetException, getResponseMessage and the cookie
 * builder.
 */
package com.teldavia.android.api.rest;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.teldavia.android.api.rest.exception.BaseRequestException;
import com.teldavia.android.api.rest.exception.NoInternetConnectionException;
import com.teldavia.android.api.utils.HttpResponseUtils;
import com.teldavia.android.api.utils.NetworkStateChecker;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.utils.Utils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class HttpHelper {

    /**
     * Both timeouts are in milliseconds, so 30000 gives the connect phase and the read phase 30
     * seconds each.
     */
    public static final int CONNECTION_TIMEOUT = 30000;
    public static final int WAIT_RESPONSE_TIMEOUT = 30000;

    private static final String TAG = HttpHelper.class.getSimpleName();


    /**
     * Form field names used in the social-login POST body.
     */
    public static interface Params {
        public static final String SERVICE = "service";
        public static final String AUTHORIZATION = "authorization";
        public static final String USER = "user";
        public static final String EMAIL = "email";
    }


    /**
     * Posts the service, the authorization token and the user data as a form-encoded body and
     * returns the response text read by HttpResponseUtils; the session id only feeds the Cookie
     * header.
     */
    public static String postSocialLoginData(final String urlStr, final String accessTokenIn,
            final String userData, final String serviceSync, final String sessionId,
            final Context context) throws BaseRequestException {

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(1);
        params.add(new BasicNameValuePair(Params.SERVICE, serviceSync));
        params.add(new BasicNameValuePair(Params.AUTHORIZATION, accessTokenIn));
        params.add(new BasicNameValuePair(Params.USER, userData));
        HttpURLConnection httpURLConnection = null;

        // Checked before any connection is opened, so an offline device fails at once with the
        // params attached to the error event; no response exists yet, hence the null reason.
        if (!NetworkStateChecker.isNetworkAvailable(context)) {
            throw buildNoInternetException(urlStr, null, params);
        }

        try {
            httpURLConnection = (HttpURLConnection)new URL(urlStr).openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Cookie", getCookiesStr(context, sessionId));
            httpURLConnection.setRequestProperty("User-Agent", Utils.getUserAgent(context));
            httpURLConnection.setConnectTimeout(CONNECTION_TIMEOUT);
            httpURLConnection.setReadTimeout(WAIT_RESPONSE_TIMEOUT);
            httpURLConnection.setDoOutput(true);

            OutputStream os = httpURLConnection.getOutputStream();
            Log.d(TAG, "Posting " + urlStr);

            // Encodes the three pairs as key=value joined by "&", giving
            // service=x&authorization=y&user=z.
            final HttpEntity entity = new UrlEncodedFormEntity(params);

            entity.writeTo(os);
            os.flush();
            os.close();
            httpURLConnection.connect();

        } catch (IOException e) {
            // InterruptedIOException, which includes socket timeouts, is kept out of crash
            // reporting; every other I/O error is recorded.
            if (!(e instanceof InterruptedIOException)) {
                Crashlytics.logException(e);
            }
            e.printStackTrace();
            // A second connectivity check tells a network lost mid-request apart from other I/O
            // errors; only a lost network becomes NoInternetConnectionException, with the server's
            // response message as the reason.
            if (!NetworkStateChecker.isNetworkAvailable(context)) {
                throw buildNoInternetException(urlStr, getResponseMessage(httpURLConnection), params);
            }
            Log.i(TAG, e.getMessage() != null ? e.getMessage() : "IOException message not available");
            // After a non-network failure the connection is released and nulled, so readResponse
            // below receives null rather than a half-used connection.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
                httpURLConnection = null;
            }
        }

        return HttpResponseUtils.readResponse(httpURLConnection, context, params).toString();
    }

    /**
     * Builds the Cookie header value: always "device_id=<id>", plus "; " and the session id
     * exactly as given unless it is null or the literal "nothing". For sessionId "sess=abc" and
     * device id "d1" the result is "device_id=d1; sess=abc".
     */
    public static String getCookiesStr(final Context context, final String sessionId) {
        final StringBuilder cookiesStrBuilder = new StringBuilder();
        cookiesStrBuilder.append("device_id").append("=").append(Utils.getDeviceId(context));
        if (sessionId != null && !sessionId.equals("nothing")) {
            cookiesStrBuilder.append(";").append(" ").append(sessionId);
        }
        return cookiesStrBuilder.toString();
    }

    /**
     * Follows the same flow as postSocialLoginData but sends no body; it returns null when
     * readResponse yields null.
     */
    public static String doGet(final String urlStr, final String sessionId, final Context context) throws BaseRequestException {
        HttpURLConnection httpURLConnection = null;

        if (!NetworkStateChecker.isNetworkAvailable(context)) {
            throw buildNoInternetException(urlStr, null, null);
        }

        try {
            httpURLConnection = (HttpURLConnection)new URL(urlStr).openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            httpURLConnection.setRequestProperty("Cookie", getCookiesStr(context, sessionId));
            httpURLConnection.setRequestProperty("User-Agent", Utils.getUserAgent(context));
            httpURLConnection.setConnectTimeout(CONNECTION_TIMEOUT);
            httpURLConnection.setReadTimeout(WAIT_RESPONSE_TIMEOUT);
            httpURLConnection.connect();
            // getResponseCode sends the request and waits for the status line, so a timeout or a
            // refused connection raises here inside the try.
            Log.i(TAG, String.valueOf(httpURLConnection.getResponseCode()));

        } catch (IOException e) {
            if (!(e instanceof InterruptedIOException)) {
                Crashlytics.logException(e);
            }
            e.printStackTrace();
            if (!NetworkStateChecker.isNetworkAvailable(context)) {
                throw buildNoInternetException(urlStr, getResponseMessage(httpURLConnection), null);
            }
            Log.i(TAG, e.getMessage() != null ? e.getMessage() : "IOException message not available");
            if (httpURLConnection != null) {
                Log.d(TAG, "httpURLConnection.disconnect()");
                httpURLConnection.disconnect();
                httpURLConnection = null;
            }
        }

        final StringBuilder resBuilder = HttpResponseUtils.readResponse(httpURLConnection, context, null);
        return null != resBuilder ? resBuilder.toString() : null;
    }

    /**
     * Returns the exception instead of throwing it, so callers write "throw
     * buildNoInternetException(...)"; a null reason becomes "Response unavailable" in the attached
     * event.
     */
    public static NoInternetConnectionException buildNoInternetException(String urlStr,
            String dueTo, List<BasicNameValuePair> params) {
        NoInternetConnectionException noInternetConnectionException = new NoInternetConnectionException();
        NetworkErrorEvent networkErrorEvent = new NetworkErrorEvent(null == dueTo ? "Response unavailable" : dueTo,
                "No internet connection", urlStr, params);
        noInternetConnectionException.setNetworkErrorEvent(networkErrorEvent);
        return noInternetConnectionException;
    }

    /**
     * Returns the HTTP reason phrase, or "Response unavailable" if reading it fails.
     * HttpURLConnection itself may return null when no phrase was received, and
     * buildNoInternetException maps that null to the same text.
     */
    public static String getResponseMessage(HttpURLConnection httpURLConnection) {
        String responseMessage;
        try {
            responseMessage = httpURLConnection.getResponseMessage();
        } catch (IOException e) {
            e.printStackTrace();
            responseMessage = "Response unavailable";
        }
        return responseMessage;
    }
}
