/*
 * Rate panel settings, parsed by Gson or rebuilt through the constructor, then only read through
 * getters. The five ints are limits counted in days, sessions or news items. The nine strings are
 * the question and the yes and no answers for each of the panel's intro, rate and feedback steps.
 */
package com.teldavia.android.model.config;

import com.google.gson.annotations.SerializedName;

/**
 * Thresholds and texts of the rate panel. The constructor takes the five thresholds in the order
 * DataBaseHelper stores them, then the nine texts.
 */
public class RateConfig {
    /**
     * No no-arg constructor exists, so Gson runs no constructor and a threshold missing from the
     * config reads as 0.
     */
    @SerializedName("min_days_after_new_version")
    private int minDaysAfterNewVersion;

    @SerializedName("min_sessions_after_new_version")
    private int minSessionsAfterNewVersion;

    @SerializedName("min_prev_sessions_today")
    private int minPrevSessionsToday;

    @SerializedName("min_news_items_read_this_session")
    private int minNewsItemsReadThisSession;

    @SerializedName("have_not_asked_in_x_days")
    private int haveNotAskedInXDays;

    @SerializedName("text_intro_question")
    private String textIntroQuestion;

    /**
     * The _y key holds the yes answer and _n the no answer; the rate and feedback steps repeat
     * this pattern.
     */
    @SerializedName("text_intro_answer_y")
    private String txtIntroAnswerY;

    @SerializedName("text_intro_answer_n")
    private String txtIntroAnswerN;

    @SerializedName("text_rate_question")
    private String txtRateQuestion;

    @SerializedName("text_rate_answer_y")
    private String txtRateAnswerY;

    @SerializedName("text_rate_answer_n")
    private String txtRateAnswerN;

    @SerializedName("text_feedback_question")
    private String txtFeedbackQuestion;

    @SerializedName("text_feedback_answer_y")
    private String txtFeedbackAnswerY;

    @SerializedName("text_feedback_answer_n")
    private String txtFeedbackAnswerN;

    /**
     * Stores every argument unchecked. The five ints share one type and the nine strings another,
     * so a swapped argument still compiles; keep the order aligned with DataBaseHelper's.
     */
    public RateConfig(int minDaysAfterNewVersion, int minSessionsAfterNewVersion, int minPrevSessionsToday,
                      int minNewsItemsReadThisSession, int haveNotAskedInXDays, String textIntroQuestion,
                      String txtIntroAnswerY, String txtIntroAnswerN, String txtRateQuestion,
                      String txtRateAnswerY, String txtRateAnswerN, String txtFeedbackQuestion,
                      String txtFeedbackAnswerY, String txtFeedbackAnswerN) {
        this.minDaysAfterNewVersion = minDaysAfterNewVersion;
        this.minSessionsAfterNewVersion = minSessionsAfterNewVersion;
        this.minPrevSessionsToday = minPrevSessionsToday;
        this.minNewsItemsReadThisSession = minNewsItemsReadThisSession;
        this.haveNotAskedInXDays = haveNotAskedInXDays;
        // Texts are kept as given; a text key missing from the JSON leaves null here, not an empty
        // string.
        this.textIntroQuestion = textIntroQuestion;
        this.txtIntroAnswerY = txtIntroAnswerY;
        this.txtIntroAnswerN = txtIntroAnswerN;
        this.txtRateQuestion = txtRateQuestion;
        this.txtRateAnswerY = txtRateAnswerY;
        this.txtRateAnswerN = txtRateAnswerN;
        this.txtFeedbackQuestion = txtFeedbackQuestion;
        this.txtFeedbackAnswerY = txtFeedbackAnswerY;
        this.txtFeedbackAnswerN = txtFeedbackAnswerN;
    }

    /**
     * There are no setters, so a changed config needs a new RateConfig.
     */
    public int getMinDaysAfterNewVersion() {
        return minDaysAfterNewVersion;
    }

    public int getMinSessionsAfterNewVersion() {
        return minSessionsAfterNewVersion;
    }

    public int getMinPrevSessionsToday() {
        return minPrevSessionsToday;
    }

    public int getMinNewsItemsReadThisSession() {
        return minNewsItemsReadThisSession;
    }

    public int getHaveNotAskedInXDays() {
        return haveNotAskedInXDays;
    }

    public String getTextIntroQuestion() {
        return textIntroQuestion;
    }

    public String getTxtIntroAnswerY() {
        return txtIntroAnswerY;
    }

    public String getTxtIntroAnswerN() {
        return txtIntroAnswerN;
    }

    public String getTxtRateQuestion() {
        return txtRateQuestion;
    }

    public String getTxtRateAnswerY() {
        return txtRateAnswerY;
    }

    public String getTxtRateAnswerN() {
        return txtRateAnswerN;
    }

    public String getTxtFeedbackQuestion() {
        return txtFeedbackQuestion;
    }

    public String getTxtFeedbackAnswerY() {
        return txtFeedbackAnswerY;
    }

    public String getTxtFeedbackAnswerN() {
        return txtFeedbackAnswerN;
    }
}
