/*
 * Reads responses shaped as a top-level object with a data member. parseNewsList turns a response
 * into NewsListItem entries, raising an alert as a GeneralErrorException and appending a
 * prediction entry, and getNewsListNextItems reads data.next_items. getAdIndexes and
 * getInternalAdsItems split data.newslist_ads.insert_after into string-valued and object-valued
 * positions, and parseAds reads data.ads.item_bottom. Every method except parseNewsList swallows
 * JSONException and returns a default or partial result.
 */
package com.teldavia.android.api.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.teldavia.android.api.rest.exception.BaseRequestException;
import com.teldavia.android.api.rest.exception.GeneralErrorException;
import com.teldavia.android.model.NewsItem;
import com.teldavia.android.model.NewsListItem;
import com.teldavia.android.model.prediction.NewsItemPrediction;
import com.teldavia.android.utils.ads.PLAdsItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParseUtils {

    private static final String TAG = JsonParseUtils.class.getSimpleName();

    /**
     * Returns -1 when the text is not JSON, when data or next_items is missing, or when next_items
     * cannot be read as an int; for example {"data":{"next_items":20}} gives 20.
     */
    public static int getNewsListNextItems(String str) {
        int nextItems = -1;
        try {
            JSONObject jsonObj = new JSONObject(str);
            JSONObject dataJsonObject = jsonObj.getJSONObject("data");
            nextItems = dataJsonObject.getInt("next_items");
        } catch (JSONException e) {
        }
        return nextItems;
    }

    /**
     * Throws JSONException when the response or its data member is missing or malformed, so,
     * unlike the other helpers, it does not hide a bad response.
     */
    public static ArrayList<NewsListItem> parseNewsList(String jsonResponse, int selectedApiOperation) throws JSONException, BaseRequestException {
        JSONObject jsonObj = new JSONObject(jsonResponse);
        JSONObject dataJsonObject = jsonObj.getJSONObject("data");

        // isNull is true both for an absent key and for a JSON null, so only a real alert object
        // aborts the list. The GeneralErrorException then has an empty URL, and a missing title or
        // message becomes an empty string through optString.
        if (!dataJsonObject.isNull("alert")) {
            JSONObject alertJsonObj = dataJsonObject.getJSONObject("alert");
            if (alertJsonObj != null) {
                String message = alertJsonObj.optString("message");
                String title = alertJsonObj.optString("title");
                GeneralErrorException generalErrorException = new GeneralErrorException("", title, message);
                throw generalErrorException;
            }
        }

        // The list is built from a fresh parse of the whole response, not from dataJsonObject.
        ArrayList<NewsListItem> newsItems = NewsItem.getNewsListFromJson(new JSONObject(jsonResponse));
        GsonBuilder gsonBuilder1 = new GsonBuilder();
        Gson gson = gsonBuilder1.create();

        // A predictions object becomes one extra NewsListItem appended after the news items,
        // unless selectedApiOperation is 6.
        if (!dataJsonObject.isNull("predictions") && selectedApiOperation != 6) {
            JSONObject predictions = dataJsonObject.getJSONObject("predictions");

            NewsItemPrediction newsItemPrediction = gson.fromJson(predictions.toString(), NewsItemPrediction.class);
            if (newsItemPrediction != null) {
                NewsListItem newsListItem = new NewsListItem();
                newsListItem.setPrediction(newsItemPrediction);

                // For operation 7 the prediction is kept only when isFavorite reads "true"
                // ignoring case: "TRUE" is kept and "false" is dropped.
                if (selectedApiOperation == 7) {
                    if("true".equals(newsListItem.getNewsItemPrediction().isFavorite.toLowerCase())) {
                        newsItems.add(newsListItem);
                    }
                } else {
                    newsItems.add(newsListItem);
                }
            }
        }
        return newsItems;
    }

    /**
     * Collects the numeric keys of data.newslist_ads.insert_after whose values are strings. For
     * insert_after {"3":"x","7":{...}} the result is [3], and the object-valued 7 is left to
     * getInternalAdsItems.
     */
    public static ArrayList<Integer> getAdIndexes(String responseInJson) {
        ArrayList<Integer> adIndexesList = new ArrayList<Integer>();

        try {
            JSONObject mainObj = new JSONObject(responseInJson);
            // A missing data, newslist_ads or insert_after member makes getJSONObject throw, which
            // ends the scan in the catch block and returns the indexes gathered so far.
            JSONObject dataObject = mainObj.getJSONObject("data");
            if   (dataObject != null) {
                JSONObject newsListAdsObj = dataObject.getJSONObject("newslist_ads");
                if (newsListAdsObj != null) {
                    Log.d(TAG, "newslist_ads_json: "+newsListAdsObj.toString());

                    JSONObject insertAfterObj = newsListAdsObj.getJSONObject("insert_after");
                    if (insertAfterObj != null) {
                        Iterator<String> keys = insertAfterObj.keys();
                        while( keys.hasNext() ){
                            String currKeyStr = keys.next();
                            // Parsed before the value check, so every key must be numeric, even
                            // for object-valued entries; a non-numeric key raises
                            // NumberFormatException, which is not caught here.
                            int currentKey = Integer.parseInt(currKeyStr);

                            Object obj = insertAfterObj.get(currKeyStr);

                            if (obj instanceof String) {
                                adIndexesList.add(Integer.valueOf(currentKey));
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return adIndexesList;
    }

    /**
     * Counterpart of getAdIndexes: each non-string value under insert_after is deserialized with
     * Gson into a PLAdsItem, keyed by its numeric position, so the example above gives {7: item}.
     * A JSON null value is JSONObject.NULL, not a String, so it is mapped too, and Gson turns its
     * text "null" into a null item.
     */
    public static HashMap<Integer, PLAdsItem> getInternalAdsItems(String responseInJson) {
        HashMap<Integer, PLAdsItem> adsItems = new HashMap<Integer, PLAdsItem>();

        try {
            JSONObject mainObj = new JSONObject(responseInJson);
            JSONObject dataObject = mainObj.getJSONObject("data");
            if   (dataObject != null) {
                JSONObject newsListAdsObj = dataObject.getJSONObject("newslist_ads");
                if (newsListAdsObj != null) {
                    Log.d(TAG, "newslist_ads_json: "+newsListAdsObj.toString());

                    JSONObject insertAfterObj = newsListAdsObj.getJSONObject("insert_after");
                    if (insertAfterObj != null) {
                        Iterator<String> keys = insertAfterObj.keys();
                        while( keys.hasNext() ){
                            String currKeyStr = keys.next();

                            Object obj = insertAfterObj.get(currKeyStr);

                            if (obj instanceof String) {
                                //do nothing
                            } else {
                                GsonBuilder gsonBuilder1 = new GsonBuilder();
                                Gson gson = gsonBuilder1.create();

                                PLAdsItem plAdsItem = gson.fromJson(obj.toString(), PLAdsItem.class);

                                adsItems.put(Integer.parseInt(currKeyStr), plAdsItem);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return adsItems;
    }

    /**
     * Returns the item_bottom value of data.ads: a String as it stands, any other value as a
     * PLAdsItem parsed by Gson, or null when the argument is null. The return type is Object, so
     * the two forms are told apart by their runtime class.
     */
    public static Object parseAds(JSONObject userProfileJsonObj) {
        Object objToReturn = null;

        if (userProfileJsonObj != null) {
            try {
                JSONObject userProfileData = userProfileJsonObj.getJSONObject("data");
                if (userProfileData != null) {
                    JSONObject adsObject = userProfileData.getJSONObject("ads");
                    if (adsObject != null) {
                        // A missing data, ads or item_bottom member makes the lookup throw,
                        // leaving the result null through the catch block. A JSON null value is
                        // JSONObject.NULL and takes the Gson branch, where it yields null.
                        Object itemBottomAdsObj = adsObject.get("item_bottom");
                        if (itemBottomAdsObj != null) {
                            if (itemBottomAdsObj instanceof String) {
                                Log.d(TAG, "itemBottomAdsObj str flurry");

                                objToReturn = itemBottomAdsObj;
                            } else {
                                Log.d(TAG, "itemBottomAdsObj is internal");

                                GsonBuilder gsonBuilder1 = new GsonBuilder();
                                Gson gson = gsonBuilder1.create();

                                PLAdsItem plAdsItem = gson.fromJson(itemBottomAdsObj.toString(), PLAdsItem.class);

                                objToReturn = plAdsItem;
                            }
                        } else {
                            Log.d(TAG, "itemBottomAdsObj is null");
                        }
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return objToReturn;
    }
}
