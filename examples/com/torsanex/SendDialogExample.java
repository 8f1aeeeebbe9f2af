/*
 * Runs two clients, alice and bob, against a local TorsaNexServer, and chains the calls through
 * nested callbacks. The dialog's result feeds send, send's success triggers bob's refresh, and the
 * refresh prints bob's waiting requests and releases the latch. The test plays the page itself by
 * finding the dialog's WebView and calling its "UWebView" bridge object with an encoded result
 * message. The main thread then waits up to 10 s on the latch before it stops the server.
 */
package com.torsanex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Shows the send dialog, answers as its page would (picking "bob"), sends the game request to the
 * recipients it gave, and prints what bob's refresh brings.
 */
@RunWith(RobolectricTestRunner.class)
public class SendDialogExample {
    /** Prints a failure; the example has nothing else to do with it. */
    static abstract class Printing<T> implements Callback<T> {
        /**
         * Shared by every callback in the chain; a failure prints and never counts a latch down,
         * so the waiting thread sits out its full 10 s.
         */
        public void onError(TorsaNexError error) {
            System.out.println("failed: " + error);
        }
    }

    /**
     * The one-element array carries the value out of the anonymous callback; if no success arrives
     * within 10 s, null is returned.
     */
    static Client connect(String user) throws InterruptedException {
        final Client[] client = new Client[1];
        final CountDownLatch done = new CountDownLatch(1);
        TorsaNex.connect("example-game", "public", user, "", new Printing<Client>() {
            public void onSuccess(Client value) {
                client[0] = value;
                done.countDown();
            }
        });
        done.await(10, TimeUnit.SECONDS);
        return client[0];
    }

    @Test
    public void run() throws Exception {
        TorsaNexServer server = new TorsaNexServer(Collections.singletonMap("example-game", ""));
        // start returns the server's URL, and it is set as the static API URL before any connect,
        // so both clients talk to this server.
        TorsaNexChannel.apiUrl = server.start();
        final GameRequests alice = connect("alice").getGameRequests();
        final GameRequests bob = connect("bob").getGameRequests();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The same map is passed to the dialog and to send.
        final Map<String, String> data = Collections.singletonMap("level", "3");
        final CountDownLatch done = new CountDownLatch(1);

        // This callback chain only starts once the bridge message below arrives, so it must be
        // registered first.
        alice.showSendDialog(activity, "invite", data, new Printing<GameRequests.GameRequestSendDialogResult>() {
            public void onSuccess(GameRequests.GameRequestSendDialogResult result) {
                System.out.println("dialog recipients: " + Arrays.toString(result.getRecipients()));
                alice.send("invite", data, result.getRecipients(), new Printing<Void>() {
                    public void onSuccess(Void value) {
                        bob.refresh(new Printing<Void>() {
                            public void onSuccess(Void value) {
                                try {
                                    for (GameRequest request : bob.getWaitingRequests()) {
                                        System.out.println("bob has: " + request.getType() + " from " + request.getSenderUserId()
                                                + " at " + request.getCreated() + " " + request.getData());
                                    }
                                } catch (TorsaNexError e) {
                                    System.out.println("failed: " + e);
                                }
                                done.countDown();
                            }
                        });
                    }
                });
            }
        });

        // The page's part: its JavaScript does not run here, so its result message is sent to the bridge.
        WebView webView = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        // The shadow reports the URL the dialog loaded; its scripts are not run.
        System.out.println("dialog page: " + shadowOf(webView).getLastLoadedUrl());
        Map<String, String> message = new HashMap<String, String>();
        message.put("type", "result");
        // The arguments value is itself an encoded dictionary, nested in the outer message, which
        // is encoded again; "bob" becomes the dialog's list of recipients.
        message.put("arguments", StringForm.encodeStringDictionary(Collections.singletonMap("recipients", "bob")));
        ((JavascriptBridge) shadowOf(webView).getJavascriptInterface("UWebView")).UWebViewMessage(StringForm.encodeStringDictionary(message));

        // The await's result is not checked: after 10 s the test goes on and stops the server
        // either way.
        done.await(10, TimeUnit.SECONDS);
        server.stop();
    }
}
