/*
 * Turns a finished HttpURLConnection into either the response body or a typed
 * BaseRequestException. readResponse reads the status, the body and the Set-Cookie headers, saving
 * the cookie as the session id in SharedPreference, and then classifies failures. parseErrorResult
 * and getErrorResponse supply the parsed error JSON and the error-stream body, while
 * buildRequestTimeoutException and getUrl fill in exception details. The connection is
 * disconnected in a finally block, so the caller cannot reuse it after readResponse.
 */
package com.teldavia.android.api.utils;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.teldavia.android.R;
import com.teldavia.android.api.rest.exception.BaseRequestException;
import com.teldavia.android.api.rest.exception.GeneralErrorException;
import com.teldavia.android.api.rest.exception.RequestTimedOutException;
import com.teldavia.android.api.rest.exception.ServerErrorException;
import com.teldavia.android.api.rest.exception.UnprocessableEntityException;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.model.error.ResultError;
import com.teldavia.android.utils.SharedPreference;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class HttpResponseUtils {

    private static final String TAG = HttpResponseUtils.class.getSimpleName();

    /**
     * Status codes compared against getResponseCode(); NETWORK_ERROR and TIMEOUT_ERROR are not
     * HTTP status values, and CONNECTION_ERROR equals status 500.
     */
    public class HttpErrors {
        public static final int BAD_REQUEST = 400;
        public static final int AUTHORIZATION_ERROR = 401;
        public static final int SERVER_UNAVAILABLE = 503;
        public static final int UNPROCESSABLE_ENTITY = 422;

        public static final int NETWORK_ERROR = 0;
        public static final int TIMEOUT_ERROR = 1;

        public static final int CONNECTION_ERROR = 500;
    }

    /**
     * Returns the body lines joined without separators, because readLine strips line breaks: a
     * two-line body "A" then "B" comes back as "AB". Error statuses, failure results, timeouts and
     * other IO errors throw a BaseRequestException subtype. The method returns null only for an
     * InterruptedIOException that is not a timeout.
     */
    public static StringBuilder readResponse(HttpURLConnection httpURLConnection, Context context, List<BasicNameValuePair> requestParams) throws BaseRequestException {

        // Any path that reaches the end with this still null started with a null connection; the
        // other paths either fill it, throw, or return early.
        StringBuilder string = null;

        if (httpURLConnection != null) {
            //Read the response
            int responseCode = 0;
            // Declared outside the try so that the finally block can close it.
            InputStreamReader inputStreamReader = null;

            try {
                // getResponseCode sends the request if needed and can itself throw IOException;
                // responseCode then stays 0, and the IOException handler skips its error-stream
                // branch.
                responseCode = httpURLConnection.getResponseCode();

                String responseMessage = httpURLConnection.getResponseMessage();

                Crashlytics.log(Log.DEBUG, TAG, "response_message: " + responseMessage);

                Crashlytics.log(Log.DEBUG, TAG, "Response code: " + responseCode);

                try {
                    // HttpURLConnection throws from getInputStream for statuses of 400 and above,
                    // so those responses leave this block and are handled by the IOException catch
                    // through the error stream.
                    InputStream inputStream = httpURLConnection.getInputStream();
                    inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String temp;
                    temp = bufferedReader.readLine();
                    string = new StringBuilder();
                    while (temp != null) {
                        string.append(temp);
                        temp = bufferedReader.readLine();
                    }
                    // Header indexes start at 1 because index 0 is the status line, whose key is
                    // null; the loop stops at the first null key. Each Set-Cookie header
                    // overwrites SESSION_ID, so when there are several cookies only the last one
                    // is kept.
                    for (int i = 1; ; i++) {
                        String key = httpURLConnection.getHeaderFieldKey(i);

                        if (key == null) break;

                        if (key.equalsIgnoreCase("Set-Cookie")) {
                            Crashlytics.log(Log.DEBUG, TAG, "Cookie retrived");
                            // Stores the whole header value, attributes included, not just the
                            // name=value pair.
                            SharedPreference.putData(context, SharedPreference.SESSION_ID, httpURLConnection.getHeaderField(i));
                        }
                    }

                    Log.i(TAG, "Response: " + string.toString());
                    bufferedReader.close();
                } catch (NullPointerException exception) {
                    exception.printStackTrace();
                    Crashlytics.log(Log.DEBUG, TAG, "Can't retrieve server response");
                }

                String responseStr = "";
                // Successful bodies are parsed too, because a 200 response can still report
                // failure in its result field. An empty or non-JSON body gives a null ResultError
                // and leaves responseStr empty.
                ResultError resultError = parseErrorResult(string.toString());
                if (resultError != null && resultError.result != null) {
                    responseStr = resultError.result;
                }

                // Example: status 200 with a parsed result of "failure" enters this branch. If
                // errorMessage is also set, a GeneralErrorException carrying the URL, the oops
                // title and that message takes precedence over every status-specific exception
                // below.
                if (responseCode > HttpErrors.BAD_REQUEST || "failure".equals(responseStr)) {
                    ServerErrorException serverErrorException = new ServerErrorException(httpURLConnection.getURL().toString());
                    if (string != null) {
                        if (resultError != null && resultError.errorMessage != null) {
                            throw new GeneralErrorException(getUrl(httpURLConnection), context.getString(R.string.oops_text), resultError.errorMessage);
                        }
                        // Uses the localized server_error_message when the connection has no
                        // status text.
                        String errorMessage = httpURLConnection.getResponseMessage() != null ? httpURLConnection.getResponseMessage() : context.getString(R.string.server_error_message);
                        NetworkErrorEvent networkErrorEvent = new NetworkErrorEvent(string.toString(), errorMessage, httpURLConnection.getURL().toString(), requestParams);
                        serverErrorException.setServerResponse(networkErrorEvent);
                    }
                    if (responseCode == HttpErrors.BAD_REQUEST) {//400
                        Crashlytics.log(Log.DEBUG, TAG, "Http Bad Request error");
                        throw serverErrorException;
                    } else if (responseCode == HttpErrors.AUTHORIZATION_ERROR) {//401
                        Crashlytics.log(Log.DEBUG, TAG, "Authorization error");
                        throw serverErrorException;
                    } else if (responseCode == HttpErrors.UNPROCESSABLE_ENTITY) {//422
                        Crashlytics.log(Log.DEBUG, TAG, "Unprocessable entity error");
                        // For 422, the raw body is thrown as an UnprocessableEntityException
                        // instead of the prepared serverErrorException.
                        throw new UnprocessableEntityException(string.toString());
                    } else if (responseCode == HttpErrors.SERVER_UNAVAILABLE) {//503
                        Crashlytics.log(Log.DEBUG, TAG, "Server unavailable error");
                        throw serverErrorException;
                    } else {
                        // Every other status that reaches this branch, such as 500 or 200 with a
                        // failure result, throws the same ServerErrorException.
                        Crashlytics.log(Log.DEBUG, TAG, "Unknown network error");
                        throw serverErrorException;
                    }
                }
            } catch (SocketTimeoutException se) {
                // SocketTimeoutException is a subclass of InterruptedIOException, so it has to be
                // caught before the generic IOException handler in order to become a
                // RequestTimedOutException.
                Log.d(TAG, "timeout msg: " + se.getLocalizedMessage());
                throw buildRequestTimeoutException(httpURLConnection, requestParams);
            } catch (IOException e) {
                e.printStackTrace();

                // Only non-timeout interruptions get here, because timeouts were caught above. The
                // method then returns null instead of throwing, after the finally block
                // disconnects.
                if (e instanceof InterruptedIOException) {
                    Log.d(TAG, "InterruptedIOException!!!");
                    return null;
                } else {
                    Crashlytics.logException(e);

                    ServerErrorException serverErrorException = new ServerErrorException(httpURLConnection.getURL().toString());
                    String responseMessage = context.getString(R.string.server_error_message);

                    // falls back to whatever was read from the regular input stream
                    StringBuilder errorResponseBuilder = string;

                    // Error statuses read the error stream. Without a status, whatever the normal
                    // stream produced is kept, which may be null.
                    if (responseCode >= HttpErrors.BAD_REQUEST) {
                        Crashlytics.log(Log.DEBUG, TAG, "IO Exception server unavailable");
                        try {
                            // When there is no error stream, getErrorResponse throws and the
                            // exception is swallowed, so errorResponseBuilder keeps the text from
                            // the normal stream.
                            String errorResponse = getErrorResponse(httpURLConnection);
                            errorResponseBuilder = new StringBuilder(errorResponse);
                        } catch (IOException exceptionIO) {
                            exceptionIO.printStackTrace();
                        }
                        String response = "";
                        if (errorResponseBuilder != null) {
                            response = errorResponseBuilder.toString();
                        }
                        // Same order as the normal path: a parsed errorMessage gives a
                        // GeneralErrorException, then 422 gives an UnprocessableEntityException
                        // with the raw error body, and anything else falls through to the generic
                        // ServerErrorException below.
                        ResultError resultError = parseErrorResult(response);
                        if (resultError != null && resultError.errorMessage != null) {
                            throw new GeneralErrorException(getUrl(httpURLConnection), context.getString(R.string.oops_text), resultError.errorMessage);
                        }
                        if (responseCode == HttpErrors.UNPROCESSABLE_ENTITY) {//422
                            throw new UnprocessableEntityException(response);
                        }
                    }

                    // With no body at all, the localized response_unavailable text is used as the
                    // event's response.
                    NetworkErrorEvent networkErrorEvent = new NetworkErrorEvent(errorResponseBuilder == null ? context.getString(R.string.response_unavailable) : errorResponseBuilder.toString(), responseMessage, httpURLConnection.getURL().toString(), requestParams);
                    serverErrorException.setServerResponse(networkErrorEvent);
                    throw serverErrorException;
                }
            } finally {
                // Runs on every exit, thrown exceptions and the null return included; the reader
                // is non-null only once the input stream has opened.
                try {
                    httpURLConnection.disconnect();
                    if (inputStreamReader != null) {
                        inputStreamReader.close();
                    }
                } catch (IOException e) {
                    Crashlytics.log(Log.DEBUG, TAG, "IO Exception raised while trying to close inputStreamReader");
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
            }
        }
        // The event carries an empty body and no URL or parameters, because no connection was
        // available to supply them.
        if (string == null) {
            ServerErrorException serverErrorException = new ServerErrorException("Request URL not available");

            String responseMessage = context.getString(R.string.server_error_message);
            NetworkErrorEvent networkErrorEvent = new NetworkErrorEvent("", responseMessage, null, null);

            serverErrorException.setServerResponse(networkErrorEvent);
            throw serverErrorException;
        }
        return string;
    }

    /**
     * Returns null instead of throwing when the text is not valid JSON. Gson also yields null for
     * an empty string, so callers check the result before reading its fields.
     */
    private static ResultError parseErrorResult(String response) {
        ResultError resultError = null;
        try {
            Gson gson = new Gson();
            resultError = gson.fromJson(response, ResultError.class);
        } catch (JsonSyntaxException exception) {//cannot parse result error JSON
            exception.printStackTrace();
            Crashlytics.log(Log.DEBUG, TAG, "Can't parse result error JSON");
            Log.d(TAG, "Cannot parse JSON.");
        }
        return resultError;
    }

    /**
     * Reads the error body the same way as the normal body, joining lines without separators. It
     * throws IOException when the connection has no error stream, which readResponse treats as
     * having no error body.
     */
    private static String getErrorResponse(HttpURLConnection httpURLConnection) throws IOException {
        InputStream inputStream = httpURLConnection.getErrorStream();
        if (inputStream == null) {
            throw new IOException("No error body");
        }
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        String temp;
        temp = bufferedReader.readLine();
        StringBuilder responseStrBuilder = new StringBuilder();
        while (temp != null) {
            responseStrBuilder.append(temp);
            temp = bufferedReader.readLine();
        }
        Log.i(TAG, responseStrBuilder.toString());
        bufferedReader.close();
        return responseStrBuilder.toString();
    }

    /**
     * Creates new RequestTimedOutException instance and initialize it fields with necessary data
     * @param urlConnection - source connection which outputs timeout exception
     * @return new instance of RequestTimedOutException
     */
    private static RequestTimedOutException buildRequestTimeoutException(HttpURLConnection urlConnection, List<BasicNameValuePair> requestParams) {
        // The URL becomes the exception message, so the failed request can be identified from it.
        String url = urlConnection.getURL().toString();
        RequestTimedOutException timedOutException = new RequestTimedOutException(url);
        String responseMessage;
        try {
            // The response text in the event is the connection's status message, or "Response
            // unavailable" if reading it fails.
            responseMessage = urlConnection.getResponseMessage();
        } catch (IOException ex) {
            ex.printStackTrace();
            responseMessage = "Response unavailable";
        }
        // Arguments keep the same positions as in readResponse: response text, message, URL,
        // request parameters.
        NetworkErrorEvent networkErrorEvent = new NetworkErrorEvent(responseMessage, "Request timed out", url, requestParams);
        timedOutException.setNetworkErrorEvent(networkErrorEvent);
        return timedOutException;
    }

    private static String getUrl(HttpURLConnection httpURLConnection) {
        // Returns an empty string instead of failing when the connection or its URL is null, so
        // GeneralErrorException always receives a non-null URL.
        return httpURLConnection != null && httpURLConnection.getURL() != null ? httpURLConnection.getURL().toString() : "";
    }
}
