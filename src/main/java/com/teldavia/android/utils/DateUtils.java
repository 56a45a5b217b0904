/*
 * Formats a timestamp as a short label: a clock time for today, 'Yesterday', a weekday name for
 * the rest of the past week, or a numeric date otherwise. The day tests compare day-of-month
 * numbers, so each relative label needs both dates in the same month and year.
 */
package com.teldavia.android.utils;

import android.text.format.DateFormat;

import java.util.Calendar;

public class DateUtils {

    /**
     * True when the day-of-month difference is 2 to 7 within the same month and year; e.g. with
     * today the 15th, the 8th through the 13th give true, while the 14th and the 30th of the
     * previous month give false.
     */
    public static boolean isCurrentWeek(Calendar calendar) {
        Calendar currCalendar = Calendar.getInstance();
        if ((currCalendar.get(Calendar.DATE) - calendar.get(Calendar.DATE)) > 1 &&
                (currCalendar.get(Calendar.DATE) - calendar.get(Calendar.DATE)) <= 7
                && currCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
                && currCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
            return true;
        }
        return false;
    }

    /**
     * Return date in specified format.
     * @param smsTimeInMilis Date in milliseconds
     * @return String representing date in specified format
     */
    public static String getFormattedDate(long smsTimeInMilis){
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsTimeInMilis);

        Calendar now = Calendar.getInstance();
        final String timeFormatString = "h:mm aa";
        final String dateTimeFormatString = "MM/dd/yy";
        final String weekDayFormat = "EEEE";
        // Checked in order: same day gives e.g. '3:05 PM'; the day before in the same month gives
        // 'Yesterday'; 2 to 7 days back gives a weekday such as 'Monday'; anything else, including
        // future days, gives 'MM/dd/yy'.
        if (now.get(Calendar.DATE) == smsTime.get(Calendar.DATE) && now.get(Calendar.MONTH) == smsTime.get(Calendar.MONTH) && now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR) ){
            return DateFormat.format(timeFormatString, smsTime).toString();
        } else if ((now.get(Calendar.DATE)-smsTime.get(Calendar.DATE)) == 1 && now.get(Calendar.MONTH) == smsTime.get(Calendar.MONTH) && now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)) {
            return "Yesterday";
        } else if (isCurrentWeek(smsTime)){
            return DateFormat.format(weekDayFormat, smsTime).toString();
        } else
            return DateFormat.format(dateTimeFormatString, smsTime).toString();
    }



}
