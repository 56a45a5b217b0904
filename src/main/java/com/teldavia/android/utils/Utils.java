package com.teldavia.android.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.util.Patterns;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.teldavia.android.R;
import com.teldavia.android.model.NewsListItem;
import com.teldavia.android.ui.activity.NewsItemActivity;
import com.teldavia.android.ui.activity.PlayerProfileItemActivity;
import com.teldavia.android.ui.activity.ProfileActivity;
import com.teldavia.android.utils.ads.PLAdsItem;

import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers shared by screens, adapters and the API layer.
 */
public class Utils {

    /**
     * Format of the dates the server sends (post_dt, pro_expires_dt, time_pst, ...), e.g.
     * "2017-10-01 12:00:00".
     */
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * time_pst values are Pacific time.
     */
    private static final String SERVER_PST_TIME_ZONE = "America/Los_Angeles";
    /**
     * The main, all-sports app that the "install main app" button leads to.
     */
    private static final String MAIN_APP_PACKAGE = "com.teldavia.android";
    /**
     * Crash reports are sent from every build of this flavor.
     */
    private static final boolean CRASHLYTICS_DISABLED = false;
    private static final long MINUTE_IN_MILLIS = 60 * 1000L;
    private static final long HOUR_IN_MILLIS = 60 * MINUTE_IN_MILLIS;
    private static final long DAY_IN_MILLIS = 24 * HOUR_IN_MILLIS;

    // ============================================
    // Device and app
    // ============================================

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * For example "Google Pixel 2", or just the model when it already starts with the maker.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model == null) {
            return manufacturer;
        }
        if (manufacturer == null || model.toLowerCase(Locale.US).startsWith(manufacturer.toLowerCase(Locale.US))) {
            return model;
        }
        return manufacturer + " " + model;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The version name of the installed app, or "" when it cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Sent with every API request, e.g. "Player News/1.0 (Android 8.1.0; Google Pixel 2)".
     */
    public static String getUserAgent(Context context) {
        return context.getString(R.string.app_name) + "/" + getAppVersion(context)
                + " (Android " + getOSVersion() + "; " + getDeviceName() + ")";
    }

    /**
     * Test builds are the debuggable ones; they show the version bar and the developer options.
     */
    public static boolean isTestVersion(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean disableCrashlytics() {
        return CRASHLYTICS_DISABLED;
    }

    /**
     * "http://staging.example" gives "staging". A value that is not a url is returned as it is.
     */
    public static String getSelectedServerShortName(String serverUrl) {
        String host = serverUrl == null ? null : Uri.parse(serverUrl).getHost();
        if (host == null) {
            return serverUrl;
        }
        int dotIndex = host.indexOf('.');
        return dotIndex > 0 ? host.substring(0, dotIndex) : host;
    }

    public static boolean isGooglePlayServicesAvailable(Activity activity) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity)
                == ConnectionResult.SUCCESS;
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    // ============================================
    // Stored user
    // ============================================

    /**
     * True when no app token is stored, i.e. the APPTOKEN pref reads "nothing".
     */
    public static boolean isTokenNothing(Context context) {
        return SharedPreference.DEFAULT_STRING_VALUE.equals(
                SharedPreference.getData(context, SharedPreference.APPTOKEN));
    }

    public static boolean hasUserId(Context context) {
        String userId = SharedPreference.getData(context, SharedPreference.USER_ID);
        return !SharedPreference.DEFAULT_STRING_VALUE.equals(userId) && !userId.isEmpty();
    }

    // ============================================
    // Text and data
    // ============================================

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * True when the text starts, after any blanks, with "<".
     */
    public static boolean isXml(String text) {
        return text != null && text.trim().startsWith("<");
    }

    /**
     * Converts request params to the pair type the error events carry. Null stays null.
     */
    public static List<BasicNameValuePair> getConvertedParams(List<Pair<String, String>> params) {
        if (params == null) {
            return null;
        }
        List<BasicNameValuePair> converted = new ArrayList<>();
        for (Pair<String, String> param : params) {
            converted.add(new BasicNameValuePair(param.first, param.second));
        }
        return converted;
    }

    /**
     * Reads a value of any type as text, or the default when the key is missing or null.
     */
    public static String getStringFromBundle(Bundle bundle, String key, String defaultValue) {
        Object value = bundle.get(key);
        return value == null ? defaultValue : String.valueOf(value);
    }

    /**
     * HTML for a link with the given text; the text alone when there is no url.
     */
    public static String getLinkifiedString(String url, String text) {
        if (url == null || url.isEmpty()) {
            return text;
        }
        return "<a href=\"" + url + "\">" + text + "</a>";
    }

    /**
     * The largest position of the internal ads, or -1 when there are none.
     */
    public static int getGreaterInternalAdIndex(HashMap<Integer, PLAdsItem> internalAdsItems) {
        int greaterIndex = -1;
        if (internalAdsItems != null) {
            for (Integer index : internalAdsItems.keySet()) {
                if (index != null && index > greaterIndex) {
                    greaterIndex = index;
                }
            }
        }
        return greaterIndex;
    }

    public static void copyToClipboard(FragmentActivity activity, String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", text));
    }

    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size),
                new Rect(0, 0, size, size), paint);
        return output;
    }

    /**
     * A new empty jpg file in the public pictures folder, for the camera to write into.
     */
    public static File createTempPhotoFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
    }

    // ============================================
    // Dates
    // ============================================

    /**
     * Parses a server date such as "2017-10-01 12:00:00" in the device time zone. Returns null for
     * a null or malformed date.
     */
    public static Date stringToDate(String date) {
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US).parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A Pacific time_pst value as a point in time, so it can be shown in the device's time zone.
     */
    public static Date getDeviceTime(String timePst) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(SERVER_PST_TIME_ZONE));
        return format.parse(timePst);
    }

    public static long getTimeRelativeToDevice(String timePst) throws ParseException {
        return getDeviceTime(timePst).getTime();
    }

    /**
     * For example "Oct 1, 3:00 PM", in the device time zone.
     */
    public static String getFormattedTime(Date date) {
        return new SimpleDateFormat("MMM d, h:mm a", Locale.US).format(date);
    }

    /**
     * "2017-10-01 12:00:00" gives "Oct 01". A value in another form is returned as it is.
     */
    public static String getMMMDD(String date) {
        Date parsed = date == null ? null : stringToDate(date);
        return parsed == null ? date : new SimpleDateFormat("MMM dd", Locale.US).format(parsed);
    }

    public static String getDate(long milliSeconds, String dateFormat) {
        return new SimpleDateFormat(dateFormat, Locale.US).format(new Date(milliSeconds));
    }

    /**
     * A timestamp in milliseconds, given as text, in the server date format.
     */
    public static String getDateStrFromTimestamp(String timestamp) {
        return getDate(Long.parseLong(timestamp), SERVER_DATE_FORMAT);
    }

    /**
     * Whole days from the given time to now.
     */
    public static int getDaysLeftFromDate(long dateInMillis) {
        return (int) ((System.currentTimeMillis() - dateInMillis) / DAY_IN_MILLIS);
    }

    /**
     * Time from the given moment to now, e.g. "2 d 3 h 15 min ago".
     */
    public static String getTimeInReadableFormatLeftFromMillis(long dateInMillis) {
        long elapsed = Math.max(0, System.currentTimeMillis() - dateInMillis);
        long days = elapsed / DAY_IN_MILLIS;
        long hours = elapsed % DAY_IN_MILLIS / HOUR_IN_MILLIS;
        long minutes = elapsed % HOUR_IN_MILLIS / MINUTE_IN_MILLIS;
        return days + " d " + hours + " h " + minutes + " min ago";
    }

    /**
     * How long ago a server date was: "just now", "5m", "3h", "2d", and past a week the date
     * itself, e.g. "Oct 01". A null or malformed date gives "".
     */
    public static String getFormattedElapsedTimePeriod(String date) {
        Date parsed = stringToDate(date);
        if (parsed == null) {
            return "";
        }
        long elapsed = System.currentTimeMillis() - parsed.getTime();
        if (elapsed < MINUTE_IN_MILLIS) {
            return "just now";
        } else if (elapsed < HOUR_IN_MILLIS) {
            return elapsed / MINUTE_IN_MILLIS + "m";
        } else if (elapsed < DAY_IN_MILLIS) {
            return elapsed / HOUR_IN_MILLIS + "h";
        } else if (elapsed < 7 * DAY_IN_MILLIS) {
            return elapsed / DAY_IN_MILLIS + "d";
        }
        return new SimpleDateFormat("MMM dd", Locale.US).format(parsed);
    }

    // ============================================
    // Navigation
    // ============================================

    /**
     * Opens the profile of a member.
     */
    public static void openUserProfile(Context context, String userId) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra("SELECTED_USER_ID", userId);
        context.startActivity(intent);
    }

    /**
     * Opens the profile of a player.
     */
    public static void openUserProfile(Context context, String playerId, String playerName) {
        Intent intent = new Intent(context, PlayerProfileItemActivity.class);
        intent.putExtra("SELECTED_PLAYER_ITEM", playerId);
        intent.putExtra("SELECTED_PLAYER_NAME", playerName);
        context.startActivity(intent);
    }

    /**
     * Opens the news pager on the given items of a player, at the item with the selected news id.
     * The items go through ViewPagerItemsHolder, as for the other callers of the pager.
     */
    public static void openNewsViewPager(Context context, ArrayList<NewsListItem> newsListItems,
                                         String playerId, String selectedNewsItemId) {
        Intent intent = new Intent(context, NewsItemActivity.class);
        intent.putExtra(NewsItemActivity.EXTRA_PLAYER_ID, playerId);
        intent.putExtra(NewsItemActivity.NEED_PAGINATION, false);
        intent.putExtra("selected_comment_item_key", selectedNewsItemId);
        if (selectedNewsItemId != null) {
            intent.putExtra(NewsItemActivity.SELECTED_NEWS_ITEM_ID, Long.parseLong(selectedNewsItemId));
        }
        ViewPagerItemsHolder.getInstance().addNewsListItems(newsListItems);
        context.startActivity(intent);
    }

    /**
     * Opens the main app's page in the Play Store app, or on the web when there is no store app.
     */
    public static void goToMainAppInPlayStore(FragmentActivity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + MAIN_APP_PACKAGE)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + MAIN_APP_PACKAGE)));
        }
    }
}
