/*
 * Drives a prediction widget whose views the caller supplies in a string-keyed map, casting each
 * entry to a concrete view type at every use. predictHigher and predictLower record the direction
 * as "up" or "down", swap which choice and cancel layouts are visible, and change the chosen
 * side's label and icon. sumbitPrediction then hides the submit and status texts and disables the
 * four choice and cancel layouts. The margin helpers turn dp into pixels with the screen density
 * and set a top margin. The static isPredictionValueAccurate compares two numeric strings, one
 * rule per direction.
 */
package com.teldavia.android.utils.managers;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldavia.android.R;

import java.util.HashMap;

public class PredictionManager {

    /**
     * Stays null until predictHigher or predictLower runs, so getPredictionDirection returns null
     * before either is called.
     */
    private String mPredictionDirection;

    ///////////////////////////////////////////////////////////////////////////
    // FIELDS
    ///////////////////////////////////////////////////////////////////////////

    private Context mContext;

    /**
     * Filled by the caller with keys from PredictionUiItemsKeys; a missing key gives null and a
     * NullPointerException on first use, and a wrong view type gives a ClassCastException.
     */
    private HashMap<String, Object> mViewsMap;

    /**
     * Set to true only by addMarginTop, for either button, and never set back to false.
     */
    private boolean isMarginForLowerHigherBtnAdded = false;


    ///////////////////////////////////////////////////////////////////////////
    // PUBLIC METHODS
    ///////////////////////////////////////////////////////////////////////////

    public PredictionManager(Context ctx, HashMap<String, Object> viewsMap) {
        mContext = ctx;
        mViewsMap = viewsMap;
    }

    /**
     * Hides the lower choice, shows the lower cancel layout, and marks the higher side as chosen
     * with its own text and icon.
     */
    public void predictHigher(){
        mPredictionDirection = "up";

        // With text in the prediction bar, the submit label becomes the "with comment" string; an
        // empty bar leaves the label as it already was rather than resetting it.
        if (!((EditText)mViewsMap.get(PredictionUiItemsKeys.ET_PREDICTION_BAR_KEY))
                .getText().toString().isEmpty()) {
            ((TextView)mViewsMap.get(PredictionUiItemsKeys.TV_SUBMIT_PREDICTION_KEY))
                    .setText(mContext.getString(R.string.submit_prediction_with_comment_tv_text));
        }


        ((TextView)mViewsMap.get(PredictionUiItemsKeys.TV_SUBMIT_COMMENT_KEY)).setVisibility(View.GONE);
        ((TextView)mViewsMap.get(PredictionUiItemsKeys.TV_SUBMIT_PREDICTION_KEY)).setVisibility(View.VISIBLE);

        ((LinearLayout)mViewsMap.get(PredictionUiItemsKeys.LL_PREDICT_LOWER_KEY)).setVisibility(View.GONE);
        ((LinearLayout)mViewsMap.get(PredictionUiItemsKeys.LL_PREDICTION_LOWER_CANCEL_KEY)).setVisibility(View.VISIBLE);

        ((TextView)mViewsMap.get(PredictionUiItemsKeys.TV_PREDICTION_HIGHER_TEXT_KEY))
                .setText(mContext.getString(R.string.predicted_higher_text));
        ((ImageView)mViewsMap.get(PredictionUiItemsKeys.IV_PREDICTION_HIGHER))
                .setImageResource(R.drawable.predicted_higher_icon);
    }

    /**
     * Mirror of predictHigher: hides the higher choice and shows the higher cancel layout. The
     * steps run in a different order, but the views end up in the same kind of state.
     */
    public void predictLower(){
        mPredictionDirection = "down";

        ((TextView)mViewsMap.get(PredictionUiItemsKeys.TV_SUBMIT_COMMENT_KEY)).setVisibility(View.GONE);

        ((LinearLayout)mViewsMap.get(PredictionUiItemsKeys.LL_PREDICT_HIGHER_KEY)).setVisibility(View.GONE);
        // Same rule as in predictHigher: only a non-empty bar changes the submit label.
        if (!((EditText)mViewsMap.get(PredictionUiItemsKeys.ET_PREDICTION_BAR_KEY)).getText().toString().isEmpty()) {
            ((TextView)mViewsMap.get(PredictionUiItemsKeys.TV_SUBMIT_PREDICTION_KEY))
                    .setText(mContext.getString(R.string.submit_prediction_with_comment_tv_text));
        }

        ((TextView)mViewsMap.get(PredictionUiItemsKeys.TV_SUBMIT_PREDICTION_KEY)).setVisibility(View.VISIBLE);
        ((LinearLayout)mViewsMap.get(PredictionUiItemsKeys.LL_PREDICTION_HIGHER_CANCEL_KEY)).setVisibility(View.VISIBLE);

        ((TextView)mViewsMap.get(PredictionUiItemsKeys.TV_PREDICTION_LOWER_TEXT_KEY))
                .setText(mContext.getString(R.string.predicted_lower_text));
        ((ImageView)mViewsMap.get(PredictionUiItemsKeys.IV_PREDICTION_LOWER))
                .setImageResource(R.drawable.predicted_lower_icon_crop);
    }

    /**
     * The choice and cancel layouts are disabled rather than hidden, so they stay in whatever
     * visibility the earlier predict call left them.
     */
    public void sumbitPrediction(){
        ((TextView)mViewsMap.get(PredictionUiItemsKeys.TV_PREDICTION_STATUS)).setVisibility(View.GONE);
        ((TextView)mViewsMap.get(PredictionUiItemsKeys.TV_SUBMIT_PREDICTION_KEY)).setVisibility(View.GONE);
        ((LinearLayout)mViewsMap.get(PredictionUiItemsKeys.LL_PREDICT_HIGHER_KEY)).setEnabled(false);
        ((LinearLayout)mViewsMap.get(PredictionUiItemsKeys.LL_PREDICT_LOWER_KEY)).setEnabled(false);
        ((LinearLayout)mViewsMap.get(PredictionUiItemsKeys.LL_PREDICTION_HIGHER_CANCEL_KEY)).setEnabled(false);
        ((LinearLayout)mViewsMap.get(PredictionUiItemsKeys.LL_PREDICTION_LOWER_CANCEL_KEY)).setEnabled(false);
    }

    public void cancelPrediction(){

    }

    /**
     * Shows the status text in orange; sumbitPrediction hides this same view again.
     */
    public void showPredictionBarWarning(String warningMessage){
        ((TextView)mViewsMap.get(PredictionUiItemsKeys.TV_PREDICTION_STATUS)).setVisibility(View.VISIBLE);
        ((TextView)mViewsMap.get(PredictionUiItemsKeys.TV_PREDICTION_STATUS))
                .setTextColor(mContext.getResources().getColor(R.color.orange));
        ((TextView)mViewsMap.get(PredictionUiItemsKeys.TV_PREDICTION_STATUS)).setText(warningMessage);
    }

    /**
     * The dp value is scaled by density and truncated by the int cast, e.g. 5 dp at density 1.5
     * gives 7.5 and then 7 px.
     */
    public void addMarginTop(boolean isLower, int numberOfDp) {
        LinearLayout.LayoutParams lParams;
        if (isLower) {
            lParams =(LinearLayout.LayoutParams) ((LinearLayout)mViewsMap.get(PredictionUiItemsKeys.LL_PREDICT_LOWER_KEY)).getLayoutParams();
        } else {
            lParams =(LinearLayout.LayoutParams) ((LinearLayout)mViewsMap.get(PredictionUiItemsKeys.LL_PREDICT_HIGHER_KEY)).getLayoutParams();
        }
        // Set before the margin is applied and whichever button was picked.
        isMarginForLowerHigherBtnAdded = true;
        float scale = mContext.getResources().getDisplayMetrics().density;
        int dpAsPixels = (int) (numberOfDp*scale);

        // Sets only the top margin and sets left, right and bottom to 0; the params object is
        // changed in place and no layout request is made here.
        lParams.setMargins(0, dpAsPixels, 0, 0);
    }

    /**
     * Same dp-to-pixel conversion as addMarginTop, applied to the predicted-value layout, e.g. 10
     * dp at density 2.0 gives 20 px.
     */
    public void addMarginForPredictedValue(int numberOfDp) {
        LinearLayout.LayoutParams lParams =
                (LinearLayout.LayoutParams) ((LinearLayout)mViewsMap.get(PredictionUiItemsKeys.LL_PREDICTED_VALUE)).getLayoutParams();
        float scale = mContext.getResources().getDisplayMetrics().density;
        int dpAsPixels = (int) (numberOfDp*scale);

        lParams.setMargins(0, dpAsPixels, 0, 0);
    }

    /**
     * isLower picks the lower cancel layout, otherwise the higher one; this does not touch the
     * margin flag.
     */
    public void addMarginToCancelBtn(boolean isLower, int numberOfDp) {
        LinearLayout.LayoutParams lParams;
        if (isLower) {
            lParams =(LinearLayout.LayoutParams) ((LinearLayout)mViewsMap.get(PredictionUiItemsKeys.LL_PREDICTION_LOWER_CANCEL_KEY)).getLayoutParams();
        } else {
            lParams =(LinearLayout.LayoutParams) ((LinearLayout)mViewsMap.get(PredictionUiItemsKeys.LL_PREDICTION_HIGHER_CANCEL_KEY)).getLayoutParams();
        }
        float scale = mContext.getResources().getDisplayMetrics().density;
        int dpAsPixels = (int) (numberOfDp*scale);

        lParams.setMargins(0, dpAsPixels, 0, 0);
    }

    public boolean isMarginForLowerHigherBtnAdded() {
        return isMarginForLowerHigherBtnAdded;
    }

    public String getPredictionDirection() {
        return mPredictionDirection;
    }

    ///////////////////////////////////////////////////////////////////////////
    // STATIC METHODS
    ///////////////////////////////////////////////////////////////////////////

    public static boolean isPredictionValueAccurate(String currentValue, String value, boolean isUpValueUsed){
        // Empty strings return false without parsing. A null argument gets past this check and
        // reaches parseDouble, which throws NullPointerException; the catch below does not cover
        // that.
        if("".equals(value) || "".equals(currentValue)) {
            return false;
        }

        // With isUpValueUsed the value must not exceed the current one, e.g. value "10.5" and
        // current "12" gives true. Otherwise it must not be below it. Equal values count as
        // accurate either way.
        if (isUpValueUsed) {
            try {
                double vDbl = Double.parseDouble(value);
                double currentVDbl = Double.parseDouble(currentValue);

                return vDbl <= currentVDbl;
            } catch (NumberFormatException e) {
                // Text that cannot be parsed, such as "abc", prints the stack trace and falls
                // through to the false at the end.
                e.printStackTrace();
            }
        } else {
            try {
                double vDbl = Double.parseDouble(value);
                double currentVDbl = Double.parseDouble(currentValue);

                return vDbl >= currentVDbl;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return false;
    }


    ///////////////////////////////////////////////////////////////////////////
    // INTERFACES
    ///////////////////////////////////////////////////////////////////////////

    public interface PredictionUiItemsKeys {
        /**
         * The map supplied to the constructor must hold these keys, each bound to the view type
         * its prefix suggests at the cast sites (LinearLayout, EditText, TextView, ImageView).
         */
        String LL_PREDICT_HIGHER_KEY = "mLlPredictHigher";
        String LL_PREDICT_LOWER_KEY = "mLlPredictLower";
        String ET_PREDICTION_BAR_KEY = "mEtPredictionBar";
        String TV_PREDICTION_STATUS = "mTvPredictionStatus";
        String TV_PREDICTION_BAR__TITLE_KEY = "mTvPredictionBarTitle";
        String TV_PREDICTION_HIGHER_TEXT_KEY = "mTvPredictionHigherText";
        String IV_PREDICTION_HIGHER = "mIvPredictionHigher";
        String TV_PREDICTION_LOWER_TEXT_KEY = "mTvPredictionLowerText";
        String IV_PREDICTION_LOWER = "mIvPredictionLower";
        String TV_PREDICTION_NAME_KEY = "tvPredictionName";
        String TV_PREDICT_VALUE_KEY = "tvPredictValue";
        String LL_PREDICT_VALUE = "mLlPredictValue";
        String LL_PREDICTED_VALUE = "mLlPredictedValue";
        String TV_SUBMIT_PREDICTION_KEY = "mTvSubmitPrediction";
        String TV_SUBMIT_COMMENT_KEY = "mTvSubmitComment";
        String LL_PREDICTION_HIGHER_CANCEL_KEY = "mLlPredictionHigherCancel";
        String LL_PREDICTION_LOWER_CANCEL_KEY = "mLlPredictionLowerCancel";
    }
}
