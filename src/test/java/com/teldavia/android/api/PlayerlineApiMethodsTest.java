/*
 * Tests the API layer against the server that AppRunner starts. Two tests call
 * PlayerlineApiMethods directly and check the parsed models it returns. The third goes through
 * PlayerlineService and expects the server's refusal message to arrive as a ServerAlertEvent on
 * the shared event bus. setUp builds a fresh runner and API object for each test, and tearDown
 * stops the runner so no server outlives its test.
 */
package com.teldavia.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.common.eventbus.Subscribe;
import com.teldavia.android.AppRunner;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.eventbus.BusProvider;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.model.NewsFeedData;
import com.teldavia.android.model.NewsListItem;
import com.teldavia.android.model.user.LoginResult;
import com.teldavia.android.ui.activity.IPlayerLineView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** The API layer's reads and writes against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlayerlineApiMethodsTest {
    private AppRunner runner;
    private PlayerlineApiMethods api;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
        // The API object is bound to the runner's application, so its requests go to the server
        // this runner started.
        api = new PlayerlineApiMethods(runner.app);
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    @Test
    public void aNewsPageIsParsedIntoItems() throws Exception {
        // Asks for the first page ("0") of NHL news. The checks need at least one item with a
        // title and a positive next-items value, which shows the paging field was parsed.
        NewsFeedData page = api.getNewsList("NHL", "0", false, null);
        assertFalse(page.getNewsListItems().isEmpty());
        NewsListItem first = page.getNewsListItems().get(0);
        assertNotNull(first.title);
        assertTrue(page.getNextItems() > 0);
    }

    @Test
    public void aLogInReturnsAToken() throws Exception {
        LoginResult result = api.login("benchboss@example.com", "boss1234");
        assertTrue(result.success);
        assertEquals("4", result.loginData.userId);
        // Only the token's length, 32 characters, is checked, so the test does not depend on the
        // token's content.
        assertEquals(32, result.loginData.token.length());
    }

    @Test
    public void aRefusedCallsMessageReachesTheServerAlert() {
        // The subscriber may run on a thread other than the test's, so the event is handed over
        // through an AtomicReference that the waiting test thread reads.
        AtomicReference<ServerAlertEvent> alert = new AtomicReference<>();
        Object listener = new Object() {
            @Subscribe
            public void on(ServerAlertEvent event) {
                alert.set(event);
            }
        };
        BusProvider.getInstance().register(listener);
        try {
            // The view callback is left empty because the message under test is expected on the
            // bus, not through onConnectionError.
            PlayerlineService.login(runner.app, "benchboss@example.com", "nope", new IPlayerLineView() {
                @Override
                public void onConnectionError(Object items, boolean more, NetworkErrorTypes type, String message,
                                              NetworkErrorEvent event) {
                }
            });
            // login returns before the reply is handled, so the test polls with waitFor until the
            // alert has been posted.
            assertTrue(runner.waitFor(() -> alert.get() != null));
            assertEquals("Invalid e-mail or password.", alert.get().getMessage());
        } finally {
            // Unregistering in finally takes the listener off the shared bus even when an
            // assertion fails, so later tests do not feed events to it.
            BusProvider.getInstance().unregister(listener);
        }
    }
}
