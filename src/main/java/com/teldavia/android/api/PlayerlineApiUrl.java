package com.teldavia.android.api;

import android.content.Context;
import android.util.Pair;

import com.teldavia.android.utils.SharedPreference;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Builds request urls. The base is the server chosen in the developer options (pref
 * PREF_APP_ENDPOINT), or the live server while none has been chosen. Paths may hold %s
 * placeholders, which callers fill with String.format after the url is built.
 */
public class PlayerlineApiUrl {

    /**
     * The live server, the one DevOptionsFragment stores for its default (index 0) choice.
     */
    private static final String DEFAULT_ENDPOINT = "http://live.example";

    private static final String PREF_APP_ENDPOINT = "PREF_APP_ENDPOINT";
    private static final String UTF_8 = "UTF-8";

    /**
     * For "/Api/v3/lines/%s.json" on the live server this gives
     * "http://live.example/Api/v3/lines/%s.json".
     */
    public static String buildApiUrl(Context context, String path) {
        String endpoint = SharedPreference.getData(context, PREF_APP_ENDPOINT);
        if (endpoint == null || SharedPreference.DEFAULT_STRING_VALUE.equals(endpoint)
                || endpoint.isEmpty()) {
            endpoint = DEFAULT_ENDPOINT;
        }
        return endpoint + path;
    }

    /**
     * With isApiPath the path is relative to the API base and the result is still a format
     * string for the caller's String.format, so any % the encoded values bring in is doubled.
     * Without it the path is already a full url and the result is final.
     */
    public static String buildUrlWithParams(Context context, String path,
                                            List<Pair<String, String>> params, boolean isApiPath) {
        if (!isApiPath) {
            return appendParamsToUrl(path, params);
        }
        String url = buildApiUrl(context, path);
        // Only the appended query is escaped; the path keeps its %s placeholders.
        return url + appendParamsToUrl(url, params).substring(url.length()).replace("%", "%%");
    }

    /**
     * Appends the params as a query: "?k=v&k2=v2", or "&k=v..." when the url already has a query.
     * Values are URL-encoded; a null value is sent as an empty one.
     */
    public static String appendParamsToUrl(String url, List<Pair<String, String>> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        boolean first = !url.contains("?");
        for (Pair<String, String> param : params) {
            builder.append(first ? "?" : "&");
            first = false;
            builder.append(param.first).append("=").append(encode(param.second));
        }
        return builder.toString();
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, UTF_8);
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
