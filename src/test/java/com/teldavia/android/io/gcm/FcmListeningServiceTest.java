/*
 * Drives FcmListeningService and MyInstanceIDListenerService directly, as the push service would.
 * push() turns key/value arguments into a data map, hands it to a freshly created listening
 * service as a RemoteMessage, and returns the notification posted with id 1. opens() recovers the
 * intent that tapping the notification would send. The tests start that intent with the runner and
 * check the screen it leads to, or check that no notification or intent exists. The token test
 * checks that the refreshed token is saved locally for a guest and reaches the server only after
 * login.
 */
package com.teldavia.android.io.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.teldavia.android.AppRunner;
import com.teldavia.android.ui.activity.DraftToolWebViewActivity;
import com.teldavia.android.ui.activity.DraftToolWebViewActivityTest;
import com.teldavia.android.ui.activity.HomeActivity;
import com.teldavia.android.ui.activity.NewsItemActivity;
import com.teldavia.android.ui.activity.StartTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * Pushes as the push service hands them to the app, the notification they post, and the screen
 * that notification opens; and the device token sent to the backend when it changes.
 */
@RunWith(RobolectricTestRunner.class)
public class FcmListeningServiceTest {
    private AppRunner runner;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
        notifications = (NotificationManager) runner.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    private Notification push(String... keyValues) {
        Map<String, String> data = new HashMap<>();
        // Arguments come in key, value order, so the count must be even. For example, ("title",
        // "T", "type", "news") gives {title=T, type=news}.
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        FcmListeningService service = Robolectric.buildService(FcmListeningService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data, "m1", "sender"));
        // Looked up by id 1. It is null when the service posted nothing, which the no-title case
        // relies on.
        return shadowOf(notifications).getNotification(1);
    }

    private static Intent opens(Notification notification) {
        // The intent saved in the content PendingIntent is the one a tap would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void newsPushOpensThatNewsItem() {
        Notification n = push("title", "Player News", "message", "Drew Fenwick posts season-high numbers",
                "type", "news", "newsitem_id", "5037", "sport", "NHL");
        assertEquals("Drew Fenwick posts season-high numbers", shadowOf(n).getContentText());

        // Starting Home with that intent matches a tap on the notification. Home is expected to
        // cover itself with the linked news item.
        HomeActivity home = runner.start(HomeActivity.class, opens(n));
        NewsItemActivity item = runner.cover(home, NewsItemActivity.class);
        StartTest.assertLinkedItemShownOnceThenHomesFeed(runner, home, item);
    }

    @Test
    public void draftToolPushAsksAGuestToLogInThenLoadsThePage() throws Exception {
        // Built on the runner's port, so the pushed page is one the test server actually serves.
        String url = "http://127.0.0.1:" + runner.server.getPort() + "/drafttool/draft-board";
        Notification n = push("title", "Draft", "message", "Your draft starts soon", "type", "drafttool",
                "webview_name", "Draft Board", "webview_url", url);
        DraftToolWebViewActivity draft = runner.start(DraftToolWebViewActivity.class, opens(n));
        // A guest gets login options instead of the page, so nothing has loaded yet.
        assertNull("nothing loaded for a guest", DraftToolWebViewActivityTest.loadedUrl(draft));

        DraftToolWebViewActivityTest.logInFromOptions(runner, draft, "linehawk@example.com", "hawk1234");

        String loaded = DraftToolWebViewActivityTest.loadedUrl(draft);
        // After login the url gains the user's e-mail, URL-encoded (@ becomes %40), followed by a
        // token.
        assertTrue(loaded, loaded.startsWith(url + "?email=linehawk%40example.com&token="));
        assertTrue(DraftToolWebViewActivityTest.fetch(loaded).contains("Signed in as linehawk."));
    }

    @Test
    public void pushesWithoutATypeTheAppKnowsOpenNothing() {
        // A push without a title posts no notification, even when its type is known.
        assertNull("no title: no notification", push("message", "m", "type", "news", "newsitem_id", "5037"));
        Notification other = push("title", "t", "message", "Something new", "type", "promo");
        assertEquals("Something new", shadowOf(other).getContentText());
        // An unknown type still shows its message but carries no content intent.
        assertNull("an unknown type opens no screen", other.contentIntent);
    }

    @Test
    public void refreshedTokenIsKeptAndSentOnlyWhenLoggedIn() {
        MyInstanceIDListenerService service = Robolectric.buildService(MyInstanceIDListenerService.class).create().get();
        // The current token is read first, so the value saved and sent after refresh can be
        // compared with it.
        String token = FirebaseInstanceId.getInstance().getToken();
        service.onTokenRefresh();
        // Runs the work posted to the main looper, so the save has finished before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(token, FcmHelper.getSavedFcmRegistrationId(runner.app));
        // Drains every service started for the guest. None may name a component, so nothing is
        // sent to the backend.
        for (Intent started; (started = shadowOf(runner.app).getNextStartedService()) != null; ) {
            assertNull("nothing sent for a guest", started.getComponent());
        }

        assertTrue(runner.logIn("statnerd@example.com", "nerd1234"));
        service.onTokenRefresh();
        // After login the same refresh is expected to reach the server, checked by polling the
        // token the server stored for that user.
        assertTrue("sent for the user", runner.waitFor(() -> token.equals(
                runner.server.store().pushTokenOf("statnerd@example.com"))));
    }
}
