/*
 * Builds and shows two alert dialogs: a server message with a single dismiss button, and a
 * reminder that a pro membership has expired, which offers to renew now or later. Both methods are
 * static and need a Context that can host a dialog window, normally an Activity. Choosing "later"
 * records the dismissal time for the stored user id and posts an UpdateRenewReminderEvent on the
 * shared bus so subscribers can react.
 */
package com.teldavia.android.utils.managers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.widget.TextView;

import com.teldavia.android.R;
import com.teldavia.android.eventbus.BusProvider;
import com.teldavia.android.eventbus.UpdateRenewReminderEvent;
import com.teldavia.android.ui.activity.MyMembershipActivity;
import com.teldavia.android.utils.ProExpiredDialogDisplayChecker;
import com.teldavia.android.utils.SharedPreference;

public class DialogManager {
    private static final String TAG = DialogManager.class.getSimpleName();
    private static DialogManager sInstance;

    public static DialogManager getInstance() {
        if (sInstance == null) {
            sInstance = new DialogManager();
        }
        return sInstance;
    }

    /**
     * An iconDialog of 0 means no icon. Any exception while building or showing the dialog is only
     * logged through LogManager, and no dialog appears.
     */
    public static void showServerAlertDialog(final Context context, final String titleDialog, final String messageDialog, int iconDialog, final String ctaPositive) {
        try {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
            mBuilder.setTitle(titleDialog);
            mBuilder.setMessage(messageDialog);
            if (iconDialog != 0) {
                mBuilder.setIcon(iconDialog);
            }
            mBuilder.setPositiveButton(ctaPositive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            });
            mBuilder.create().show();
        } catch (Exception ex) {
            LogManager.e(TAG, "## --> " + ex);
        }
    }

    /**
     * expirationDate is inserted as given. The message is the expired text, a newline, "(expired
     * on X).", a blank line, and the text pointing to My Membership.
     */
    public static void showProExpiredDialog(final Context context, String expirationDate) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
        StringBuilder messageBuilder = new StringBuilder(context.getString(R.string.time_to_renew_pro_expired));
        messageBuilder
                .append("\n")
                .append("(expired on " + expirationDate + ").")
                .append("\n\n")
                .append(context.getString(R.string.go_to_my_membership_to_renew));
        mBuilder.setMessage(messageBuilder);
        mBuilder.setPositiveButton(context.getString(R.string.renew), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Renew only opens the membership screen. Unlike "later", it records no dismissal
                // time and posts no event.
                Intent intent = new Intent(context, MyMembershipActivity.class);
                context.startActivity(intent);
            }
        });
        mBuilder.setNegativeButton(context.getString(R.string.later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Passes the current time in milliseconds together with the user id read from
                // shared preferences.
                ProExpiredDialogDisplayChecker.getInstance(context)
                        .setDateAfterDialogDismissed(System.currentTimeMillis(), SharedPreference.getData(context, SharedPreference.USER_ID));
                // Posted after the dismissal is stored, so subscribers that read the checker see
                // the new time.
                BusProvider.getInstance().post(new UpdateRenewReminderEvent());
                dialog.dismiss();
            }
        });
        AlertDialog mAlertDialog = mBuilder.create();
        mAlertDialog.show();
        // The message view exists only after show(), so centering must come after it. The null
        // check covers a dialog layout without android.R.id.message.
        TextView messageText = (TextView) mAlertDialog.findViewById(android.R.id.message);
        if (messageText != null) {
            messageText.setGravity(Gravity.CENTER);
        }
    }
}
