/*
 * Turns the JSON text of a news-item response into a NewsItem model. parseNewsItem reads the
 * top-level "data" object and fills the plain fields. It then hands the comments to
 * parseNewsItemComments, which calls parseCommentPrediction for each comment, and collects the
 * distinct commenters with getCommentUsers. Pagination, ad placements and statistics are read
 * next; statistics go through parseStatistics and parseLastMemberPrediction. Ad objects are mapped
 * onto PLAdsItem with Gson. Keys read with get* are required and throw JSONException to the
 * caller, while opt* keys fall back to "", 0 or false.
 */
package com.teldavia.android.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.teldavia.android.model.CommentsPagination;
import com.teldavia.android.model.NewsItem;
import com.teldavia.android.model.NewsItemStatistics;
import com.teldavia.android.model.comments.CommentItem;
import com.teldavia.android.model.comments.CommentPrediction;
import com.teldavia.android.model.comments.CommentUser;
import com.teldavia.android.model.prediction.LastMemberPrediction;
import com.teldavia.android.model.prediction.Lines;
import com.teldavia.android.model.prediction.Predictions;
import com.teldavia.android.utils.ads.PLAdsItem;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    private static final String TAG = JsonUtil.class.getSimpleName();

    /**
     * Returns null when data is null or has no "data" object. It throws JSONException on malformed
     * text or when a required key is missing: image_url, comments_pagination or comments.
     */
    public static NewsItem parseNewsItem(String data) throws JSONException {
        NewsItem item = null;
        if (data != null) {
            JSONObject jsonObject = new JSONObject(data);
            JSONObject newsObj = jsonObject.optJSONObject("data");

            if (newsObj != null && newsObj != JSONObject.NULL) {
                item = new NewsItem();
                item.Id = newsObj.optLong("newsitem_id");
                item.ID = newsObj.optString("newsitem_id");
                item.ItemID = newsObj.optString("pid");
                item.Name = newsObj.optString("pname");
                item.title = newsObj.optString("title");
                item.time = newsObj.optString("time");
                item.timePst = newsObj.optString("time_pst");
                item.setFavorite(newsObj.optString("is_favorite"));
                item.Position = newsObj.optString("position");
                item.details = newsObj.optString("details");
                item.source = newsObj.optString("source");
                item.hashUrl = newsObj.optString("hash_url");
                item.smsText = newsObj.optString("sms_text");
                // getString makes image_url required, unlike the opt* fields above, which become
                // "" when absent.
                item.imageUrl = newsObj.getString("image_url");

                // isNull is true for both a missing key and a JSON null, so these optional fields
                // keep the defaults that NewsItem gives them.
                if (!newsObj.isNull("notifications")) {
                    item.setNotifications(newsObj.getBoolean("notifications"));
                    Log.d(TAG, "notifications received. value is " + item.isNotifications());
                }

                if (!newsObj.isNull("source_url")) {
                    item.sourceUrl = newsObj.getString("source_url");
                }

                if (!newsObj.isNull("web_email_text")) {
                    item.webEmailText = newsObj.getString("web_email_text");
                }

                item.commentsPagination = getCommentsPagination(newsObj
                        .getJSONObject("comments_pagination"));

                // Comments must be parsed before getCommentUsers, because the user list is built
                // from item.comments.
                item.comments = parseNewsItemComments(newsObj);
                item.setCommentUsers(getCommentUsers(item.comments));


                //start flurry ads processing
                if (!newsObj.isNull("comments_ads")){
                    try {
                        JSONObject newslistAdsObj = newsObj.getJSONObject("comments_ads");
                        if (newslistAdsObj.has("insert_after")){
                            JSONObject insertAfterObj = newslistAdsObj.getJSONObject("insert_after");
                            if(insertAfterObj != null) {
                                Iterator<String> keys= insertAfterObj.keys();
                                while( keys.hasNext() ) {
                                    String currentKey= keys.next();
                                    Object object = insertAfterObj.get(currentKey);

                                    if (object instanceof String) {
                                        item.flurryAdsIndex.add(currentKey);
                                    } else {
                                        GsonBuilder gsonBuilder = new GsonBuilder();
                                        Gson gson = gsonBuilder.create();
                                        PLAdsItem plAdsItem = gson.fromJson(object.toString(), PLAdsItem.class);
                                        item.internalAdItems.put(Integer.parseInt(currentKey), plAdsItem);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed comments_ads block is swallowed here, so the item is still
                        // returned with whatever ad entries were collected before the error.
                        e.printStackTrace();
                    }
                }

                // Statistics are read only for a positive pid. A missing or non-numeric pid makes
                // parseLong throw NumberFormatException out of this method, and a positive pid
                // requires a "statistics" object.
                if (Long.parseLong(item.ItemID) > 0) {
                    item.statistics = parseStatistics(newsObj.getJSONObject("statistics"));
                }

                // Any non-null ads.item_bottom turns on the ad above the comment field. A string
                // value means the ad must be loaded separately, while an object is decoded right
                // away by parsePlAdsItem.
                if (!newsObj.isNull("ads")) {
                    JSONObject adsJsonObj = newsObj.getJSONObject("ads");
                    if (!adsJsonObj.isNull("item_bottom")) {
                        Object itemBottomObj = adsJsonObj.get("item_bottom");
                        if (itemBottomObj != null) {
                            item.setShowAdAboveCommentField(true);
                            if (itemBottomObj instanceof String) {
                                item.setNeedLoadAds(true);
                                Log.d(TAG, "ads_need_load");
                            } else {
                                item.setNeedLoadAds(false);
                                Log.d(TAG, "ads_from_api");
                                item.setPlAdsItem(parsePlAdsItem(adsJsonObj));
                            }
                        }

                    }
                }
            }
        }
        return item;
    }

    /**
     * Returns null when adsJsonObj is null, when item_bottom is missing or null, or when
     * item_bottom is not an object; the JSONException is caught and logged. Otherwise Gson maps
     * the item_bottom JSON onto PLAdsItem's fields.
     */
    public static PLAdsItem parsePlAdsItem(JSONObject adsJsonObj) {
        PLAdsItem plAdsItem = null;
        try {
            if (adsJsonObj != null) {
                if (!adsJsonObj.isNull("item_bottom")) {
                    JSONObject itemBotom = adsJsonObj.getJSONObject("item_bottom");
                    String itemBottomAsString = itemBotom.toString();
                    Log.d(TAG, "itemBottom: " + itemBottomAsString);
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Gson gson = gsonBuilder.create();
                    plAdsItem = gson.fromJson(itemBottomAsString, PLAdsItem.class);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, "Unnable to parse JSON");
        }
        return plAdsItem;
    }

    /**
     * Requires a "comments" array on the given object, and getJSONArray throws when it is absent.
     * Comments are returned in array order, and an empty array yields an empty list. Missing
     * string fields become "" and a missing is_pro becomes false.
     */
    public static ArrayList<CommentItem> parseNewsItemComments(JSONObject jsonObject)
            throws JSONException {
        CommentItem commentItem;
        ArrayList<CommentItem> comments = new ArrayList<CommentItem>();
        JSONArray commentsArr = jsonObject.getJSONArray("comments");
        Log.d("TEST", "commentsArr_size: " + commentsArr.length());
        if (commentsArr != null && commentsArr != JSONObject.NULL) {
            for (int i = 0; i < commentsArr.length(); i++) {
                JSONObject commentObj = commentsArr.optJSONObject(i);
                commentItem = new CommentItem();
                commentItem.id = commentObj.optString("cid");
                commentItem.imgTag = commentObj.optString("imgtag");
                commentItem.comment = commentObj.optString("comment");
                commentItem.username = commentObj.optString("user_name");
                commentItem.newsItemId = commentObj.optString("newsitem_id");
                commentItem.nameSource = commentObj.optString("namesource");
                commentItem.memberId = commentObj.optString("member_id");
                commentItem.userAvatar = commentObj.optString("user_avatar");
                commentItem.postDate = commentObj.optString("post_dt");
                commentItem.newsItemTitle = commentObj.optString("newsitem_title");
                commentItem.newsItemCreated = commentObj.optString("newsitem_created");
                commentItem.isPro = commentObj.optBoolean("is_pro");
                // The prediction is optional for each comment. When it is absent or not an object,
                // the exception is caught and commentPrediction keeps its CommentItem default
                // while the comment is still added.
                try {
                    commentItem.commentPrediction = parseCommentPrediction(commentObj.getJSONObject("prediction"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                commentItem.newsItemCreatedDate = commentObj.optString("newsitem_created_dt");
                comments.add(commentItem);
            }
        }
        return comments;
    }

    /**
     * Every field is read with optString, so a missing key yields "" rather than null. The
     * argument itself must be non-null.
     */
    public static CommentPrediction parseCommentPrediction(JSONObject jsonObject) {
        CommentPrediction commentPrediction = new CommentPrediction();
        commentPrediction.id = jsonObject.optString("id");
        commentPrediction.typeId = jsonObject.optString("type_id");
        commentPrediction.week = jsonObject.optString("week");
        commentPrediction.year = jsonObject.optString("year");
        commentPrediction.playerId = jsonObject.optString("player_id");
        commentPrediction.direction = jsonObject.optString("direction");
        commentPrediction.value = jsonObject.optString("value");
        commentPrediction.gameTime = jsonObject.optString("game_time");
        commentPrediction.vs = jsonObject.optString("vs");
        return commentPrediction;
    }

    /**
     * Always returns a statistics object, except when "predictions" exists but is not an object:
     * that getJSONObject failure reaches the outer catch and null is returned. When "predictions"
     * is missing or null, predictions stays unset.
     */
    private static NewsItemStatistics parseStatistics(JSONObject statisticsJsonObj) {
        NewsItemStatistics newsItemStatistics = new NewsItemStatistics();
        try {
            JSONObject predictionsJsonObj = null;
            if (!statisticsJsonObj.isNull("predictions")) {
                predictionsJsonObj = statisticsJsonObj.getJSONObject("predictions");
            }

            if (predictionsJsonObj != null) {
                Predictions prediction = new Predictions();
                prediction.predictionTitle = predictionsJsonObj.optString("title");
                prediction.predictionStatus = predictionsJsonObj.optString("status");

                // The flag is kept as a string and defaults to "false" when the key is missing or
                // null.
                if(!predictionsJsonObj.isNull("require_prediction_comment")) {
                    prediction.requirePredictionComment = predictionsJsonObj.optString("require_prediction_comment");
                } else{
                    prediction.requirePredictionComment = "false";
                }
                // A missing or non-object "lines" is caught here, so the predictions object is
                // still attached, just without predictionLines.
                try {
                    JSONObject predictionLinesJsonObj = predictionsJsonObj.getJSONObject("lines");

                    if (predictionLinesJsonObj != null) {
                        Lines predictionLines = new Lines();
                        predictionLines.typeId = predictionLinesJsonObj.optString("type_id");
                        predictionLines.name = predictionLinesJsonObj.optString("name");
                        predictionLines.predicted = predictionLinesJsonObj.optString("predicted");
                        predictionLines.actual = predictionLinesJsonObj.optString("actual");
                        // last_member_prediction is optional; a non-object value is caught and
                        // leaves lastMemberPrediction unset while the lines keep their other
                        // fields.
                        try {
                            if (!predictionLinesJsonObj.isNull("last_member_prediction")) {
                                predictionLines.lastMemberPrediction = parseLastMemberPrediction(predictionLinesJsonObj.getJSONObject("last_member_prediction"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        prediction.predictionLines = predictionLines;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                newsItemStatistics.predictions = prediction;
            }
            return newsItemStatistics;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }



    /**
     * All three values are read with optString, so a missing key gives "".
     */
    private static LastMemberPrediction parseLastMemberPrediction(JSONObject lastMemberPredictionObj) {
        LastMemberPrediction lastMemberPrediction = new LastMemberPrediction();
        lastMemberPrediction.id = lastMemberPredictionObj.optString("id");
        lastMemberPrediction.direction = lastMemberPredictionObj.optString("direction");
        lastMemberPrediction.value = lastMemberPredictionObj.optString("value");
        return lastMemberPrediction;
    }

    /**
     * The counts stay as strings, and a missing key gives "". The caller's getJSONObject has
     * already required comments_pagination to be present.
     */
    private static CommentsPagination getCommentsPagination(JSONObject jsonObject) {
        CommentsPagination commentsPagination = new CommentsPagination();
        commentsPagination.nextItems = jsonObject.optString("next_items");
        commentsPagination.totalItems = jsonObject.optString("total_items");
        return commentsPagination;
    }

    /**
     * Builds the distinct commenters in order of first appearance. contains compares entries
     * through CommentUser.equals, so duplicates are decided by that method, and each lookup scans
     * the whole list.
     */
    public static ArrayList<CommentUser> getCommentUsers(ArrayList<CommentItem> comments) {
        ArrayList<CommentUser> users = new ArrayList<CommentUser>();
        for(CommentItem item: comments) {
            CommentUser userToAdd = new CommentUser(item.username, item.memberId, item.userAvatar);
            if(!users.contains(userToAdd)) {
                users.add(userToAdd);
            }
        }
        return users;
    }
}
