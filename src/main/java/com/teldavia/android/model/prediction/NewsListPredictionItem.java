package com.teldavia.android.model.prediction;

/**
 * A prediction made from a news list row, carried to the vote request: line type id, direction
 * ("up" or "down"), sport, player id, news id ("newslist/<page>") and the predicted value.
 */
public class NewsListPredictionItem {
    private String typeId;
    private String predictionDirection;
    private String sport;
    private String playerId;
    private String newsId;
    private String predictedValue;

    public NewsListPredictionItem(String typeId, String predictionDirection, String sport, String playerId,
                                  String newsId, String predictedValue) {
        this.typeId = typeId;
        this.predictionDirection = predictionDirection;
        this.sport = sport;
        this.playerId = playerId;
        this.newsId = newsId;
        this.predictedValue = predictedValue;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getPredictionDirection() {
        return predictionDirection;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getNewsId() {
        return newsId;
    }

    public String getPredictedValue() {
        return predictedValue;
    }
}
