/*
 * Base fragment for item screens that drives a higher/lower prediction bar, a native Flurry ad
 * block and the comment input under them. Subclasses must first run findPredictionBarViews and
 * findAdsViews to fill the view fields, and must set mPredictionManager, before any other method
 * here uses them. initPredictionBar then picks the open, closed, post-game or fallback layout from
 * the line status. After that, predictHigher, predictLower, cancelPrediction and
 * handleUIAfterPredictionFailed switch the same buttons between their choose, chosen and restored
 * states. The flags isPredictionAvailable, isPredictionMade and isAdsAboveCommentFieldExists
 * record the outcome of these steps for subclasses to read.
 */
package com.teldavia.android.ui.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.ads.FlurryAdNative;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.teldavia.android.R;
import com.teldavia.android.model.comments.CommentUser;
import com.teldavia.android.model.prediction.LastMemberPrediction;
import com.teldavia.android.model.prediction.Predictions;
import com.teldavia.android.ui.activity.IPlayerLineView;
import com.teldavia.android.ui.adapter.CommentUsersAdapter;
import com.teldavia.android.ui.view.CircleBitmapDisplayer;
import com.teldavia.android.ui.view.CustomAutoCompleteTextView;
import com.teldavia.android.utils.ActivityUtils;
import com.teldavia.android.utils.managers.PredictionManager;

import java.util.ArrayList;

/**
 * Base fragment for item screens, mostly holding ads and predictions related code.
 */
public abstract class BaseItemFragment extends PlayerlineBaseFragment implements IPlayerLineView {

	/**
	 * Line status values compared against predictionStatus in initPredictionBar; the match is
	 * exact and case-sensitive.
	 */
	protected static final String LINE_OPEN = "open";
	protected static final String LINE_CLOSED = "closed";
	protected static final String LINE_POST_GAME = "post-game";
	/**
	 * Direction values compared against LastMemberPrediction.direction; every check treats any
	 * value other than "higher" as the lower side.
	 */
	protected static final String PREDICTION_DIRECTION_HIGHER = "higher";
	protected static final String PREDICTION_DIRECTION_LOWER = "lower";

	/**
	 * Starts true and is cleared by initPredictionBar for any status other than open; nothing here
	 * sets it back to true.
	 */
	protected boolean isPredictionAvailable = true;
	/**
	 * Set only by displayFlurryAds; showFlurryAds shows the ad container with an error but leaves
	 * this flag unchanged.
	 */
	protected boolean isAdsAboveCommentFieldExists = false;
	/**
	 * Set true when an open line already carries the member's last prediction; nothing here resets
	 * it.
	 */
	protected boolean isPredictionMade = false;

	// ---------- Views Start ----------

	protected TextView mTvSubmitPrediction, mTvSubmitComment;
	protected TextView mTvPredictValue, mTvPredictionName, mTvPredictionBarTitle;
	protected LinearLayout mLlPredictHigher, mLlPredictionHigherCancel;
	protected LinearLayout mLlPredictLower, mLlPredictionLowerCancel;
	protected LinearLayout mLlPredictedValue;
	protected TextView mTvPredictionHigherText, mTvPredictionLowerText;
	protected ImageView mIvPredictionHigher, mIvPredictionLower;
	protected LinearLayout mLlPredictionBarMain;
	protected TextView mTvPredictionStatus, mTvPredictionFinalGame;
	protected ProgressBar mPbPrediction;
	/**
	 * Shared by the prediction bar and the comments: commentInputWatcher reads its text, and
	 * initCommentUsersList gives it the suggestion adapter.
	 */
	protected CustomAutoCompleteTextView mEtPredictionBar;
	/** higher line closed */
	protected LinearLayout mLlHigherLineClosed, mLlLowerLineClosed;
	/** Ads container */
	protected LinearLayout mLlAdsBanner;
	/** LinearLayout containing main data like headline summary etc */
	protected LinearLayout mLlAdsMainData;
	protected TextView mTvAdsHeadline, mTvAdsSummary, mTvAdsCallToAction, mTvAdsBranding;
	protected ImageView mIvMainLogo, mIvBrandingLogo;
	protected TextView mTvFlurryError;

	// ---------- Views End ----------

	protected PredictionManager mPredictionManager;
	/**
	 * Replaced on each initCommentUsersList call; null until that first call.
	 */
	protected CommentUsersAdapter mCommentUsersAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes the fragment take part in the host activity's options menu, so its menu callbacks
		// get called.
		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Fills every prediction bar field from the given root view; the cast fails if an id resolves
	 * to a view of another type.
	 */
	protected void findPredictionBarViews(View v) {
		mTvPredictionBarTitle = (TextView) v.findViewById(R.id.prediction_title_tv);
		mTvPredictValue = (TextView) v.findViewById(R.id.predict_value_tv);
		mTvPredictionName = (TextView) v.findViewById(R.id.prediction_name_tv);
		mTvSubmitPrediction = (TextView) v.findViewById(R.id.submit_prediction_tv);
		mLlPredictHigher = (LinearLayout) v.findViewById(R.id.prediction_bar_predict_higher_ll);
		mLlPredictLower = (LinearLayout) v.findViewById(R.id.prediction_bar_predict_lower_ll);
		mLlPredictionHigherCancel = (LinearLayout) v.findViewById(R.id.prediction_higher_cancel_ll);
		mLlPredictionLowerCancel = (LinearLayout) v.findViewById(R.id.prediction_lower_cancel_ll);
		mLlPredictedValue = (LinearLayout) v.findViewById(R.id.prediction_bar_predict_value_ll);
		mTvPredictionHigherText = (TextView) v.findViewById(R.id.prediction_bar_higher_tv);
		mTvPredictionLowerText = (TextView) v.findViewById(R.id.prediction_bar_lower_tv);
		mIvPredictionHigher = (ImageView) v.findViewById(R.id.prediction_bar_higher_iv);
		mIvPredictionLower = (ImageView) v.findViewById(R.id.prediction_bar_lower_iv);
		mLlPredictionBarMain = (LinearLayout) v.findViewById(R.id.prediction_bar_main_ll);
		mTvPredictionStatus = (TextView) v.findViewById(R.id.prediction_status_tv);
		mPbPrediction = (ProgressBar) v.findViewById(R.id.prediction_pb);
		mEtPredictionBar = (CustomAutoCompleteTextView) v.findViewById(R.id.et_prediction_bar);
		mTvSubmitComment = (TextView) v.findViewById(R.id.tv_submit_comment);
		mLlHigherLineClosed = (LinearLayout) v.findViewById(R.id.prediction_higher_line_closed_ll);
		mLlLowerLineClosed = (LinearLayout) v.findViewById(R.id.prediction_lower_line_closed_ll);
		mTvPredictionFinalGame = (TextView) v.findViewById(R.id.prediction_final_game_text_tv);
	}

	/**
	 * Binds the native ad views; showFlurryAds and displayFlurryAds dereference these fields, so
	 * this must run first.
	 */
	protected void findAdsViews(View v) {
		mLlAdsBanner = (LinearLayout) v.findViewById(R.id.ll_ad_container);
		mLlAdsMainData = (LinearLayout) v.findViewById(R.id.ll_ads_main_data);
		mTvAdsHeadline = (TextView) v.findViewById(R.id.tv_ads_headline);
		mTvAdsSummary = (TextView) v.findViewById(R.id.tv_ads_summary);
		mTvAdsCallToAction = (TextView) v.findViewById(R.id.tv_ads_call_to_action);
		mTvAdsBranding = (TextView) v.findViewById(R.id.tv_tv_ads_branding_title);
		mIvMainLogo = (ImageView) v.findViewById(R.id.iv_main_ads_image);
		mIvBrandingLogo = (ImageView) v.findViewById(R.id.iv_ads_branding_logo);
		mTvFlurryError = (TextView) v.findViewById(R.id.tv_flurry_error);
	}

	/**
	 * Predict higher if valid conditions meets
	 * 
	 */
	protected void predictHigher() {
		Crashlytics.log(Log.DEBUG, getLogTag(), "Predicting higher");
		// mPredictionManager is never assigned in this class, so a subclass must set it before
		// this is called.
		mPredictionManager.predictHigher();
		/**
		 * If margin is added for mIvPredictionLower and mIvPredictionHigher then we
		 * also need to add margin for the cancel button to show it at the same height as lower
		 */
		if (mPredictionManager.isMarginForLowerHigherBtnAdded()) {
			// The margin is applied only after predictHigher has run, so the manager's margin flag
			// reflects the bar's current layout; the higher side passes 10, the lower side 4.
			mPredictionManager.addMarginToCancelBtn(true, 10);
		}
	}

	/**
	 * Predict lower if valid conditions meets
	 * 
	 */
	protected void predictLower() {
		Crashlytics.log(Log.DEBUG, getLogTag(), "Predicting lower");
		// Mirrors predictHigher for the lower side, with the same need for mPredictionManager to
		// be set.
		mPredictionManager.predictLower();
		/**
		 * If margin is added for predict higher and lower btns then we also need to add margin for the cancel button to show it at the same height as
		 * higher
		 */
		if (mPredictionManager.isMarginForLowerHigherBtnAdded()) {
			mPredictionManager.addMarginToCancelBtn(false, 4);
		}
	}

	/**
	 * Called to cancel prediction
	 * 
	 * @param higher
	 *            true if in case of higher
	 */
	protected void cancelPrediction(boolean higher, LastMemberPrediction lastMemberPrediction) {
		Crashlytics.log(Log.DEBUG, getLogTag(), "Cancel prediction");
		// Hides the status line first, so any warning from showWarningIfPredictionAlreadyMade is
		// cleared whichever side is cancelled.
		mTvPredictionStatus.setVisibility(View.GONE);
		if (higher) {
			mTvSubmitPrediction.setVisibility(View.GONE);
			mLlPredictLower.setVisibility(View.VISIBLE);
			mLlPredictionLowerCancel.setVisibility(View.GONE);
			mIvPredictionHigher.setImageResource(R.drawable.predict_higher_btn);
			mTvPredictionHigherText.setText(getString(R.string.predict_higher_text));
		} else {
			mLlPredictLower.setVisibility(View.VISIBLE);
			mTvSubmitPrediction.setVisibility(View.GONE);
			mLlPredictionLowerCancel.setVisibility(View.GONE);
			mIvPredictionLower.setImageResource(R.drawable.predict_lower_btn);
			mTvPredictionLowerText.setText(getString(R.string.predict_lower_text));
			mLlPredictHigher.setVisibility(View.VISIBLE);
			mLlPredictionHigherCancel.setVisibility(View.GONE);
		}
		/* Show the previous prediction again */
		if (lastMemberPrediction != null) {
			// lastMemberPrediction.direction must be non-null; for example a last higher
			// prediction with value "3.5" puts the predicted-higher text plus " 3.5" back on the
			// higher label.
			if (lastMemberPrediction.direction.equals(PREDICTION_DIRECTION_HIGHER))
				mTvPredictionHigherText.setText(getString(R.string.predicted_higher_then_text) + " " + lastMemberPrediction.value);
			else
				mTvPredictionLowerText.setText(getString(R.string.predicted_lower_then_text) + " " + lastMemberPrediction.value);
		}
	}

	/**
	 * Shows a warning that submitting will cancel the previous prediction, followed by the previous prediction.
	 */
	protected void showWarningIfPredictionAlreadyMade(LastMemberPrediction lmp) {
		// lmp must be non-null, with a non-null direction; value is appended as given.
		String prevPredictionValue = lmp.value;
		String prevPredictionDirection = lmp.direction;

		SpannableString lowerHigherThanMessageSpannable;

		StringBuilder lowerHigherMessageBuilder = new StringBuilder();
		if (prevPredictionDirection.equals(PREDICTION_DIRECTION_HIGHER)) {
			// The leading space separates this part from the status sentence it is appended to,
			// for example giving the warning text followed by " <higher-than text> 12.5".
			lowerHigherMessageBuilder.append(" ").append(getString(R.string.higher_then_text)).append(" ").append(prevPredictionValue);
		} else {
			lowerHigherMessageBuilder.append(" ").append(getString(R.string.lower_then_text)).append(" ").append(prevPredictionValue);
		}
		lowerHigherThanMessageSpannable = new SpannableString(lowerHigherMessageBuilder.toString());
		// The white span covers the whole built string, from 0 to its length, so only the previous
		// prediction stands out against the orange status colour set below.
		lowerHigherThanMessageSpannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, lowerHigherThanMessageSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// setText and then append keep the orange base text and the white span in the same
		// TextView.
		mTvPredictionStatus.setVisibility(View.VISIBLE);
		mTvPredictionStatus.setTextColor(getResources().getColor(R.color.orange));
		mTvPredictionStatus.setText(getString(R.string.submitting_prediction_cancel_prev_text));
		mTvPredictionStatus.append(lowerHigherThanMessageSpannable);
	}

	/**
	 * Initializes the prediction bar according to the line status and the player position.
	 * 
	 * @param prediction
	 *            The prediction object as received from the server
	 * @param playerPosition
	 *            Player position
	 */
	protected void initPredictionBar(Predictions prediction, String playerPosition) {
		Log.d(getLogTag(), "initPredictionBar called");
		// A null prediction leaves the bar untouched; playerPosition and predictionStatus must be
		// non-null, since both are dereferenced.
		if (prediction != null) {

			Crashlytics.log(Log.DEBUG, getLogTag(), "Initializing prediction bar");

			if (!("").equals(prediction.predictionTitle))
				mTvPredictionBarTitle.setVisibility(View.VISIBLE);

			// Open lines keep isPredictionAvailable unchanged; closed, post-game and any unknown
			// status fall through to the block below, which clears it.
			if (prediction.predictionStatus.equals(LINE_OPEN)) {
				handlePredictionBarUIForOpenLine(prediction);
			} else {
				if (prediction.predictionStatus.equals(LINE_CLOSED)) {
					handlePredictionBarUIForClosedLine(prediction);
				} else if (prediction.predictionStatus.equals(LINE_POST_GAME)) {
					handlePredictionBarUIForPostGame(prediction);
				} else {
					// An unrecognised status gets only an orange title and sets no other
					// prediction views.
					mTvPredictionBarTitle.setTextColor(getResources().getColor(R.color.orange));
				}

				isPredictionAvailable = false;
				mTvPredictionBarTitle.setText(prediction.predictionTitle);
			}

			// Positions containing the letter "D" skip this, so for them the title shows only if
			// the steps above made it visible.
			if (!playerPosition.contains("D")) {
				mTvPredictionBarTitle.setVisibility(View.VISIBLE);
				mTvPredictionBarTitle.setText(prediction.predictionTitle);
			}
		}
	}

	/**
	 * Called from {@link #initPredictionBar(Predictions, String)} and will set prediction bar UI for Closed Line.
	 */
	private void handlePredictionBarUIForClosedLine(Predictions prediction) {
		// A closed line shows the line value but makes both predict buttons INVISIBLE rather than
		// GONE, so they still take up their layout space.
		mTvPredictionBarTitle.setTextColor(getResources().getColor(R.color.white));
		mTvPredictValue.setText(prediction.predictionLines.predicted);
		mTvPredictionName.setText(prediction.predictionLines.name);

		mLlPredictionBarMain.setVisibility(View.VISIBLE);
		mLlPredictedValue.setVisibility(View.VISIBLE);

		mLlPredictionLowerCancel.setVisibility(View.GONE);
		mLlPredictLower.setVisibility(View.INVISIBLE);
		mLlPredictionHigherCancel.setVisibility(View.GONE);
		mLlPredictHigher.setVisibility(View.INVISIBLE);
	}

	/**
	 * Called from {@link #initPredictionBar(Predictions, String)} and will set prediction bar UI for Open Line.
	 */
	private void handlePredictionBarUIForOpenLine(Predictions prediction) {
		// The member's earlier prediction changes the buttons only for open lines; without it,
		// only the value, name and the check of zero or below further down apply.
		if (prediction.predictionLines.lastMemberPrediction != null) {
			isPredictionMade = true;

			// Plain string comparison: with predicted "24.5" and last value "24.5" both buttons
			// lock, but "24.50" would count as a different line and take the else branch.
			if (prediction.predictionLines.predicted.equals(prediction.predictionLines.lastMemberPrediction.value)) {
				mLlPredictHigher.setEnabled(false);
				mLlPredictLower.setEnabled(false);
				// A direction that is neither higher nor lower matches neither branch, so both
				// buttons stay disabled with their icons unchanged.
				if (prediction.predictionLines.lastMemberPrediction.direction.equals(PREDICTION_DIRECTION_HIGHER)) {
					mLlPredictionLowerCancel.setVisibility(View.GONE);
					mLlPredictLower.setVisibility(View.VISIBLE);
					mIvPredictionHigher.setImageResource(R.drawable.predicted_higher_icon);
					mIvPredictionLower.setImageResource(R.drawable.predict_lower_btn_disabled);
					mTvPredictionHigherText.setText(getString(R.string.predicted_higher_then_text) + " " + prediction.predictionLines.lastMemberPrediction.value);
				} else if (prediction.predictionLines.lastMemberPrediction.direction.equals(PREDICTION_DIRECTION_LOWER)) {
					mLlPredictionHigherCancel.setVisibility(View.GONE);
					mLlPredictHigher.setVisibility(View.VISIBLE);
					mIvPredictionLower.setImageResource(R.drawable.predicted_lower_icon);
					mIvPredictionHigher.setImageResource(R.drawable.predict_higher_btn_disabled);
					mTvPredictionLowerText.setText(getString(R.string.predicted_lower_then_text) + " " + prediction.predictionLines.lastMemberPrediction.value);

				}
			} else {

				// The line moved since the last prediction, so buttons stay enabled and only the
				// label of the earlier direction shows what was predicted before.
				if (prediction.predictionLines.lastMemberPrediction.direction.equals(PREDICTION_DIRECTION_HIGHER)) {
					mTvPredictionHigherText.setText(getString(R.string.predicted_higher_then_text) + " " + prediction.predictionLines.lastMemberPrediction.value);
					mPredictionManager.addMarginTop(false, 6); // add margin to the top of the text so that they will be alligned with their icons
				} else {
					mTvPredictionLowerText.setText(getString(R.string.predicted_lower_then_text) + " " + prediction.predictionLines.lastMemberPrediction.value);
					mPredictionManager.addMarginTop(true, 6); // add margin to the top of the text so that they will be alligned with their icons
				}

				// Sets the predicted-value spacing through the manager, with the argument 5, once
				// either label has been rewritten.
				mPredictionManager.addMarginForPredictedValue(5);
			}
		}

		mTvPredictValue.setText(prediction.predictionLines.predicted);
		mTvPredictionName.setText(prediction.predictionLines.name);
		mLlPredictionBarMain.setVisibility(View.VISIBLE);

		// predicted must be non-null: Double.parseDouble throws NullPointerException on null,
		// which this catch does not handle.
		try {
			Double predictedValue = Double.parseDouble(prediction.predictionLines.predicted);
			// A line at or below zero cannot take a lower prediction: for predicted "0", 0.0 <=
			// 0.00 holds, so the lower button is disabled and gets the disabled icon.
			if (predictedValue <= 0.00) {
				if (mLlPredictLower.isEnabled())
					mLlPredictLower.setEnabled(false);

				mIvPredictionLower.setImageResource(R.drawable.predict_lower_btn_disabled);
			}

		} catch (NumberFormatException ex) {
			Crashlytics.logException(ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Called from {@link #initPredictionBar(Predictions, String)} and will set prediction bar UI for POST GAME Line.
	 */
	private void handlePredictionBarUIForPostGame(Predictions prediction) {
		// Post-game always locks both buttons, whether or not the member predicted.
		mLlPredictHigher.setEnabled(false);
		mLlPredictLower.setEnabled(false);

		mTvPredictionBarTitle.setTextColor(getResources().getColor(R.color.white));
		mTvPredictValue.setText(prediction.predictionLines.predicted);
		mTvPredictionName.setText(prediction.predictionLines.name);
		mLlPredictionBarMain.setVisibility(View.VISIBLE);

		// No prediction by the member: both predict buttons are replaced by their line-closed
		// views.
		if (prediction.predictionLines.lastMemberPrediction == null) {
			mLlPredictLower.setVisibility(View.GONE);
			mLlLowerLineClosed.setVisibility(View.VISIBLE);
			mLlPredictHigher.setVisibility(View.GONE);
			mLlHigherLineClosed.setVisibility(View.VISIBLE);
		} else {
			mLlPredictHigher.setEnabled(false);
			mLlPredictLower.setEnabled(false);

			/* check if the logged in userPred was correct or not */
			boolean wasPredictionValueAccurate = PredictionManager.isPredictionValueAccurate(prediction.predictionLines.actual, prediction.predictionLines.lastMemberPrediction.value,
					PREDICTION_DIRECTION_HIGHER.equals(prediction.predictionLines.lastMemberPrediction.direction));
			// The accuracy check gets the actual value, the member's value and whether the
			// direction was higher; the chosen side keeps its button and the other side shows its
			// line-closed view.
			if (wasPredictionValueAccurate) {
				if (PREDICTION_DIRECTION_HIGHER.equals(prediction.predictionLines.lastMemberPrediction.direction)) {
					mLlPredictionLowerCancel.setVisibility(View.GONE);
					mLlPredictLower.setVisibility(View.GONE);
					mLlLowerLineClosed.setVisibility(View.VISIBLE);
					mIvPredictionHigher.setImageResource(R.drawable.predicted_higher_icon);
					mTvPredictionHigherText.setText(getString(R.string.predicted_higher_correctly) + " " + prediction.predictionLines.lastMemberPrediction.value);
				} else {
					mLlPredictionHigherCancel.setVisibility(View.GONE);
					mLlPredictHigher.setVisibility(View.GONE);
					mLlHigherLineClosed.setVisibility(View.VISIBLE);
					mIvPredictionLower.setImageResource(R.drawable.predicted_lower_icon);
					mTvPredictionLowerText.setText(getString(R.string.predicted_lower_correctly) + " " + prediction.predictionLines.lastMemberPrediction.value);
				}
			} else {
				if (PREDICTION_DIRECTION_HIGHER.equals(prediction.predictionLines.lastMemberPrediction.direction)) {
					mLlPredictionLowerCancel.setVisibility(View.GONE);
					mLlPredictLower.setVisibility(View.GONE);
					mLlLowerLineClosed.setVisibility(View.VISIBLE);
					mIvPredictionHigher.setImageResource(R.drawable.prediction_more_gray_icon);
					mTvPredictionHigherText.setText(getString(R.string.predicted_higher_incorrectly) + " " + prediction.predictionLines.lastMemberPrediction.value);
				} else {
					mLlPredictionHigherCancel.setVisibility(View.GONE);
					mLlPredictHigher.setVisibility(View.GONE);
					mLlHigherLineClosed.setVisibility(View.VISIBLE);
					mIvPredictionLower.setImageResource(R.drawable.prediction_less_gray_icon);
					mTvPredictionLowerText.setText(getString(R.string.predicted_lower_incorrectly) + " " + prediction.predictionLines.lastMemberPrediction.value);
				}
			}
		}
		mTvPredictionFinalGame.setVisibility(View.VISIBLE);
		mTvPredictionFinalGame.setTextColor(getResources().getColor(R.color.orange));

		// The final line reads the final-game string, a space, the line name and ": ", in orange,
		// then the actual value appended in white; actual must be non-null for the
		// SpannableString.
		String predictionFinalGameTextBuilder = getString(R.string.final_game) + " " + prediction.predictionLines.name + ": ";
		Spannable actualValueSpannable = new SpannableString(prediction.predictionLines.actual);
		actualValueSpannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, actualValueSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTvPredictionFinalGame.setText(predictionFinalGameTextBuilder);
		mTvPredictionFinalGame.append(actualValueSpannable);
	}

	/**
	 * Restores the prediction bar UI after a prediction submission has failed
	 */
	protected void handleUIAfterPredictionFailed(String errorMessage) {
		// Hides the keyboard and the progress bar and re-enables every predict and cancel button,
		// so the member can try again.
		Log.d(TAG, "onPredictionLineFailed");
		Crashlytics.log(Log.DEBUG, getLogTag(), "Predicted line failed");

		Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
		ActivityUtils.hideKeyboard(getActivity());

		mTvSubmitPrediction.setVisibility(View.GONE);
		mPbPrediction.setVisibility(View.GONE);

		mLlPredictLower.setEnabled(true);
		mLlPredictHigher.setEnabled(true);

		mLlPredictionHigherCancel.setEnabled(true);
		mLlPredictionLowerCancel.setEnabled(true);

		// A manager direction of "up" restores the higher side; any other value, including
		// "higher", restores the lower side.
		if (mPredictionManager.getPredictionDirection().equals("up")) {
			mLlPredictLower.setVisibility(View.VISIBLE);
			mLlPredictionLowerCancel.setVisibility(View.GONE);
			mTvPredictionHigherText.setText(getString(R.string.predict_higher_text));
			mIvPredictionHigher.setImageResource(R.drawable.predict_higher_btn);
		} else {
			mLlPredictHigher.setVisibility(View.VISIBLE);
			mLlPredictionHigherCancel.setVisibility(View.GONE);
			mTvPredictionLowerText.setText(getString(R.string.predict_lower_text));
			mIvPredictionLower.setImageResource(R.drawable.predict_lower_btn);
		}
	}

	/**
	 * Shows the ads container with an error message instead of the ads main data
	 * 
	 * @param errorCode
	 *            the error code for failed ads
	 * 
	 */
	protected void showFlurryAds(int errorCode) {
		// Used when no ad can be shown: the container stays visible but shows only the error text
		// in place of the ad content.
		mLlAdsBanner.setVisibility(View.VISIBLE);

		mLlAdsMainData.setVisibility(View.GONE);
		mIvMainLogo.setVisibility(View.GONE);
		mTvFlurryError.setVisibility(View.VISIBLE);
		String errorMessage;
		// Any positive code is shown as a Flurry error, for example 3 gives "Got error code 3 from
		// Flurry"; zero or a negative code gives the not-enough-data message.
		if (errorCode > 0) {
			/* error occurred from flurry, display it */
			errorMessage = "Got error code " + errorCode + " from Flurry";
		} else {
			/* not enough data has been provided to display the ads, display the message */
			errorMessage = "Not enough data to display the ads.";
		}
		mTvFlurryError.setText(errorMessage);
	}

	/**
	 * Displays the flurry ads on view
	 */
	protected void displayFlurryAds(FlurryAdNative adNative) {
		Log.d(TAG, "displaying ads");

		// The whole banner container is registered as the tracking view, not just the headline.
		adNative.setTrackingView(mLlAdsBanner);

		// Each asset is loaded only when present, so a missing asset leaves its view with whatever
		// it held before.
		if (adNative.getAsset("headline") != null) {
			adNative.getAsset("headline").loadAssetIntoView(mTvAdsHeadline);
			Log.d(TAG, "headline: " + adNative.getAsset("headline"));
		}

		if (adNative.getAsset("summary") != null) {
			adNative.getAsset("summary").loadAssetIntoView(mTvAdsSummary);
		}

		if (adNative.getAsset("callToAction") != null) {
			adNative.getAsset("callToAction").loadAssetIntoView(mTvAdsCallToAction);
		}

		if (adNative.getAsset("secImage") != null) {
			mIvMainLogo.setVisibility(View.VISIBLE);
			adNative.getAsset("secImage").loadAssetIntoView(mIvMainLogo);
		}

		if (adNative.getAsset("secHqBrandingLogo") != null) {
			adNative.getAsset("secHqBrandingLogo").loadAssetIntoView(mIvBrandingLogo);
		}

		// Fits headline and summary into three lines in total: a 1-line headline allows 2 summary
		// lines, a 2-line headline allows 1, and any other count keeps the current limit.
		if (mTvAdsHeadline.getLineCount() == 1) {
			mTvAdsSummary.setMaxLines(2);
		} else if (mTvAdsHeadline.getLineCount() == 2) {
			mTvAdsSummary.setMaxLines(1);
		}

		mLlAdsMainData.setVisibility(View.VISIBLE);
		mLlAdsBanner.setVisibility(View.VISIBLE);

		// Set last, after the ad views are filled and shown.
		isAdsAboveCommentFieldExists = true;
	}

	/**
	 * Must be attached to mEtPredictionBar: it ignores the CharSequence it receives and reads that
	 * field's text instead.
	 */
	public TextWatcher commentInputWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// Any typed text hides the status line, which removes a warning left by
			// showWarningIfPredictionAlreadyMade.
			if (!mEtPredictionBar.getText().toString().isEmpty()) {
				mTvPredictionStatus.setVisibility(View.GONE);
				// Only one submit control shows at a time: with a pending prediction the
				// prediction button changes its text instead of showing the comment button.
				if (mTvSubmitPrediction.getVisibility() != View.VISIBLE) {
					// below Marshmallow a lone "@" does not show the submit comment button
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
						// Below API 23 the exact text "@" does not show the comment button, while
						// "@a" does; from API 23 on, any non-empty text shows it.
						if (!mEtPredictionBar.getText().toString().equals("@")) {
							mTvSubmitComment.setVisibility(View.VISIBLE);
						}
					} else {
						mTvSubmitComment.setVisibility(View.VISIBLE);
					}

				} else {
					// as mTvSubmitPrediction is visible so when it is sbmitting comment with prediction we need to show different text
					mTvSubmitPrediction.setText(getString(R.string.submit_prediction_with_comment_tv_text));
				}

			} else {
				// Clearing the text puts the plain prediction label back and hides the comment
				// button.
				if (mTvSubmitPrediction.getVisibility() == View.VISIBLE)
					mTvSubmitPrediction.setText(getString(R.string.submit_prediction_tv_text));
				mTvSubmitComment.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	protected DisplayImageOptions getDisplayImageOptionsForComments() {
		// A new options object is built on each call; the no-argument Handler binds to the calling
		// thread's Looper, so this must be called on a thread that has one, normally the main
		// thread.
		DisplayImageOptions mDisplayImageOptionsForComments = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).resetViewBeforeLoading(true)
				.showImageOnLoading(R.drawable.ic_user_no_image).showImageForEmptyUri(R.drawable.ic_user_no_image).showImageOnFail(R.drawable.ic_user_no_image)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).displayer(new CircleBitmapDisplayer()).handler(new Handler()).bitmapConfig(Bitmap.Config.RGB_565).build();
		return mDisplayImageOptionsForComments;
	}

	/**
	 * Tag used for every Log and Crashlytics call in this class.
	 */
	protected abstract String getLogTag();

	/**
	 * Returns the default player image for the given sport type
	 * 
	 * @return the resource id of the default image to be used, or 0 for an unknown sport type
	 */
	protected int getDefaultPlayerImage(String sportType) {
		int draweableResourceId = 0;
		// The match is exact and case-sensitive, so "nfl" returns 0, and a null sportType throws
		// when the switch evaluates it.
		switch (sportType) {
		case "NFL":
			draweableResourceId = R.drawable.unknown_player_nfl;
			break;
		case "MLB":
			draweableResourceId = R.drawable.unknown_player_mlb;
			break;
		case "NBA":
			draweableResourceId = R.drawable.unknown_player_nba;
			break;
		case "NHL":
			draweableResourceId = R.drawable.unknown_player_nhl;
			break;
		}
		return draweableResourceId;
	}

	protected void initCommentUsersList(ArrayList<CommentUser> userList) {
		// Gives the prediction bar's autocomplete field the supplied users as suggestions, each
		// shown with the comment_user_item layout.
		mCommentUsersAdapter = new CommentUsersAdapter(getActivity(), R.layout.comment_user_item, userList);
		mEtPredictionBar.setAdapter(mCommentUsersAdapter);
	}

}
