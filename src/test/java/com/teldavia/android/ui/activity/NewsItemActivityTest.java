/*
 * Tests the news item screen opened from the home feed: paging through items, comments, the
 * prediction bar, following a player, his notifications, sharing, and the guest and Pro gates.
 * openFirstItem starts home as a guest or with an account, waits for a full feed, taps the first
 * row and waits for that item's title. Views are looked up through page, which finds the
 * NewsItemFragment currently on screen, so every lookup follows the pager's current page and
 * yields null or an empty value until that page is ready. Account state on the server is set up or
 * checked directly with runner.call, using a token from the login endpoint, apart from the UI.
 */
package com.teldavia.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teldavia.android.AppRunner;
import com.teldavia.android.R;
import com.teldavia.android.model.comments.CommentItem;
import com.teldavia.android.ui.adapter.CommentsAdapter;
import com.teldavia.android.ui.dialog.LoginOptionsDialog;
import com.teldavia.android.ui.dialog.ProRequiredDialog;
import com.teldavia.android.ui.fragment.NewsItemFragment;
import com.teldavia.android.utils.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A news item opened from the feed: the pager, comments, the prediction bar, following the
 * player, his notifications, and sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsItemActivityTest {
    /**
     * Title of the feed's first item; it shows the item has opened and is expected in the shared
     * text.
     */
    private static final String FENWICK_NEWS = "Drew Fenwick posts season-high numbers";
    /**
     * Built in setUp and stopped in tearDown, so each test starts with its own runner.
     */
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    /** Starts the app (logged in on an earlier run when an e-mail is given) and opens the feed's first item. */
    private NewsItemActivity openFirstItem(String email, String password) {
        HomeActivity home = runner.startHome(email, password);
        assertTrue(runner.waitFor(() -> {
            ListView list = (ListView) home.findViewById(R.id.player_news_list);
            // Waits for at least 25 rows, which the pager test expects as its starting count.
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() >= 25;
        }));
        ListView list = (ListView) home.findViewById(R.id.player_news_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        NewsItemActivity item = runner.cover(home, NewsItemActivity.class);
        // The item counts as opened only once the shown page bears the first item's title.
        assertTrue(runner.waitFor(() -> title(item).equals(FENWICK_NEWS)));
        return item;
    }

    private static NewsItemFragment page(NewsItemActivity item) {
        for (Fragment f : item.getSupportFragmentManager().getFragments()) {
            // Treats the NewsItemFragment that has a view and a visible menu as the page on
            // screen, telling it apart from the neighbouring pages the pager keeps; returns null
            // until such a page exists.
            if (f instanceof NewsItemFragment && f.isMenuVisible() && f.getView() != null) {
                return (NewsItemFragment) f;
            }
        }
        return null;
    }

    private static View view(NewsItemActivity item, int id) {
        NewsItemFragment page = page(item);
        // Returns null while no page is ready, so waitFor conditions can poll before the page
        // exists.
        return page == null ? null : page.getView().findViewById(id);
    }

    private static String title(NewsItemActivity item) {
        View title = view(item, R.id.text_player_title);
        // An empty string instead of null lets waitFor conditions call equals before the title is
        // bound.
        return title == null ? "" : ((TextView) title).getText().toString();
    }

    private static CommentsAdapter comments(NewsItemActivity item) {
        ListView list = (ListView) view(item, R.id.lv_comments);
        // The comments list has header views, so its adapter is a HeaderViewListAdapter and the
        // CommentsAdapter is unwrapped from it; null until the list and its adapter exist.
        return list == null || list.getAdapter() == null ? null
                : (CommentsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static int commentCount(NewsItemActivity item) {
        CommentsAdapter adapter = comments(item);
        int n = 0;
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Only CommentItems with non-null text are counted, so other rows in the adapter, such
            // as a CommentItem with no comment, do not change the count.
            n += adapter.getItem(i) instanceof CommentItem && ((CommentItem) adapter.getItem(i)).comment != null ? 1 : 0;
        }
        return n;
    }

    private static String topComment(NewsItemActivity item) {
        CommentsAdapter adapter = comments(item);
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Returns the first real comment in adapter order, the one shown highest in the list.
            if (adapter.getItem(i) instanceof CommentItem && ((CommentItem) adapter.getItem(i)).comment != null) {
                return ((CommentItem) adapter.getItem(i)).comment;
            }
        }
        return null;
    }

    private static boolean shows(NewsItemActivity item, Class<?> dialog) {
        for (Fragment f : item.getSupportFragmentManager().getFragments()) {
            if (dialog.isInstance(f)) {
                return true;
            }
        }
        return false;
    }

    private String token(String email, String password) throws Exception {
        // Pulls the token value out of the login JSON; if the pattern does not match, replaceAll
        // leaves the whole response as it is.
        return runner.call("/Api/v3/login.json", "email", email, "password", password)
                .replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
    }

    private String followed(String email, String password) throws Exception {
        // Returns the raw JSON of the account's followed players, which the tests search with
        // contains.
        return runner.call("/Api/v3/myfavplayers.json", "token", token(email, password), "email", email);
    }

    @Test
    public void swipesThroughTheItemsAndLoadsMoreAtTheEnd() {
        NewsItemActivity item = openFirstItem(null, null);
        ViewPager pager = (ViewPager) item.findViewById(R.id.news_item_pager);
        // The pager starts with exactly the first page of 25 items.
        assertEquals(25, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        assertTrue(runner.waitFor(() -> title(item).equals("Grant Lowell day-to-day with lower-body issue")));
        pager.setCurrentItem(24);
        // away and back before the next page has come: it is asked for once
        pager.setCurrentItem(23);
        pager.setCurrentItem(24);
        // 32 is the first 25 items plus 7 from the next page.
        assertTrue("the next page joins the pager", runner.waitFor(() -> pager.getAdapter().getCount() == 32));
        runner.settle(300);
        // Page 1 has come, so a second ask for more would have gone for page 2; no such request
        // may appear after the settle.
        assertFalse("no page is skipped", runner.server.requests().stream().anyMatch(r -> r.contains("/newslist/NHL/2.json")));
        // 31 is the last index of the 32 items.
        pager.setCurrentItem(31);
        assertTrue(runner.waitFor(() -> title(item).equals("Hugo Sutter extends streak")));
    }

    @Test
    public void commentsPageAndPostFlagAndMention() throws Exception {
        String nerd = token("statnerd@example.com", "nerd1234");
        // Posts eleven comments on the first item through the API, the last one mentioning the
        // second account; with the one comment the item already has, that makes 12.
        for (int i = 1; i <= 11; i++) {
            runner.call("/Api/v3/postcomment.json", "token", nerd, "email", "statnerd@example.com", "playerid", "4104",
                    "newsitem_id", "5037", "comment", i == 11 ? "@linehawk called this one" : "Comment " + i);
        }
        NewsItemActivity item = openFirstItem("linehawk@example.com", "hawk1234");
        // Comments load ten to a page.
        assertTrue("the first page of comments", runner.waitFor(() -> commentCount(item) == 10));
        ListView list = (ListView) view(item, R.id.lv_comments);
        list.setSelection(list.getAdapter().getCount() - 1);
        // Scrolling to the end loads the last two, for 12 in all.
        assertTrue("the next page as the list scrolls", runner.waitFor(() -> commentCount(item) == 12));
        // The newest comment stays first after the older page is added below.
        assertEquals("the older page goes below", "@linehawk called this one", topComment(item));

        // a mention opens that user's profile
        CommentsAdapter adapter = comments(item);
        int mention = commentAt(adapter, "@linehawk called this one");
        // Builds the mention comment's row, and its text's first clickable span is then clicked as
        // a tap on the mention.
        View row = adapter.getView(mention, null, list);
        TextView text = (TextView) row.findViewById(R.id.comment_text);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        ProfileActivity profile = runner.follow(item, ProfileActivity.class);
        // The profile opens for the mentioned account, whose user id is 2.
        assertEquals("2", profile.getIntent().getStringExtra("SELECTED_USER_ID"));

        // flag, then unflag
        String hawk = token("linehawk@example.com", "hawk1234");
        // Reads the comments JSON as the second account and checks that the mention comment has
        // flagged_by_self set to true; the [^}]* keeps the match inside that one comment's fields.
        java.util.function.BooleanSupplier flagged = () -> {
            try {
                return runner.call("/Api/v3/playercomments/4104/5037/0.json", "token", hawk, "email",
                        "linehawk@example.com").matches("(?s).*\"comment\":\"@linehawk called this one\"[^}]*"
                        + "\"flagged_by_self\":true.*");
            } catch (java.io.IOException e) {
                // BooleanSupplier cannot throw a checked exception, so the IOException is rethrown
                // unchecked.
                throw new RuntimeException(e);
            }
        };
        // a request the server refuses leaves the flag to tap again
        String session = SharedPreference.getData(runner.app, SharedPreference.APPTOKEN);
        SharedPreference.putData(runner.app, SharedPreference.APPTOKEN, "0123456789abcdef0123456789abcdef");
        row.findViewById(R.id.flag_unflag_comment).performClick();
        // The flag button showing again means the row came back to a tappable state after the
        // refusal.
        assertTrue(runner.waitFor(() -> adapter.getView(commentAt(adapter, "@linehawk called this one"), null, list)
                .findViewById(R.id.flag_unflag_comment).getVisibility() == View.VISIBLE));
        SharedPreference.putData(runner.app, SharedPreference.APPTOKEN, session);
        // The row is built again because comment positions can move while the list changes.
        row = adapter.getView(commentAt(adapter, "@linehawk called this one"), null, list);
        row.findViewById(R.id.flag_unflag_comment).performClick();
        // while the request runs, the row keeps its spinner when bound again
        assertEquals(View.VISIBLE, adapter.getView(commentAt(adapter, "@linehawk called this one"), null, list)
                .findViewById(R.id.flag_unflag_progress_bar).getVisibility());
        assertTrue(runner.waitFor(flagged));
        // Lets the flag request finish before the unflag tap.
        runner.settle(500);
        adapter.getView(commentAt(adapter, "@linehawk called this one"), null, list)
                .findViewById(R.id.flag_unflag_comment).performClick();
        // Passes once the server no longer reports the comment as flagged by this account.
        assertTrue(runner.waitFor(() -> !flagged.getAsBoolean()));

        // an empty comment is not sent; a comment goes on top
        TextView input = (TextView) view(item, R.id.et_prediction_bar);
        // Whitespace only counts as an empty comment.
        input.setText("   ");
        view(item, R.id.tv_submit_comment).performClick();
        runner.settle(300);
        // Still 12, so nothing was posted.
        assertEquals(12, commentCount(item));
        assertFalse("nor is the user asked to log in", "Please log in first.".equals(ShadowToast.getTextOfLatestToast()));
        // Text with an ampersand, plus and equals signs must reach the list unchanged.
        input.setText("Quillon & Fenwick +1 = goals");
        view(item, R.id.tv_submit_comment).performClick();
        assertTrue(runner.waitFor(() -> "Quillon & Fenwick +1 = goals".equals(topComment(item))));
        // The new comment brings the count to 13.
        assertEquals(13, commentCount(item));

        // pulled to refresh, the list pages again from its start
        page(item).onRefresh();
        // Only the first ten comments are listed after the refresh.
        assertTrue(runner.waitFor(() -> commentCount(item) == 10));
        list.setSelection(list.getAdapter().getCount() - 1);
        // Scrolling to the end again brings back all 13.
        assertTrue("paging after a refresh", runner.waitFor(() -> commentCount(item) == 13));
    }

    private static int commentAt(CommentsAdapter adapter, String text) {
        // Looks the position up each time, since added comments move rows; a missing text fails
        // the test.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof CommentItem && text.equals(((CommentItem) adapter.getItem(i)).comment)) {
                return i;
            }
        }
        throw new AssertionError("no comment " + text);
    }

    @Test
    public void predictsWithACommentOnTheItem() {
        NewsItemActivity item = openFirstItem("benchboss@example.com", "boss1234");
        // The item starts with a single comment, and the prediction bar must be on screen first.
        assertTrue(runner.waitFor(() -> view(item, R.id.prediction_bar_predict_higher_ll) != null
                && commentCount(item) == 1));
        view(item, R.id.prediction_bar_predict_higher_ll).performClick();
        ((TextView) view(item, R.id.et_prediction_bar)).setText("More shots coming his way");
        // Sends the higher prediction together with the typed comment.
        view(item, R.id.submit_prediction_tv).performClick();
        assertTrue(runner.waitFor(() -> ((TextView) view(item, R.id.prediction_status_tv)).getText().toString()
                .equals("Your prediction and comment have been submitted.")));
        // The comment sent with the prediction goes to the top of the list.
        assertEquals("More shots coming his way", topComment(item));
        // its row, reused for a comment without a prediction, shows no badge
        CommentsAdapter adapter = comments(item);
        ListView list = (ListView) view(item, R.id.lv_comments);
        View row = adapter.getView(commentAt(adapter, "More shots coming his way"), null, list);
        // A comment made with a prediction shows the prediction week badge.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_prediction_week).getVisibility());
        // Passing that row as the convertView makes the adapter reuse it for a comment without a
        // prediction, whose prediction value block must be hidden.
        assertEquals(View.GONE, adapter.getView(commentAt(adapter, "Minutes are going up, should clear it."), row, list)
                .findViewById(R.id.ll_prediction_bar_value).getVisibility());
    }

    @Test
    public void followsThePlayerAndSwitchesHisNotifications() throws Exception {
        // Makes the account Pro so the notifications switch can be used.
        runner.server.store().setPro("linehawk@example.com", true, "2030-01-01 00:00:00");
        NewsItemActivity item = openFirstItem("linehawk@example.com", "hawk1234");
        assertTrue(runner.waitFor(() -> view(item, R.id.iv_follow) != null && commentCount(item) == 1));
        view(item, R.id.iv_follow).performClick();
        SwitchCompat notifications = (SwitchCompat) view(item, R.id.switch_followed_notifications);
        assertTrue("the notifications bar shows once followed",
                runner.waitFor(() -> notifications.getVisibility() == View.VISIBLE));
        // The server's followed list now holds player 4104.
        assertTrue(followed("linehawk@example.com", "hawk1234").contains("\"pid\":\"4104\""));

        notifications.performClick();
        // Selected once the server has accepted the switch.
        assertTrue(runner.waitFor(() -> notifications.isSelected()));
        assertTrue(followed("linehawk@example.com", "hawk1234").contains("\"notifications\":true"));

        view(item, R.id.iv_follow).performClick();
        assertTrue(runner.waitFor(() -> notifications.getVisibility() == View.GONE));
        // Unfollowing removes player 4104 from the server's list.
        assertFalse(followed("linehawk@example.com", "hawk1234").contains("4104"));

        // followed again on his profile, opened from his name: back on the item, the icon unfollows
        view(item, R.id.text_player_name).performClick();
        PlayerProfileItemActivity profile = runner.cover(item, PlayerProfileItemActivity.class);
        // A filled team name means the profile has loaded before its menu is used.
        assertTrue(runner.waitFor(() -> ((TextView) profile.findViewById(R.id.team_text)).getText().length() > 0));
        shadowOf(profile).clickMenuItem(R.id.action_follow);
        // The profile sets a result once the follow goes through.
        assertTrue(runner.waitFor(() -> shadowOf(profile).getResultIntent() != null));
        runner.back(profile);
        // Robolectric does not deliver that result to the item, so it is handed over here.
        shadowOf(item).receiveResult(profile.getIntent(), shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        // The item takes the follow from the result and shows the notifications bar again.
        assertEquals(View.VISIBLE, notifications.getVisibility());
        view(item, R.id.iv_follow).performClick();
        assertTrue(runner.waitFor(() -> notifications.getVisibility() == View.GONE));
        // The item's follow icon now unfollows the player followed on his profile.
        assertFalse(followed("linehawk@example.com", "hawk1234").contains("4104"));
    }

    @Test
    public void aFollowedPlayersItemShowsHisNotificationsSwitchOn() throws Exception {
        runner.server.store().setPro("benchboss@example.com", true, "2030-01-01 00:00:00");
        // Enables notifications for player 4104 through the API before the item is opened; the
        // switch must then show and be checked from the start.
        runner.call("/Api/v3/notifications/enable/4104.json", "token", token("benchboss@example.com", "boss1234"),
                "email", "benchboss@example.com");
        NewsItemActivity item = openFirstItem("benchboss@example.com", "boss1234");
        SwitchCompat notifications = (SwitchCompat) view(item, R.id.switch_followed_notifications);
        assertTrue(runner.waitFor(() -> notifications.getVisibility() == View.VISIBLE && notifications.isChecked()));
    }

    @Test
    public void sharesBySmsEmailFacebookAndTwitter() {
        // granted at install, as on a device
        shadowOf(runner.app).grantPermissions(android.Manifest.permission.INTERNET);
        NewsItemActivity item = openFirstItem(null, null);
        shadowOf(item).clickMenuItem(R.id.action_sms);
        Intent sms = shadowOf(item).getNextStartedActivity();
        // The SMS share uses the SMS MIME type.
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        // The body is the item's title followed by a link to the runner's local server.
        assertTrue(sms.getStringExtra("sms_body").startsWith(FENWICK_NEWS + " http://127.0.0.1:"));

        shadowOf(item).clickMenuItem(R.id.action_email);
        // The e-mail share is wrapped in a chooser, so the mail intent is taken from its
        // EXTRA_INTENT.
        Intent email = shadowOf(item).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).contains("Drew Fenwick"));
        assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(FENWICK_NEWS));

        shadowOf(item).clickMenuItem(R.id.action_facebook);
        Intent facebook = shadowOf(item).getNextStartedActivity();
        assertNotNull("the Facebook share dialog opens", facebook);

        shadowOf(item).clickMenuItem(R.id.action_twitter);
        // Twitter sharing shows the network error dialog here, and Cancel closes it.
        assertTrue("Twitter is not available here", runner.waitFor(() -> AppRunner.networkErrorButton(item, R.id.btn_cancel) != null));
        AppRunner.networkErrorButton(item, R.id.btn_cancel).performClick();

        // a Facebook share, then a network error: Retry repeats the Facebook share
        shadowOf(item).clickMenuItem(R.id.action_facebook);
        assertNotNull(shadowOf(item).getNextStartedActivity());
        // Having no active network makes the device look offline.
        shadowOf((ConnectivityManager) runner.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((ViewPager) item.findViewById(R.id.news_item_pager)).setCurrentItem(24);
        assertTrue(runner.waitFor(() -> AppRunner.networkErrorButton(item, R.id.btn_retry) != null));
        // Drains the activities already started so the next one read is the one Retry starts.
        while (shadowOf(item).getNextStartedActivity() != null) {
            // screens started before the Retry
        }
        AppRunner.networkErrorButton(item, R.id.btn_retry).performClick();
        runner.settle(100);
        Intent again = shadowOf(item).getNextStartedActivity();
        assertTrue("Retry opens the Facebook share dialog again",
                again != null && again.getComponent().getClassName().equals("com.facebook.FacebookActivity"));
    }

    @Test
    public void guestsAreAskedToLogInBeforeFollowingCommentingOrPredicting() {
        NewsItemActivity item = openFirstItem(null, null);
        assertTrue(runner.waitFor(() -> view(item, R.id.iv_follow) != null && commentCount(item) == 1));
        // A guest's tap on follow brings up the login dialog and a toast.
        view(item, R.id.iv_follow).performClick();
        runner.settle(50);
        assertTrue(shows(item, LoginOptionsDialog.class));
        assertEquals("Please log in first.", ShadowToast.getTextOfLatestToast());

        ((TextView) view(item, R.id.et_prediction_bar)).setText("Nice");
        view(item, R.id.tv_submit_comment).performClick();
        view(item, R.id.prediction_bar_predict_lower_ll).performClick();
        view(item, R.id.submit_prediction_tv).performClick();
        runner.settle(300);
        // Still one comment, so neither the comment nor the prediction was posted.
        assertEquals(1, commentCount(item));
    }

    @Test
    public void notificationsNeedProAndARefusalShowsItsMessage() throws Exception {
        runner.server.store().setPro("benchboss@example.com", true, "2030-01-01 00:00:00");
        String token = token("benchboss@example.com", "boss1234");
        // Follows player 4104 through the API so the notifications switch shows on the item.
        runner.call("/Api/v3/addfavplayer.json", "token", token, "email", "benchboss@example.com", "player_id", "4104");
        NewsItemActivity item = openFirstItem("benchboss@example.com", "boss1234");
        SwitchCompat notifications = (SwitchCompat) view(item, R.id.switch_followed_notifications);
        assertTrue(runner.waitFor(() -> notifications.getVisibility() == View.VISIBLE));

        // the membership ran out since the app started: the server refuses, and says why
        runner.server.store().setPro("benchboss@example.com", false, null);
        // The tap is sent while the account is no longer Pro.
        notifications.performClick();
        // Passes once an alert dialog shows the server's refusal message.
        assertTrue(runner.waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && "Player notifications are part of Pro membership."
                    .equals(shadowOf(dialog).getMessage().toString());
        }));
    }
}
