/*
 * A news entry that can be filled in three ways: by Gson through the @SerializedName fields, by
 * getNewsItemFromJson from an org.json feed object, or from a Parcel. Its read state is stored in
 * the read_news_items table through PlayerLineDatabaseAdapter; isNewsItemRead and save each open
 * and close the adapter on every call. ID, ItemID, Name, Type and similar fields come from
 * FeedItem and are used by both the parcel methods and the database lookup. Ad, comment and
 * notification fields are plain holders with getters and setters.
 */
package com.teldavia.android.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.teldavia.android.db.PlayerLineDatabaseAdapter;
import com.teldavia.android.model.comments.CommentItem;
import com.teldavia.android.model.comments.CommentUser;
import com.teldavia.android.utils.ads.PLAdsItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsItem extends FeedItem implements Parcelable {
    private static final String TAG = NewsItem.class.getSimpleName();

    // Database
    public static final String SQL_TABLE_NAME = "read_news_items";
    public static final String KEY_ROWID = "_id";
    public static final String KEY_NEWS_ITEM_ID = "itemid";
    /**
     * Builds "CREATE TABLE read_news_items (_id INTEGER PRIMARY KEY,itemid TEXT );", so each row
     * holds only the item id besides the row id.
     */
    public static final String SQL_CREATE_TABLE =
            "CREATE TABLE " + SQL_TABLE_NAME + " (" + KEY_ROWID + " INTEGER PRIMARY KEY," + KEY_NEWS_ITEM_ID + " TEXT " + ");";

    /**
     * Required by Android's Parcelable contract; createFromParcel delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<NewsItem> CREATOR = new Parcelable.Creator<NewsItem>() {
        @Override
        public NewsItem createFromParcel(Parcel in) {
            return new NewsItem(in);
        }

        @Override
        public NewsItem[] newArray(int size) {
            return new NewsItem[size];
        }
    };
    public boolean isRead;
    public ArrayList<String> flurryAdsIndex;
    /**
     * Numeric id, separate from the inherited string ID; NewsListItem.equals compares only this
     * value.
     */
    public long Id;
    // Internal ads by index
    public HashMap<Integer, PLAdsItem> internalAdItems;
    @SerializedName("time")
    public String time;
    @SerializedName("time_pst")
    public String timePst;
    @SerializedName("title")
    public String title;
    /**
     * Stored as text and converted only in isFavorite(), so any value other than "true" in some
     * casing reads as false.
     */
    @SerializedName("is_favorite")
    private String isFavorite;
    @SerializedName("source")
    public String source;
    @SerializedName("details")
    public String details;
    @SerializedName("image_url")
    public String imageUrl;
    @SerializedName("sms_text")
    public String smsText;
    @SerializedName("source_url")
    public String sourceUrl;
    @SerializedName("web_email_text")
    public String webEmailText;
    /**
     * Gson fills this from the JSON "id" key, while getNewsItemFromJson puts "id" into ID and Id
     * instead.
     */
    @SerializedName("id")
    private String jumbotronId;
    @SerializedName("hash_url")
    public String hashUrl;
    @SerializedName("comments")
    public ArrayList<CommentItem> comments;
    @SerializedName("statistics")
    public NewsItemStatistics statistics;
    private ArrayList<CommentUser> mCommentUsers;
    @SerializedName("comments_pagination")
    public CommentsPagination commentsPagination;
    private boolean isNeedLoadAds;

    @SerializedName("notifications")
    private boolean notifications;

    private PLAdsItem mPlAdsItem;
    private boolean showAdAboveCommentField = false;

    public NewsItem() {
        isRead = false;
        flurryAdsIndex = new ArrayList<String>();
        internalAdItems = new HashMap<Integer, PLAdsItem>();
        showAdAboveCommentField = false;
        comments = new ArrayList<CommentItem>();
    }

    /**
     * Must read values in exactly the order writeToParcel writes them, so any reordering or new
     * field has to change both methods together. Fields that are not written, such as comments,
     * smsText, hashUrl and the ad state, come back at their defaults, and comments is left null.
     */
    public NewsItem(Parcel sourceParcel) {
        isRead = false;
        flurryAdsIndex = new ArrayList<String>();
        internalAdItems = new HashMap<Integer, PLAdsItem>();
        showAdAboveCommentField = false;

        Type = sourceParcel.readInt();
        ID = sourceParcel.readString();
        ItemID = sourceParcel.readString();
        Name = sourceParcel.readString();
        DetailsUrl = sourceParcel.readString();
        Position = sourceParcel.readString();
        isMoreItem = sourceParcel.readInt() == 1 ? true : false;
        Id = sourceParcel.readLong();
        time = sourceParcel.readString();
        timePst = sourceParcel.readString();
        // The favorite flag travels as 1 or 0 and is turned back into "true" or "false" text for
        // setFavorite.
        setFavorite(String.valueOf(sourceParcel.readInt() == 1 ? true : false));
        title = sourceParcel.readString();
        details = sourceParcel.readString();
        imageUrl = sourceParcel.readString();
        source = sourceParcel.readString();
        isRead = sourceParcel.readInt() == 1 ? true : false;
    }

    /**
     * Opens a fresh adapter for each call and closes it in finally. Any exception, including a
     * failed open, is reported as not read.
     */
    public boolean isNewsItemRead(Context context) {
        PlayerLineDatabaseAdapter dba = null;

        try {
            dba = new PlayerLineDatabaseAdapter(context.getApplicationContext()).open();
            return dba.isNewsItemRead(ID);
        } catch (Exception e) {
            return false;
        } finally {
            if (dba != null) {
                dba.close();
            }
        }
    }

    /**
     * Skips the write and returns false when isRead is already true; otherwise it returns the
     * result of save. isRead itself is not changed here.
     */
    public boolean updateReadStatus(Context context) {
        if (isRead) return false;
        return save(context);
    }

    /**
     * Returns true only if opening the database and saveNewsItem both finish without throwing. The
     * adapter is closed either way.
     */
    public boolean save(Context context) {
        PlayerLineDatabaseAdapter dba = null;
        try {
            dba = new PlayerLineDatabaseAdapter(context.getApplicationContext()).open();
            dba.saveNewsItem(this);
        } catch (Exception e) {
            return false;
        } finally {
            if (dba != null) {
                dba.close();
            }
        }

        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines the parcel layout that NewsItem(Parcel) reads back; booleans are
        // written as the ints 1 and 0.
        dest.writeInt(Type);
        dest.writeString(ID);
        dest.writeString(ItemID);
        dest.writeString(Name);
        dest.writeString(DetailsUrl);
        dest.writeString(Position);
        dest.writeInt(isMoreItem ? 1 : 0);

        dest.writeLong(Id);
        dest.writeString(time);
        dest.writeString(timePst);
        dest.writeInt(isFavorite() ? 1 : 0);
        dest.writeString(title);
        dest.writeString(details);
        dest.writeString(imageUrl);
        dest.writeString(source);
        dest.writeInt(isRead ? 1 : 0);
    }


    /// PARSING METHODS
    public static ArrayList<NewsListItem> getNewsListFromJson(JSONObject jsonObject) throws JSONException {
        // JSONExceptions are caught below, so the method returns whatever items were parsed before
        // the failure. For example, if the third entry is malformed, the first two come back and
        // the rest are dropped. A missing data or newslist yields an empty list.
        ArrayList<NewsListItem> newsItems = new ArrayList<NewsListItem>();

        try {
            JSONObject data = jsonObject.getJSONObject("data");
            Log.d(TAG, "NewsItem: " + data.toString());

            JSONArray newsListJsonArray = data.getJSONArray("newslist");
            for (int i = 0; i < newsListJsonArray.length(); i++) {
                NewsListItem newsItem = getNewsItemFromJson(newsListJsonArray.getJSONObject(i));
                newsItems.add(newsItem);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return newsItems;
    }

    public static NewsListItem getNewsItemFromJson(JSONObject jsonObject) throws JSONException {
        NewsListItem newsItem = new NewsListItem();
        // Long.valueOf throws NumberFormatException, not JSONException, when id is not numeric,
        // and that exception escapes the list parser's catch.
        newsItem.Id = Long.valueOf(jsonObject.getString("id"));
        Log.d(TAG, "NewsItemID: " + jsonObject.getString("id"));
        newsItem.ID = jsonObject.getString("id");
        newsItem.ItemID = jsonObject.getString("pid");
        newsItem.Name = jsonObject.getString("pname");
        // isNull is true for a missing key as well as an explicit null, so the optional fields
        // simply stay null.
        if (!jsonObject.isNull("details_url")) {
            newsItem.DetailsUrl = jsonObject.getString("details_url");
        }
        newsItem.title = jsonObject.getString("title");
        newsItem.time = jsonObject.getString("time");
        newsItem.timePst = jsonObject.getString("time_pst");
        // is_favorite is required here, unlike the optional image and url fields.
        newsItem.setFavorite(jsonObject.getString("is_favorite"));
        newsItem.Position = jsonObject.getString("position");
        newsItem.details = jsonObject.getString("details");
        newsItem.source = jsonObject.getString("source");
        if (!jsonObject.isNull("image_url")) {
            newsItem.imageUrl = jsonObject.getString("image_url");
        }
        newsItem.imageUrl = jsonObject.getString("player_image_url");
        if (!jsonObject.isNull("sms_text")) {
            newsItem.smsText = jsonObject.getString("sms_text");
        }
        if (!jsonObject.isNull("hash_url")) {
            newsItem.hashUrl = jsonObject.getString("hash_url");
        }

        return newsItem;
    }

    public void setFavorite(String isFavorite) {
        this.isFavorite = isFavorite;
    }

    public boolean isFavorite() {
        // Null reads as false. "true" in any casing reads as true, and everything else, such as
        // "1" or "yes", reads as false.
        return isFavorite == null ? false : Boolean.parseBoolean(isFavorite.toLowerCase());
    }

    /**
     * NewsListItem overrides this pair and keeps its own field, so mPlAdsItem is only used for
     * plain NewsItem instances.
     */
    public void setPlAdsItem(PLAdsItem plAdsItem){
        mPlAdsItem = plAdsItem;
    }

    public PLAdsItem getPlAdsItem(){
        return mPlAdsItem;
    }

    public boolean isNeedLoadAds() {
        return isNeedLoadAds;
    }

    public void setNeedLoadAds(boolean isNeedLoadAds) {
        this.isNeedLoadAds = isNeedLoadAds;
    }

    public boolean isShowAdAboveCommentField() {
        return showAdAboveCommentField;
    }

    public void setShowAdAboveCommentField(boolean showAdAboveCommentField) {
        this.showAdAboveCommentField = showAdAboveCommentField;
    }

    public boolean isNotifications() {
        return notifications;
    }

    public void setNotifications(boolean notifications) {
        this.notifications = notifications;
    }

    public String getJumbotronId() {
        return jumbotronId;
    }

    public void setJumbotronId(String jumbotronId) {
        this.jumbotronId = jumbotronId;
    }

    public ArrayList<CommentUser> getCommentUsers() {
        return mCommentUsers;
    }

    public void setCommentUsers(ArrayList<CommentUser> commentUsers) {
        this.mCommentUsers = commentUsers;
    }
}
