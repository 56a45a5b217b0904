/*
 * Receives Firebase data messages and turns each valid one into a system notification. A message
 * is dropped unless its data map is non-empty and has a title, a message and a type. An optional
 * sport is read, along with extra keys that depend on the type. sendNotification then builds an
 * intent to the draft tool web view for the drafttool type or to the home activity for news,
 * attaching the data as extras. Any other type still gets a notification, but with no tap action.
 * Each shown notification is tracked as an analytics event and posted under the same id, so it
 * replaces the previous one.
 */
package com.teldavia.android.io.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.teldavia.android.R;
import com.teldavia.android.ui.activity.DraftToolWebViewActivity;
import com.teldavia.android.ui.activity.HomeActivity;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

import java.util.HashMap;
import java.util.Map;

public class FcmListeningService extends FirebaseMessagingService {

    private static final String TAG = FcmListeningService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "onMessageReceived: Message: " + remoteMessage.getMessageId());
        remoteMessage.getFrom();

        // The map is raw, so each value read below is cast to String.
        Map data = remoteMessage.getData();
        // Null or empty payloads are only logged to Crashlytics and produce no notification.
        if (data == null || data.isEmpty()) {
            Crashlytics.log(Log.DEBUG, TAG, "Income FCM message null or empty");
            return;
        }

        Log.d(TAG, "Income FCM message: " + data.toString());
        Crashlytics.log(Log.DEBUG, TAG, "Income FCM message: " + data.toString());
        
        String title = (String) data.get(Params.TITLE);
        String message = (String) data.get(Params.MESSAGE);
        String type = (String) data.get(Params.TYPE);

        // All three keys are required: type chooses the tap target, and title and message fill the
        // notification.
        if (title == null || message == null || type == null){
            Crashlytics.log(Log.DEBUG, TAG, "Title or message or type is null");
            return;
        }
        String sport = null;
        if (data.containsKey(Params.SPORT)) {
            sport = (String) data.get(Params.SPORT);
        }

        // Only the keys the chosen type needs are copied. Missing drafttool keys are left out of
        // the map, so later lookups return null.
        HashMap<String, String> typeSpecificData = new HashMap<>();
        switch (type) {
            case NotificationType.DRAFTOOL:

                String webviewName = (String) data.get(Params.WEBVIEW_NAME);
                String webviewUrl = (String) data.get(Params.WEBVIEW_URL);
                if (webviewName != null) {
                    typeSpecificData.put(Params.WEBVIEW_NAME, webviewName);
                }
                if (webviewUrl != null) {
                    typeSpecificData.put(Params.WEBVIEW_URL, webviewUrl);
                }
                Log.d(TAG, "webview_url: " + typeSpecificData.get(Params.WEBVIEW_URL));
                Log.d(TAG, "webview_name: " + typeSpecificData.get(Params.WEBVIEW_NAME));
                break;
            case NotificationType.NEWS:
                // The news id is put into the map even when it is absent, as a null value.
                typeSpecificData.put(Params.NEWS_ITEM_ID, (String) data.get(Params.NEWS_ITEM_ID));
                break;
            // Other types keep an empty map but still reach sendNotification.
            default:
                break;
        }
        sendNotification(title, message, type, typeSpecificData, sport);

    }


    private void sendNotification(String notificationTitle, String notificationMessage,
                                  String type, HashMap<String, String> data, String sport) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.getBaseContext());

        Intent resultIntent;
        // Stays null for unknown types, which leaves the notification without a content intent.
        PendingIntent resultPendingIntent = null;
        if (NotificationType.DRAFTOOL.equals(type)) {
            resultIntent = new Intent(this.getBaseContext(),
                    DraftToolWebViewActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // CLEAR_TASK together with NEW_TASK starts the target in a fresh task, replacing
            // whatever the app had open.
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            resultIntent.putExtra("arg_display_name", data.get(Params.WEBVIEW_NAME));
            resultIntent.putExtra("arg_url", data.get(Params.WEBVIEW_URL));
            // Indication from where is opened - from Notification or transition from Home
            resultIntent.putExtra("arg_opened_from_notification", true);

            // A sport in the message overrides the stored selection. When it differs from
            // SPORT_ITEM, both NEWS_TYPE and SPORT_ITEM are set to it. Example: stored "A" and
            // message "B" leave both keys as "B".
            if (sport != null) {
                resultIntent.putExtra("arg_sport", sport);
                String currentSport = SharedPreference.getData(this, "SPORT_ITEM");
                if (!currentSport.equals(sport)){
                    SharedPreference.putData(this, "NEWS_TYPE", sport);
                    SharedPreference.putData(this, "SPORT_ITEM", sport);
                }

            } else {
                // Without a sport in the message, the currently stored one is passed on, so the
                // extra is still filled from preferences.
                resultIntent.putExtra("arg_sport",
                        SharedPreference.getData(this, "SPORT_ITEM"));
            }
            // Request code 0 with FLAG_UPDATE_CURRENT means a pending intent already held for the
            // same activity has its extras replaced by these.
            resultPendingIntent = PendingIntent.getActivity(
                    this.getBaseContext(),
                    0,
                    resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );

        } else if (NotificationType.NEWS.equals(type)) {
            resultIntent = new Intent(this, HomeActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            resultIntent.putExtra("arg_opened_from_notification", true);
            // The notification message doubles as the news item title.
            resultIntent.putExtra("arg_news_item_title", notificationMessage);
            Log.d(TAG, "newsitem_id: " + data.get(Params.NEWS_ITEM_ID));
            resultIntent.putExtra("news_item_id", data.get(Params.NEWS_ITEM_ID));
            // Unlike drafttool, news leaves stored preferences untouched and adds no sport extra
            // when none came with the message.
            if (sport != null){
                resultIntent.putExtra("arg_sport", sport);
            }
            resultPendingIntent = PendingIntent.getActivity(
                    this.getBaseContext(),
                    0,
                    resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
        } else {
            Log.d(TAG, "not implemented now");
        }

        // setDefaults is called twice and the later call wins, so the notification uses only the
        // default sound and lights, without the other defaults such as vibration.
        builder
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.icon)
                .setTicker((notificationMessage == null) ? getString(R.string.app_name) : notificationMessage)
                .setContentTitle((notificationTitle == null) ? "" : notificationTitle)
                .setContentText((notificationMessage == null) ? "" : notificationMessage)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);

        if (resultPendingIntent != null) {
            builder.setContentIntent(resultPendingIntent);
        }

        // Tracking runs before posting, for every type, including those without a tap action. The
        // message text is passed both directly and as the label param.
        PLTrackingHelper hub = new PLTrackingHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("label", notificationMessage);
        hub.trackEvent("ShowInAppNotification", "Navigation", notificationMessage, params);

        NotificationManager notificationManager = (NotificationManager) this
                .getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 1 makes each new notification replace the one still shown instead of
        // stacking.
        notificationManager.notify(1, builder.build());
        Log.d(TAG, "Notification sent");
    }

    /**
     * Values of the type key that select a tap target; matching is exact and case-sensitive.
     */
    private interface NotificationType {
        String DRAFTOOL = "drafttool";
        String NEWS = "news";
    }

    /**
     * Key names read from the message data map and reused as keys of the type-specific map.
     */
    private interface Params {
        String TITLE = "title";
        String MESSAGE = "message";
        String TYPE = "type";
        String SPORT = "sport";
        String WEBVIEW_NAME = "webview_name";
        String WEBVIEW_URL = "webview_url";
        String NEWS_ITEM_ID = "newsitem_id";
    }
}
