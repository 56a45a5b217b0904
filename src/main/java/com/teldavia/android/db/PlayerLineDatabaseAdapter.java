/*
 * Stores two local lists in SQLite: comment ids the user flagged and news item ids marked read.
 * The writable database comes from the DataBaseHelper singleton through open, and every query
 * method needs open to have run first, because mDb starts null. The context is static and set by
 * the constructor, so getInstance works only after some instance has been constructed.
 */
package com.teldavia.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.crashlytics.android.Crashlytics;
import com.teldavia.android.model.NewsItem;

public class PlayerLineDatabaseAdapter {
    private static final String TAG = PlayerLineDatabaseAdapter.class.getSimpleName();
    private static PlayerLineDatabaseAdapter instance = null;
    private static Context mCtx;
    private SQLiteDatabase mDb;
    private DataBaseHelper mDbHelper;

    public PlayerLineDatabaseAdapter(Context ctx) {
        PlayerLineDatabaseAdapter.mCtx = ctx;
    }

    /**
     * Reuses the database while it is open. Any failure is logged and thrown as an SQLException, and
     * mDb keeps its previous value.
     */
    public PlayerLineDatabaseAdapter open() throws SQLException {

        mDbHelper = DataBaseHelper.getInstance(mCtx);
        try {
            if (mDb == null || !mDb.isOpen())
                mDb = mDbHelper.getWritableDatabase();
        } catch (Exception e) {
            Crashlytics.logException(e);

            e.printStackTrace();
            throw new SQLException("Unable to open database", e);
        }

        return this;
    }

    public void close() {
        // The reference is kept after closing; a later open sees isOpen false and fetches a new
        // database.
        if (mDb != null)
            mDb.close();
    }

    public long addFlaggedComment(String commentId) {

        ContentValues cv = new ContentValues();
        cv.put("comment_id", commentId);

        // Returns the new row id, or -1 when the insert fails.
        return mDb.insert("flagged_comments", null, cv);
    }

    public boolean removeFlaggedComment(String commentId) {
        if (commentId == null) {
            return false;
        }
        // Returns true only when at least one row matched and was deleted.
        return mDb.delete("flagged_comments", "comment_id=?", new String[]{commentId}) > 0;
    }

    public boolean isFlaggedCommentExist(String commentId) {
        boolean toReturn = false;
        if (commentId != null) {
            Cursor c = mDb.rawQuery("SELECT comment_id FROM flagged_comments WHERE comment_id= ?", new String[]{commentId});
            toReturn = c.getCount() > 0;
            c.close();
        }

        return toReturn;
    }

    /**
     * Id is the local row key, and ID is the value stored as itemid. With Id <= 0 a new row is
     * inserted and its row id is written back to the item. On failure that id is -1, so the next
     * save inserts again. Otherwise the row is replaced: Id 7 deletes row 7 and reinserts it with
     * _id 7, returning 7.
     */
    public long saveNewsItem(NewsItem item) {
        ContentValues values = new ContentValues();
        values.put("itemid", item.ID);
        long valueToReturn;
        //insert
        if (item.Id <= 0) {
            //insert new
            valueToReturn = mDb.insert("read_news_items", null, values);
            item.Id = valueToReturn;
        } else {
            //update (insert)
            values.put("_id", item.Id);
            mDb.delete("read_news_items", "_id=" + item.Id, null);
            valueToReturn = mDb.insert("read_news_items", null, values);
        }
        return valueToReturn;
    }

    public static PlayerLineDatabaseAdapter getInstance() {
        if (instance == null)
            instance = new PlayerLineDatabaseAdapter(mCtx.getApplicationContext());

        return instance;
    }

    public boolean isNewsItemRead(String newsItemId) {
        boolean isRead = false;
        if (newsItemId == null) {
            return isRead;
        }
        Cursor cursor = null;
        try {
            // COUNT always yields one row, so the result rests on RecordCount; any error is logged
            // and the method returns false.
            cursor = mDb.rawQuery("SELECT COUNT(_id) as RecordCount FROM read_news_items where itemid=?",
                    new String[]{newsItemId});
            if (cursor.getCount() > 0 && cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex("RecordCount")) > 0) {
                isRead = true;

            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return isRead;
    }
}
