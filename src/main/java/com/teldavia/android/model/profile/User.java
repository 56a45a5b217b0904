/*
 * Holds a user's public profile and parses it from JSON. fromJson fills each field other than
 * userId only when its key is present and not JSON null, so absent values leave strings null and
 * flags false rather than throwing.
 */
package com.teldavia.android.model.profile;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable {
    private static final String TAG = User.class.getSimpleName();
    public String userId;
    public String name;
    public String firstName;
    public String lastName;
    public String city;
    public String state;
    public String country;
    public String location;
    public String imageUrl;
    public boolean isPro;
    public boolean isOwner;

    /**
     * Sets every field except userId, which stays null for users built this way.
     */
    public User(String name, String firstName, String lastName, String city, String state, String country, String location, String imageUrl,
            boolean isPro, boolean isOwner) {
        this.name = name;
        this.firstName = firstName;
        this.lastName = lastName;
        this.city = city;
        this.state = state;
        this.country = country;
        this.location = location;
        this.imageUrl = imageUrl;
        this.isPro = isPro;
        this.isOwner = isOwner;
    }

    /**
     * Used by fromJson, which then assigns the fields one by one.
     */
    public User() {}

    public static User fromJson(JSONObject obj) throws JSONException {
        User user = new User();
        // Unlike the other fields, user_id uses optString, so a missing id gives optString's
        // default rather than null.
        user.userId = obj.optString("user_id");

        if (!obj.isNull("username")) {
            user.name = obj.getString("username");
        }

        if (!obj.isNull("first_name")) {
            user.firstName = obj.getString("first_name");
        }

        if (!obj.isNull("last_name")) {
            user.lastName = obj.getString("last_name");
        }

        if (!obj.isNull("city")) {
            user.city = obj.getString("city");
        }

        if (!obj.isNull("state")) {
            user.state = obj.getString("state");
        }

        if (!obj.isNull("country")) {
            user.country = obj.getString("country");
        }

        if (!obj.isNull("location")) {
            user.location = obj.getString("location");
        }

        if (!obj.isNull("image_url")) {
            user.imageUrl = obj.getString("image_url");
        }

        if (!obj.isNull("is_pro")) {
            // The isNull guard only covers a missing key or a JSON null; a value that is present
            // but not a boolean still makes getBoolean throw.
            user.isPro = obj.getBoolean("is_pro");
        }

        if (!obj.isNull("is_owner")) {
            user.isOwner = obj.getBoolean("is_owner");
        }

        return user;
    }
}
