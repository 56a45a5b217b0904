/*
 * Turns one player entry of a profile response into a Player, along with the nested prediction the
 * user last made about that player. Player.fromJson reads five required strings and then hands
 * last_member_prediction to LastMemberPrediction.fromJson. Each parser catches its own
 * JSONException and returns null rather than throwing, so callers such as WeekPrediction.fromJson
 * must null-check the result.
 */
package com.teldavia.android.model.profile;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.teldavia.android.model.comments.CommentItem;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Player implements Serializable {
    private static final String TAG = Player.class.getSimpleName();
    public String playerId;
    public String firstName;
    public String lastName;
    public String teamName;
    public String imageUrl;
    public LastMemberPrediction lastMemberPrediction;

    /**
     * Returns null if any of the five string keys or the last_member_prediction object is missing.
     * A failure inside the nested parse does not null the player; it only leaves
     * lastMemberPrediction null.
     */
    public static Player fromJson(JSONObject object) {
        Player player = new Player();

        try {
            player.playerId = object.getString("player_id");
            player.firstName = object.getString("first_name");
            player.lastName = object.getString("last_name");
            player.teamName = object.getString("team_name");
            player.imageUrl = object.getString("image_url");

            player.lastMemberPrediction = LastMemberPrediction.fromJson(object.getJSONObject("last_member_prediction"));

        } catch (JSONException e) {
            Log.e(TAG, "Error while converting to json object", e);
            player = null;
        }

        return player;
    }

    public static enum Direction {
        /**
         * These strings are the values the server sends in the direction field, and
         * LastMemberPrediction.fromJson compares against them.
         */
        LOWER("less"), HIGHER("more");

        private String direction;

        Direction(String direction) {
            this.direction = direction;
        }

        public String getDirection() {
            return direction;
        }
    }

    public static class LastMemberPrediction implements Serializable {
        /**
         * Starts as LOWER and stays so when the direction string is empty.
         */
        public Direction direction = Direction.LOWER;
        private static final String TAG = LastMemberPrediction.class.getSimpleName();
        public String value;
        public String actual;
        public String statName;
        public CommentItem comment;
        public String status;

        public static LastMemberPrediction fromJson(JSONObject obj) {
            LastMemberPrediction lastMemberPrediction = new LastMemberPrediction();

            try {
                lastMemberPrediction.actual = obj.getString("actual");
                lastMemberPrediction.value = obj.getString("value");
                String directionStr = obj.getString("direction");
                Log.d(TAG, "directionStr: " + directionStr);

                if (!TextUtils.isEmpty(directionStr)) {
                    // Only an exact match of "less" gives LOWER; any other non-empty value, such
                    // as "more", "More" or "less ", gives HIGHER.
                    lastMemberPrediction.direction = (directionStr.equals(Direction.LOWER.getDirection())) ?
                            Direction.LOWER : Direction.HIGHER;
                }

                lastMemberPrediction.statName = obj.getString("stat_name");

                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();
                try {
                    // If comment is absent or not a JSON object, getJSONObject throws and is
                    // caught here, which leaves comment null for the fallback below.
                    lastMemberPrediction.comment = gson.fromJson(obj.getJSONObject("comment").toString(), CommentItem.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // "comment" may be a plain string instead of an object
                if (lastMemberPrediction.comment == null) {
                    CommentItem comment = new CommentItem();
                    // If the comment key is missing altogether, this getString throws to the outer
                    // catch and the whole prediction becomes null.
                    comment.comment = obj.getString("comment");

                    lastMemberPrediction.comment = comment;
                }

                // isNull is true for both a missing key and an explicit JSON null, so status stays
                // null in either case.
                if (!obj.isNull("status")) {
                    lastMemberPrediction.status = obj.getString("status");
                }

            } catch (JSONException e) {
                Log.e(TAG, "Error while converting to json object", e);
                lastMemberPrediction = null;
            }

            return lastMemberPrediction;
        }
    }
}
