package com.teldavia.android;

/**
 * Shared helpers for news item text.
 */
public class Constants {

    /**
     * Finds the first twitter id in a title: an "@" at the start or after a space, followed by
     * letters, digits or "_". Returns the title as HTML with that id marked as a link, and the id
     * without the "@". For "News from @some_id today" this gives
     * {"News from &lt;a href=\"https://twitter.com/some_id\"&gt;@some_id&lt;/a&gt; today", "some_id"}.
     */
    public static String[] linkifyTwitterId(String title) {
        int start = title.indexOf("@") == 0 ? 0 : title.indexOf(" @") + 1;
        int end = start + 1;
        while (end < title.length() && (Character.isLetterOrDigit(title.charAt(end))
                || title.charAt(end) == '_')) {
            end++;
        }
        String twitterId = title.substring(start + 1, end);
        String linkified = title.substring(0, start)
                + "<a href=\"https://twitter.com/" + twitterId + "\">@" + twitterId + "</a>"
                + title.substring(end);
        return new String[]{linkified, twitterId};
    }
}
