package com.torsanex;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * A dialog showing the service's web page for one dialog, loaded from apiUrl + "/dialog/" + name
 * with the args and the player token as its query. The page talks through a JavascriptBridge named
 * "UWebView"; its "result" message ends the dialog with the page's arguments, its "close" message
 * or the back key ends it with ErrorCode.DialogClosed.
 */
class WebViewDialogBox implements IMessageCallback {
    private final Activity activity;
    private final Dialog dialog;
    private final Callback<Map<String, String>> callback;

    /**
     * Shows the dialog on the activity's UI thread.
     */
    static void show(final Activity activity, final String dialog, final Map<String, String> args, final String token,
                     final Callback<Map<String, String>> callback) {
        // show may be called from any thread, but the Dialog and WebView must be built on the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                new WebViewDialogBox(activity, dialog, args, token, callback);
            }
        });
    }

    private WebViewDialogBox(Activity activity, String name, Map<String, String> args, String token,
                             final Callback<Map<String, String>> callback) {
        this.activity = activity;
        this.callback = callback;
        dialog = new Dialog(activity);
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // The page calls the bridge by the name "UWebView", so renaming it cuts off the page's
        // result and close messages.
        webView.addJavascriptInterface(new JavascriptBridge(this, activity), "UWebView");
        dialog.setContentView(webView);
        // This runs for the back key and for the dialog.cancel() of a "close" message, so both
        // report DialogClosed.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface d) {
                callback.onError(new TorsaNexError(ErrorCode.DialogClosed, "The dialog was closed."));
            }
        });
        // This copy keeps the caller's map unchanged. A "token" key in args is replaced by the
        // player token.
        Map<String, String> query = new HashMap<String, String>(args);
        query.put("token", token);
        webView.loadUrl(TorsaNexChannel.apiUrl + "/dialog/" + name + "?" + StringForm.encodeStringDictionary(query));
        dialog.show();
    }

    /**
     * Called by the bridge on its own thread; handled on the UI thread, once per dialog.
     */
    public void onMessage(final Map<String, String> message) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // After the first result or close the dialog no longer shows, so later messages
                // are dropped and the callback fires at most once.
                if (!dialog.isShowing()) {
                    return;
                }
                if ("result".equals(message.get("type"))) {
                    // dismiss rather than cancel, so the cancel listener does not also report
                    // DialogClosed after the success.
                    dialog.dismiss();
                    callback.onSuccess(StringForm.decodeStringDictionary(message.get("arguments")));
                } else if ("close".equals(message.get("type"))) {
                    // A message of any other type is ignored and the dialog stays open.
                    dialog.cancel();
                }
            }
        });
    }
}
