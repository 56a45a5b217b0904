/*
 * Decides when to show the dialog again after a lapsed pro membership was dismissed. It keeps a
 * single shared instance that stores its state in SharedPreference. setDateAfterDialogDismissed
 * records the dismissal time and user. needToShowDialog compares the whole days elapsed since then
 * with the 1, 30 and 330-day marks and saves which mark was hit. getNextDateDialogShouldBeShown
 * uses that saved mark to report the next date.
 */
package com.teldavia.android.utils;

import android.content.Context;
import android.util.Log;

public class ProExpiredDialogDisplayChecker {

    private final String TAG = ProExpiredDialogDisplayChecker.class.getSimpleName();
    private Context mContext;
    private static ProExpiredDialogDisplayChecker sInstance;
    private final long DAY_IN_MILLIS = 86400000;
    private final int DAYS_AFTER_PROMPT_DIALOG[] = {1, 30, 330};

    private ProExpiredDialogDisplayChecker(Context context) {
        mContext = context;
    }

    /**
     * The first caller's context is kept for the life of the process, and later contexts are
     * ignored.
     */
    public static ProExpiredDialogDisplayChecker getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new ProExpiredDialogDisplayChecker(context);
        }

        return sInstance;
    }

    /**
     * Integer division by DAY_IN_MILLIS truncates to whole days, so 47 hours counts as 1 day. A
     * stored value of 0, meaning no dismissal has been recorded, yields 0 days.
     */
    private long getDaysAfterDialogDismiss() {
        long daysAfterDismiss = SharedPreference.getLongData(mContext, SharedPreference.MEMBERSHIP_EXPIRED_DIALOG_DISMISS_DATE);
        long daysTemp = 0;

        if (daysAfterDismiss != 0) {
            Log.d(TAG, "Days after last dialog dismissed: " + (System.currentTimeMillis() - daysAfterDismiss) / DAY_IN_MILLIS);
            daysTemp = (System.currentTimeMillis() - daysAfterDismiss) / DAY_IN_MILLIS;
        }
        return daysTemp;
    }

    public void setDateAfterDialogDismissed(long daysInMillis, String userId) {
        SharedPreference.putLongData(mContext, SharedPreference.MEMBERSHIP_EXPIRED_DIALOG_DISMISS_DATE, daysInMillis);
        SharedPreference.putData(mContext, SharedPreference.MEMBERSHIP_EXPIRED_DIALOG_DISMISS_USER_ID, userId);
    }

    /**
     * Returns true only on a day whose elapsed count exactly equals a mark, and only for the same
     * user who dismissed the dialog. It returns true on every call during that day. It does not
     * reset the dismissal date, so all marks count from the same dismissal.
     */
    public boolean needToShowDialog() {
        boolean result = false;
        Log.d(TAG, getDaysAfterDialogDismiss() + " spent after pro expired dialog was dismissed");
        String currentUserId = SharedPreference.getData(mContext, SharedPreference.USER_ID);
        String userIdWhenDialogDismissed = SharedPreference.getData(mContext, SharedPreference.MEMBERSHIP_EXPIRED_DIALOG_DISMISS_USER_ID);

        for (int i = 0; i < DAYS_AFTER_PROMPT_DIALOG.length; i++) {
            if (getDaysAfterDialogDismiss() == DAYS_AFTER_PROMPT_DIALOG[i] && currentUserId.equals(userIdWhenDialogDismissed)) {
                result = true;

                int indexToSave = i;
                indexToSave++;
                Log.d(TAG, "Saving index: " + indexToSave);
                // The saved value is the index of the next mark: hitting day 30 (index 1) stores
                // 2, which points at 330.
                SharedPreference.putIntData(mContext, SharedPreference.MEMBERSHIP_DAYS_AFTER_LAST_PROMPT_SHOWN, indexToSave);
                break;
            }
        }
        return result;
    }

    public String getNextDateDialogShouldBeShown() {
        if (SharedPreference.getLongData(mContext, SharedPreference.MEMBERSHIP_EXPIRED_DIALOG_DISMISS_DATE) == 0) {
            return "-";
        } else {
            String nextDateDialogShouldShown = "";
            int daysAferLastPromptShown = SharedPreference.getIntData(mContext, SharedPreference.MEMBERSHIP_DAYS_AFTER_LAST_PROMPT_SHOWN);
            int index = daysAferLastPromptShown;
            // After the last mark, 3 is stored, which is one past the end of the array, so it is
            // clamped back to index 2.
            if (index == DAYS_AFTER_PROMPT_DIALOG.length) {
                index = DAYS_AFTER_PROMPT_DIALOG.length - 1;
            }
            int nextAfterDaysDialogShowBeShown = DAYS_AFTER_PROMPT_DIALOG[index];
            long dateLastDialogDismiss = SharedPreference.getLongData(mContext, SharedPreference.MEMBERSHIP_EXPIRED_DIALOG_DISMISS_DATE);
            Log.d(TAG, "Next dialog should be shown after " + nextAfterDaysDialogShowBeShown + " days");

            // For example, a saved index of 2 gives the dismissal time plus 330 days, that is 330
            // × 86400000 milliseconds.
            long dateWhenNextDialogShouldBeShown = dateLastDialogDismiss + (nextAfterDaysDialogShowBeShown * DAY_IN_MILLIS);
            Log.d(TAG, "Last date dialog was shown: " + Utils.getDate(dateLastDialogDismiss, "dd/MM/yyyy"));
            Log.d(TAG, "Next dialog should shown: " + Utils.getDate(dateWhenNextDialogShouldBeShown, "dd/MM/yyyy"));

            nextDateDialogShouldShown = Utils.getDate(dateWhenNextDialogShouldBeShown, "dd/MM/yyyy hh:mm");
            return nextDateDialogShouldShown;
        }
    }
}
