/*
 * Lists players, each row showing the player, the member's last prediction on a stat, its outcome
 * and an optional comment. getView inflates week_prediction_item and caches its child views in a
 * ViewHolder. It then styles the predicted value by whether an actual value exists, whether
 * PredictionManager judges the prediction accurate, and the status string compared against
 * PredictionStatus. Images load through the shared ImageLoader, and tapping a row opens the player
 * profile activity with the player's id and full name. getItemViewType returns the position and
 * getViewTypeCount equals the item count, so every row is its own view type and a recycled view
 * only returns to the position it was built for.
 */
package com.teldavia.android.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.innovattic.font.FontTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldavia.android.R;
import com.teldavia.android.model.profile.Player;
import com.teldavia.android.ui.activity.PlayerProfileItemActivity;
import com.teldavia.android.utils.CommentEntityUtils;
import com.teldavia.android.utils.managers.PredictionManager;
import com.teldavia.android.utils.spanable.LinkTouchMovementMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows players with the member's predictions and their status
 */
public class WeekPredictionsAdapter extends BaseAdapter {

    private final static String TAG = WeekPredictionsAdapter.class.getSimpleName();

    private Context mContext;
    private ArrayList<Player> mData;
    private DisplayImageOptions mPlayerOptions;
    private DisplayImageOptions mUserOptions;
    private LayoutInflater mInflater;

    private String mUserImageUrl;

    public WeekPredictionsAdapter(Context context,
                                  List<Player> objects,
                                  DisplayImageOptions playerOptions,
                                  DisplayImageOptions userOptions,
                                  String userImageUrl) {

        mContext = context;

        mInflater = LayoutInflater.from(mContext);

        // Copies the caller's list, so later changes to that list do not reach the adapter; a null
        // list throws here, as the ArrayList copy constructor does.
        this.mData = new ArrayList<>(objects);

        mPlayerOptions = playerOptions;
        mUserOptions = userOptions;

        mUserImageUrl = userImageUrl;
    }

    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    public Player getItem(int position) {
        // Positions at or past the end give null instead of throwing; getView then skips all
        // binding for that row.
        return mData != null && mData.size() > position ? mData.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Android needs at least one view type even for an empty list; otherwise the count equals
        // the item count, so five players give types 0 to 4, one per position.
        return Math.max(1, getCount());
    }

    @Override
    public int getItemViewType(int position) {

        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        ViewHolder holder;
        final Player player = this.getItem(position);


        if (v == null) {
            v = mInflater.inflate(R.layout.week_prediction_item, parent, false);

            holder = new ViewHolder();
            holder.ivPlayerImage = (ImageView) v.findViewById(R.id.player_image);
            holder.tvPlayerName = (TextView) v.findViewById(R.id.player_name);
            holder.tvPlayerTeam = (TextView) v.findViewById(R.id.player_team);
            holder.ivUserImage = (ImageView) v.findViewById(R.id.user_photo);
            holder.tvComment = (TextView) v.findViewById(R.id.comment_text);
            holder.vCommentArea = v.findViewById(R.id.comment_area);
            holder.vSep = v.findViewById(R.id.v_sep_1);
            holder.vPlayerArea = v.findViewById(R.id.player_area);
            holder.tvStatName = (TextView) v.findViewById(R.id.statName);
            holder.tvActual = (FontTextView) v.findViewById(R.id.actual);
            holder.tvValue = (FontTextView) v.findViewById(R.id.value);
            holder.ivDirection = (ImageView) v.findViewById(R.id.direction);
            holder.tvPredictionValueDivider = (TextView) v.findViewById(R.id.tv_prediction_value_divider);
            holder.tvPredictionStatus = (TextView) v.findViewById(R.id.tv_prediction_status);
            holder.llPlayerItem = (LinearLayout) v.findViewById(R.id.ll_player_item);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        if (player != null) {
            // The separator is hidden only above the first row.
            holder.vSep.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

            Player.LastMemberPrediction prediction = player.lastMemberPrediction;

            if (prediction != null) {

                // The comment area is hidden when the comment text is null or empty, but the text
                // is still set so the highlighting below has something to read back.
                holder.vCommentArea.setVisibility(TextUtils.isEmpty(prediction.comment.comment) ? View.GONE : View.VISIBLE);
                holder.tvComment.setText(prediction.comment.comment);

                // The plain text is read back from the view so user highlights are applied to
                // exactly what was set; when no highlighted version comes back, the plain text
                // stays.
                SpannableStringBuilder updatedComment = CommentEntityUtils.getCommentWithHighlightedUsers(
                        mContext, holder.tvComment.getText().toString(), prediction.comment.getCommentEntities());

                if (updatedComment != null) {
                    holder.tvComment.setText(updatedComment);
                }

                // A movement method on the text view is what lets touches reach spans inside the
                // comment.
                holder.tvComment.setMovementMethod(new LinkTouchMovementMethod());

                // Receives updatedComment even when it is null.
                CommentEntityUtils.loadImageForUser(mContext, updatedComment, prediction.comment.getCommentEntities(), holder.tvComment);

                holder.tvStatName.setText(prediction.statName);
                holder.tvValue.setText(prediction.value);
                holder.tvActual.setText(prediction.actual);
                // Picks the direction icon first; an inaccurate result below can replace it with
                // the gray icon for the same direction.
                holder.ivDirection.setImageResource(prediction.direction == Player.Direction.LOWER ?
                        R.drawable.predicted_lower_icon : R.drawable.predicted_higher_icon);

                // An empty actual string means the stat has no result yet: the divider and actual
                // value are hidden and the predicted value returns to thin, unstruck 26sp text. A
                // null actual takes the first branch.
                if (!"".equals(prediction.actual)) {
                    holder.tvPredictionValueDivider.setVisibility(View.VISIBLE);
                    holder.tvActual.setVisibility(View.VISIBLE);

                    //prediction accuracy

                    boolean predictionIsAccurate = PredictionManager.isPredictionValueAccurate(
                            prediction.actual,
                            prediction.value,
                            prediction.direction.equals(Player.Direction.HIGHER));

                    // The last accuracy argument is true only for HIGHER. Accurate values are
                    // shown bold in Roboto Regular; inaccurate ones are struck through and get the
                    // gray icon for their direction.
                    if (predictionIsAccurate) {

                        holder.tvValue.setTextAppearance(mContext, R.style.RobotoRegular);
                        holder.tvValue.setTypeface(null, Typeface.BOLD);

                    } else {
                        // The strike flag is OR'ed onto the current paint flags so other flags
                        // stay set.
                        holder.tvValue.setPaintFlags(holder.tvValue.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                        int directionImg = prediction.direction.equals(Player.Direction.HIGHER) ?
                                R.drawable.prediction_more_gray_icon : R.drawable.prediction_less_gray_icon;
                        holder.ivDirection.setImageResource(directionImg);
                    }
                } else {
                    holder.tvPredictionValueDivider.setVisibility(View.GONE);
                    holder.tvActual.setVisibility(View.GONE);
                    // Paint flags persist on the TextView across binds, so the strike flag is
                    // cleared explicitly with AND NOT.
                    holder.tvValue.setPaintFlags(holder.tvValue.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                    holder.tvValue.setTextAppearance(mContext, R.style.RobotoThin);
                    holder.tvValue.setTextSize(26f);
                }

                // An inactive status overrides the accuracy styling above, whatever its result:
                // gray, struck-through, thin 26sp value and a gray stat name.
                if (PredictionStatus.PREDICTION_INACTIVE.equals(prediction.status)) {
                    holder.tvValue.setTextColor(mContext.getResources().getColor(R.color.light_gray));
                    holder.tvValue.setPaintFlags(holder.tvValue.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.tvValue.setTextAppearance(mContext, R.style.RobotoThin);
                    holder.tvValue.setTextSize(26f);
                    holder.tvStatName.setTextColor(mContext.getResources().getColor(R.color.light_gray));

                }

                // Green is the default, so "active" and any unrecognised status also get green;
                // "incorrect" gets holo red dark and "inactive" light gray.
                int predictionStatusColor = R.color.pl_bt_green;

                if (PredictionStatus.PREDICTION_CORRECT.equals(prediction.status)) {
                    predictionStatusColor = R.color.pl_bt_green;
                } else if (PredictionStatus.PREDICTION_INCORRECT.equals(prediction.status)) {
                    predictionStatusColor = android.R.color.holo_red_dark;
                } else if (PredictionStatus.PREDICTION_INACTIVE.equals(prediction.status)) {
                    predictionStatusColor = R.color.light_gray;
                }

                holder.tvPredictionStatus.setTextColor(mContext.getResources().getColor(predictionStatusColor));
                // Active predictions show no label; others are upper-cased with Locale.ROOT, so
                // "incorrect" becomes "INCORRECT" whatever the device locale.
                holder.tvPredictionStatus.setText(PredictionStatus.PREDICTION_ACTIVE.equals(prediction.status) ?
                        "" : prediction.status.toUpperCase(Locale.ROOT));

                // The member's own photo uses the same URL on every row and is loaded only when a
                // prediction exists.
                ImageLoader.getInstance().displayImage(mUserImageUrl, holder.ivUserImage, mUserOptions);

            }

            holder.tvPlayerName.setText(String.format("%s %s", player.firstName, player.lastName));
            holder.tvPlayerTeam.setText(player.teamName);

            ImageLoader.getInstance().displayImage(player.imageUrl, holder.ivPlayerImage, mPlayerOptions);

            // Each bind sets a new listener that captures this position's player, replacing the
            // previous one.
            holder.llPlayerItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent playerProfile = new Intent(v.getContext(), PlayerProfileItemActivity.class);
                    // The extras are keyed by plain string literals, which the receiving activity
                    // has to read under the same names.
                    playerProfile.putExtra("SELECTED_PLAYER_ITEM", player.playerId);
                    playerProfile.putExtra("SELECTED_PLAYER_NAME", player.firstName + " " + player.lastName);
                    v.getContext().startActivity(playerProfile);
                }
            });
        }
        // Stores the holder again, including for a null player, when no binding happened.
        v.setTag(holder);
        return v;
    }


    /**
     * Caches child views found once at inflation so rebinding a row skips findViewById.
     */
    public static class ViewHolder {

        public ImageView ivPlayerImage;
        public TextView tvPlayerName;
        public TextView tvPlayerTeam;
        public ImageView ivUserImage;
        public TextView tvComment;
        public View vCommentArea;
        public View vSep;
        public View vPlayerArea;
        public TextView tvStatName;
        public FontTextView tvActual;
        public FontTextView tvValue;
        public ImageView ivDirection;
        public TextView tvPredictionValueDivider;
        public TextView tvPredictionStatus;
        public LinearLayout llPlayerItem;
    }

    /**
     * Status values are compared with equals against prediction.status, so matching is exact and
     * case-sensitive.
     */
    public interface PredictionStatus {
        String PREDICTION_ACTIVE = "active";
        String PREDICTION_CORRECT = "correct";
        String PREDICTION_INCORRECT = "incorrect";
        String PREDICTION_INACTIVE = "inactive";
    }
}
