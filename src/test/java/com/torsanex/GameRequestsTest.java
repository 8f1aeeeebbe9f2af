/*
 * Tests game requests against a local TorsaNexServer: sending to several users, refreshing to
 * fetch waiting requests, deleting, and passing play codes from one refresh to the next. The
 * dialog tests show the send dialog and check the WebView's loaded address and query. They then
 * feed StringForm-encoded messages into its JavascriptBridge as the page's reply. The last test
 * drives a bridge directly to check that it opens email and text choosers, sets the clipboard and
 * hands any other message to its callback.
 */
package com.torsanex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.ClipboardManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameRequestsTest {
    private TorsaNexServer server;
    /**
     * setup() takes the activity through create, start and resume, so dialogs can be shown on it.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void start() throws Exception {
        server = new TorsaNexServer(Collections.singletonMap("g", ""));
        TorsaNexChannel.apiUrl = server.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Connects as the given user to game g and waits for the client, whose GameRequests every test
     * drives.
     */
    static GameRequests connect(String user) throws Exception {
        TorsaNexTest.Result<Client> result = new TorsaNexTest.Result<Client>();
        TorsaNex.connect("g", "public", user, "", result);
        return result.await().value.getGameRequests();
    }

    static void ok(TorsaNexTest.Result<Void> result) throws Exception {
        assertNull(result.await().error);
    }

    /**
     * Refreshes and returns the waiting requests; until a refresh completes, getWaitingRequests
     * throws GameRequestsNotLoaded, as the first test shows.
     */
    static GameRequest[] refresh(GameRequests requests) throws Exception {
        TorsaNexTest.Result<Void> result = new TorsaNexTest.Result<Void>();
        requests.refresh(result);
        ok(result);
        return requests.getWaitingRequests();
    }

    static void send(GameRequests from, String type, String... to) throws Exception {
        TorsaNexTest.Result<Void> result = new TorsaNexTest.Result<Void>();
        // Every request carries the same data, level 3, which recipients must read back unchanged.
        from.send(type, Collections.singletonMap("level", "3"), to, result);
        ok(result);
    }

    /** What the page sends: its type and its arguments (key, value, ...), in StringForm. */
    static String message(String type, String... arguments) {
        // Arguments must come in pairs: an odd count reads past the end of the array. The encoded
        // arguments map is nested as one value of the outer dictionary.
        Map<String, String> args = new HashMap<String, String>(), message = new HashMap<String, String>();
        for (int i = 0; i < arguments.length; i += 2) {
            args.put(arguments[i], arguments[i + 1]);
        }
        message.put("type", type);
        message.put("arguments", StringForm.encodeStringDictionary(args));
        return StringForm.encodeStringDictionary(message);
    }

    @Test
    public void sendThenRefreshShowsRequestToEachRecipient() throws Exception {
        GameRequests alice = connect("alice"), bob = connect("bob"), carol = connect("carol");
        try {
            bob.getWaitingRequests();
            fail();
        } catch (TorsaNexError e) {
            assertEquals(ErrorCode.GameRequestsNotLoaded, e.getErrorCode());
        }
        // created is checked against the clock before the send and after the refresh, so it must
        // fall between those two times.
        long before = System.currentTimeMillis();
        send(alice, "invite", "bob", "carol");
        for (GameRequests recipient : Arrays.asList(bob, carol)) {
            GameRequest[] waiting = refresh(recipient);
            assertEquals(1, waiting.length);
            assertEquals("invite", waiting[0].getType());
            assertEquals("alice", waiting[0].getSenderUserId());
            assertTrue(waiting[0].getCreated().getTime() >= before && waiting[0].getCreated().getTime() <= System.currentTimeMillis());
            assertEquals(Collections.singletonMap("level", "3"), waiting[0].getData());
        }
        // The sender's own list stays empty: a request goes only to its recipients.
        assertEquals(0, refresh(alice).length);
        // Each refresh sends the play codes the one before received.
        String codes = PlayCodes.getInstance().getPlayCodes().toString();
        refresh(alice);
        assertEquals(codes, server.playCodesReceived.toString());
        assertNotEquals(codes, PlayCodes.getInstance().getPlayCodes().toString());
    }

    @Test
    public void deleteLeavesTheRestInCache() throws Exception {
        GameRequests alice = connect("alice"), bob = connect("bob");
        send(alice, "first", "bob");
        send(alice, "second", "bob");
        GameRequest[] waiting = refresh(bob);
        TorsaNexTest.Result<Void> result = new TorsaNexTest.Result<Void>();
        // Deleting the first request leaves the second in the local list without a refresh, so
        // delete updates the cached list itself.
        bob.delete(new GameRequest[]{waiting[0]}, result);
        ok(result);
        assertEquals(1, bob.getWaitingRequests().length);
        assertEquals(waiting[1].getId(), bob.getWaitingRequests()[0].getId());
        result = new TorsaNexTest.Result<Void>();
        // Deleting null succeeds, and a fresh refresh from the server still puts the second
        // request first.
        bob.delete(null, result);
        ok(result);
        assertEquals(waiting[1].getId(), refresh(bob)[0].getId());
    }

    /** Shows the send dialog; returns its WebView's bridge after checking the page's address. */
    private JavascriptBridge showSendDialog(GameRequests requests, TorsaNexTest.Result<GameRequests.GameRequestSendDialogResult> result) {
        // The dialog's content view holds the WebView as its first child. Its address must be
        // apiUrl plus /dialog/sendgamerequest, with a query decoding to the request type, a token
        // and the encoded request data.
        requests.showSendDialog(activity, "invite", Collections.singletonMap("level", "3"), result);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView webView = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        String[] url = shadowOf(webView).getLastLoadedUrl().split("\\?", 2);
        assertEquals(TorsaNexChannel.apiUrl + "/dialog/sendgamerequest", url[0]);
        Map<String, String> query = StringForm.decodeStringDictionary(url[1]);
        assertEquals("invite", query.get("requestType"));
        assertNotNull(query.get("token"));
        assertEquals(Collections.singletonMap("level", "3"), StringForm.decodeStringDictionary(query.get("requestData")));
        // UWebView is the name the page's script uses to reach the bridge.
        return (JavascriptBridge) shadowOf(webView).getJavascriptInterface("UWebView");
    }

    @Test
    public void sendDialogGivesRecipientsOrDialogClosed() throws Exception {
        GameRequests alice = connect("alice");
        TorsaNexTest.Result<GameRequests.GameRequestSendDialogResult> result = new TorsaNexTest.Result<GameRequests.GameRequestSendDialogResult>();
        // The recipients value is itself encoded: & separates names and %26 decodes to &, so
        // bob%26x&carol gives bob&x and carol. A result also closes the dialog.
        showSendDialog(alice, result).UWebViewMessage(message("result", "recipients", "bob%26x&carol"));
        assertArrayEquals(new String[]{"bob&x", "carol"}, result.await().value.getRecipients());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        result = new TorsaNexTest.Result<GameRequests.GameRequestSendDialogResult>();
        // A result with no recipients still succeeds, with an empty array rather than null.
        showSendDialog(alice, result).UWebViewMessage("type=result");
        assertArrayEquals(new String[0], result.await().value.getRecipients());

        result = new TorsaNexTest.Result<GameRequests.GameRequestSendDialogResult>();
        showSendDialog(alice, result).UWebViewMessage("type=close");
        // Closing through the page or the back key both end with DialogClosed, reported only after
        // the main looper runs, so the report is posted rather than made at once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ErrorCode.DialogClosed, result.await().error.getErrorCode());

        result = new TorsaNexTest.Result<GameRequests.GameRequestSendDialogResult>();
        showSendDialog(alice, result);
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ErrorCode.DialogClosed, result.await().error.getErrorCode());
    }

    @Test
    public void bridgeOpensChoosersSetsClipboardAndPassesTheRest() {
        final Map<String, String> got = new HashMap<String, String>();
        // The callback records whatever the bridge hands on, so got stays empty for messages the
        // bridge handles itself.
        JavascriptBridge bridge = new JavascriptBridge(new IMessageCallback() {
            public void onMessage(Map<String, String> message) {
                got.putAll(message);
            }
        }, activity);
        bridge.UWebViewMessage(message("send.email", "recipient", "a@b.c", "subject", "Hi", "body", "Come"));
        // The bridge starts a chooser; the email intent inside is typed message/rfc822 and carries
        // the recipient as a one-element EXTRA_EMAIL array.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertArrayEquals(new String[]{"a@b.c"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hi", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Come", email.getStringExtra(Intent.EXTRA_TEXT));

        bridge.UWebViewMessage(message("send.text", "recipient", "555", "body", "Come"));
        Intent text = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The text message uses the address and sms_body extras rather than the EXTRA_ constants.
        assertEquals("555", text.getStringExtra("address"));
        assertEquals("Come", text.getStringExtra("sms_body"));
        bridge.UWebViewMessage(message("send.email", "body", "Come"));
        // With no recipient, the email intent leaves EXTRA_EMAIL unset rather than holding an
        // empty array.
        assertFalse(((Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).hasExtra(Intent.EXTRA_EMAIL));

        bridge.UWebViewMessage(message("clipboard.set", "text", "code+1"));
        // The plus sign must survive encoding and decoding unchanged, not turn into a space.
        assertEquals("code+1", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertTrue(got.isEmpty());

        // A message of any other type reaches the callback with every field, type included.
        bridge.UWebViewMessage("type=other&x=1");
        assertEquals("other", got.get("type"));
        assertEquals("1", got.get("x"));
    }
}
