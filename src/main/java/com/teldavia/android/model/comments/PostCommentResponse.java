/*
 * Gson reads the posted comment two levels down: success comes from BaseResponseItem, then data,
 * then the comment inside it.
 */
package com.teldavia.android.model.comments;

import com.google.gson.annotations.SerializedName;
import com.teldavia.android.model.BaseResponseItem;

/**
 * Response of postcomment: {"success":true,"data":{"comment":{CommentItem}}}.
 */
public class PostCommentResponse extends BaseResponseItem {
    @SerializedName("data")
    public Data data;

    public static class Data {
        @SerializedName("comment")
        private CommentItem commentItem;

        /**
         * Null when data had no comment key.
         */
        public CommentItem getCommentItem() {
            return commentItem;
        }
    }
}
