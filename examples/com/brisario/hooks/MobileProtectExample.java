/*
 * Enables the WEBVIEWS entry of the config with an empty string list, starts protection on the
 * Robolectric application, and only then builds a WebView and loads a local asset page. The output
 * comes from Robolectric's captured log for the tag "MP_ANDROID" and from the WebView's shadow and
 * settings after the load.
 */
package com.brisario.hooks;

import android.app.Application;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brisario.mobileprotect.IndividualConfig;
import com.brisario.mobileprotect.MobileProtect;
import com.brisario.mobileprotect.MobileProtectConfig;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

/**
 * The host app starts the protection with WebViews enabled, then loads a page in a WebView that
 * allows file access; prints the events logged and the settings after the load.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileProtectExample {

    @Test
    public void loadPage() {
        Application app = RuntimeEnvironment.getApplication();
        MobileProtectConfig config = new MobileProtectConfig();
        config.getIndividualConfigMap().put(MobileProtectConfig.WEBVIEWS,
                new IndividualConfig(true, Collections.<String>emptyList()));
        MobileProtect.start(app, config);

        WebView webView = new WebView(app);
        // File access is turned on before loadUrl; the three settings printed at the end show
        // their state after the load.
        webView.getSettings().setAllowFileAccess(true);
        webView.loadUrl("file:///android_asset/index.html");

        // ShadowLog keeps the log calls made during the test; only entries under "MP_ANDROID" are
        // printed, in the order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MP_ANDROID")) {
            System.out.println("event: " + item.msg);
        }
        WebSettings settings = webView.getSettings();
        // The shadow records the last URL passed to loadUrl; Robolectric does not render the page.
        System.out.println("loaded: " + Shadows.shadowOf(webView).getLastLoadedUrl());
        System.out.println("allowFileAccess=" + settings.getAllowFileAccess()
                + " allowFileAccessFromFileURLs=" + settings.getAllowFileAccessFromFileURLs()
                + " allowUniversalAccessFromFileURLs=" + settings.getAllowUniversalAccessFromFileURLs());
    }
}
