/*
 * Describes a player the user follows, filled by Gson from JSON keys such as pid and pname; with
 * no constructor, every field stays null or false until Gson sets it.
 */
package com.teldavia.android.model.followed;

import com.google.gson.annotations.SerializedName;

public class FollowedPlayer {
    @SerializedName("pid")
    private String id;
    @SerializedName("pname")
    private String name;
    @SerializedName("notifications")
    private boolean notifications;
    @SerializedName("position")
    private String position;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    /**
     * Kept as the string received from JSON; nothing in this class parses or compares it.
     */
    @SerializedName("sort_id")
    private String sortId;
    @SerializedName("image_url")
    private String imageUrl;


    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isNotifications() {
        return notifications;
    }

    /**
     * This is the only setter in the class, so every other field keeps its parsed value.
     */
    public void setNotifications(boolean notifications) {
        this.notifications = notifications;
    }

    public String getPosition() {
        return position;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getSortId() {
        return sortId;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
