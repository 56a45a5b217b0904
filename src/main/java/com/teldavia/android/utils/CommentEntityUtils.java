/*
 * Turns a comment's text and its list of mentioned users into a spannable where each mention is
 * colored and clickable, then adds a small avatar in front of each mention.
 * getCommentWithHighlightedUsers doubles the '@' of every mention and marks the second '@' plus
 * the name. loadImageForUser must then be given that same builder and list, since it places each
 * avatar on the first '@'. Both passes compute positions from an entity's start index plus its
 * list index, which accounts for the one character inserted before each earlier mention. Avatars
 * load asynchronously through Universal Image Loader, and the TextView's text is set again after
 * every span change.
 */
package com.teldavia.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.teldavia.android.R;
import com.teldavia.android.model.comments.CommentEntity;
import com.teldavia.android.utils.spanable.TouchableSpan;

import java.util.ArrayList;

public class CommentEntityUtils {

    /**
     * Returns null when the entity list is null or empty, so callers must handle null rather than
     * expect the plain text.
     */
    public static SpannableStringBuilder getCommentWithHighlightedUsers(final Context context, String commentText,
                                                                        final ArrayList<CommentEntity> commentEntities) {
        SpannableStringBuilder commentWithEntitiesSpannable = null;
        if (commentEntities != null && !commentEntities.isEmpty()) {
            for (CommentEntity entity : commentEntities) {
                if (entity != null && entity.getUsername() != null) {
                    // The check on '@@' keeps a repeated call or a repeated username from adding a
                    // third '@'; replace changes every occurrence of '@name' in the text.
                    if (!commentText.contains("@@" + entity.getUsername())) {
                        commentText = commentText.replace("@" + entity.getUsername(), "@@" + entity.getUsername());
                    }
                }
            }
            commentWithEntitiesSpannable = new SpannableStringBuilder(commentText);
            for (int i = 0; i < commentEntities.size(); i++) {
                final CommentEntity commentEntity = commentEntities.get(i);
                if (commentEntity == null || commentEntity.getUsername() == null) {
                    continue;
                }
                int currentPos;
                // A start of "false" or 0 both mean the mention opens the text, giving a start of
                // 1 to skip the inserted '@'; any other non-numeric or null value makes parseInt
                // throw NumberFormatException.
                if ("false".equals(commentEntity.getPosStart())) {
                    currentPos = 1;
                } else {
                    if (Integer.parseInt(commentEntity.getPosStart()) == 0) {
                        currentPos = 1;
                    } else {
                        currentPos = Integer.parseInt(commentEntity.getPosStart());
                        // Adds i for the '@' inserted before each earlier mention and 1 to skip
                        // this mention's own inserted '@'. Example: 'hi @bob and @al' with starts
                        // 3 and 12 becomes 'hi @@bob and @@al'; bob starts at 4 and al at 12+2=14.
                        // This assumes entities are listed in text order and each is mentioned
                        // once.
                        currentPos += (i + 1);
                    }
                }
                final int endPos = currentPos + commentEntity.getUsername().length();
                ForegroundColorSpan highlightedColor = new ForegroundColorSpan(
                        context.getResources().getColor(android.R.color.holo_orange_dark));

                TouchableSpan clickSpan = new TouchableSpan(
                        context.getResources().getColor(android.R.color.holo_orange_dark),
                        context.getResources().getColor(android.R.color.white),
                        context.getResources().getColor(R.color.transparent_white)) {
                    @Override
                    public void onClick(View widget) {
                        Utils.openUserProfile(context, commentEntity.getUserId());
                    }
                };
                // The end is exclusive, so endPos + 1 covers the '@' plus the whole name: for bob,
                // [4, 8) is '@bob', and for al, [14, 17) is '@al'.
                commentWithEntitiesSpannable.setSpan(clickSpan, currentPos, endPos + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                commentWithEntitiesSpannable.setSpan(highlightedColor, currentPos, endPos + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return commentWithEntitiesSpannable;
    }

    /**
     * Mutates the builder it is given and sets it on tvComment: immediately for users without an
     * avatar URL, and otherwise from the loader callbacks.
     */
    public static void loadImageForUser(final Context context, final SpannableStringBuilder spannableComment,
                                         final ArrayList<CommentEntity> commentEntities, final TextView tvComment) {
        if (commentEntities != null && !commentEntities.isEmpty()) {
            for (int i = 0; i < commentEntities.size(); i++) {
                final CommentEntity commentEntity = commentEntities.get(i);
                if (commentEntity == null || commentEntity.getUsername() == null) {
                    continue;
                }
                int currentPos;
                if ("false".equals(commentEntity.getPosStart())) {
                    currentPos = 0;
                } else {
                    if (Integer.parseInt(commentEntity.getPosStart()) == 0) {
                        currentPos = 0;
                    } else {
                        currentPos = Integer.parseInt(commentEntity.getPosStart());
                        // Unlike the highlight pass there is no +1, so the span lands on the first
                        // of the doubled '@'. In the example above that is 3 for bob and 13 for
                        // al, which puts the avatar on that character ahead of the highlighted
                        // '@name'.
                        currentPos += i;
                    }
                }

                // The placeholder is decoded and scaled again for every mention.
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ic_user_no_image);
                final Bitmap defaultAvatarBitmap = Bitmap.createScaledBitmap(
                        bitmap, Utils.dpToPx(15), Utils.dpToPx(15), false);

                TouchableSpan clickSpan = new TouchableSpan(
                        context.getResources().getColor(android.R.color.holo_orange_dark),
                        context.getResources().getColor(android.R.color.white),
                        context.getResources().getColor(R.color.transparent_white)) {
                    @Override
                    public void onClick(View widget) {
                        Utils.openUserProfile(context, commentEntity.getUserId());
                    }
                };
                // This click span covers only the avatar character, so tapping the image also
                // opens the profile.
                spannableComment.setSpan(clickSpan, currentPos, currentPos + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Copied to a final local so the anonymous listener can read it.
                final int i1 = currentPos;
                if (commentEntity.getUserAvatar() == null) {
                    CenteredImageSpan centeredImageSpan = new CenteredImageSpan(context, defaultAvatarBitmap);
                    spannableComment.setSpan(centeredImageSpan, currentPos, currentPos + 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvComment.setText(spannableComment);
                } else {
                    ImageSize targetImageSize = new ImageSize(70, 70); // result Bitmap will be fit to this size
                    // NonViewAware loads the bitmap without binding it to a view, because the
                    // target is a span; the callbacks below place the result.
                    ImageAware imageAware = new NonViewAware(targetImageSize, ViewScaleType.CROP);
                    ImageLoader.getInstance().displayImage(commentEntity.getUserAvatar(), imageAware,
                            new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String s, View view) {
                                    // Shows the placeholder while the download runs; failure and
                                    // cancel do nothing more, so the placeholder stays.
                                    CenteredImageSpan centeredImageSpan = new CenteredImageSpan(context, defaultAvatarBitmap);
                                    spannableComment.setSpan(centeredImageSpan, i1, i1+1,
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    tvComment.setText(spannableComment);
                                }

                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                    // The loaded bitmap is scaled to the placeholder's size and
                                    // passed through Utils.getCircleBitmap before going on the
                                    // same one-character range.
                                    CenteredImageSpan centeredImageSpan = new CenteredImageSpan(context,
                                            Utils.getCircleBitmap(Bitmap.createScaledBitmap
                                                    (bitmap, Utils.dpToPx(15), Utils.dpToPx(15), false)));
                                    spannableComment.setSpan(centeredImageSpan, i1, i1 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    // setText is repeated after each span change so the view shows
                                    // the updated builder.
                                    tvComment.setText(spannableComment);
                                }

                                @Override
                                public void onLoadingCancelled(String s, View view) {

                                }
                            });
                }
            }
        }
    }
}
