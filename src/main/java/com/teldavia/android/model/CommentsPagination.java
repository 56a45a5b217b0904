/*
 * Gson-mapped pagination info for comments; both counts arrive as strings.
 */
package com.teldavia.android.model;

import com.google.gson.annotations.SerializedName;

public class CommentsPagination {

    @SerializedName("next_items")
    public String nextItems;

    @SerializedName("total_items")
    public String totalItems;
}
