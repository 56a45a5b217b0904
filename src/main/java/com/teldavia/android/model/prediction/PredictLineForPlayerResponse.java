package com.teldavia.android.model.prediction;

import com.google.gson.annotations.SerializedName;
import com.teldavia.android.model.BaseResponseItem;
import com.teldavia.android.model.comments.CommentItem;

/**
 * Response of vote: {"success":true,"data":{"comment":{CommentItem}}}. The prediction type and the
 * row position in the news list are not in the JSON; the request sets them.
 */
public class PredictLineForPlayerResponse extends BaseResponseItem {
    @SerializedName("data")
    public Data data;

    private String predictionType;

    private int positionInNewsList;

    public String getPredictionType() {
        return predictionType;
    }

    public void setPredictionType(String predictionType) {
        this.predictionType = predictionType;
    }

    public int getPositionInNewsList() {
        return positionInNewsList;
    }

    public void setPositionInNewsList(int positionInNewsList) {
        this.positionInNewsList = positionInNewsList;
    }

    public static class Data {
        @SerializedName("comment")
        private CommentItem commentItem;

        public CommentItem getCommentItem() {
            return commentItem;
        }
    }
}
