/*
 * Robolectric tests check how MobileProtect reacts when a WebView loads a local file URL. Each
 * test starts MobileProtect with a config, sets the three WebView file-access settings, loads the
 * URL, and compares the MP_ANDROID log and the settings afterwards. The load is reported as SECURE
 * when all three accesses are off and INSECURE otherwise. When the WEBVIEWS entry is enabled, all
 * three accesses are turned off and a further SECURE..._BY_MP line is logged, unless an exception
 * entry matches the caller.
 */
package com.brisario.hooks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brisario.mobileprotect.IndividualConfig;
import com.brisario.mobileprotect.MobileProtect;
import com.brisario.mobileprotect.MobileProtectConfig;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MobileProtectWebviewTest {

    private static final String URL = "file:///android_asset/index.html";
    /**
     * Every logged message ends with this suffix, which names the calling class, here this test,
     * and the app package.
     */
    private static final String CTX = " {context_marker=" + MobileProtectWebviewTest.class.getName() + "} app=com.example.unityplugin";

    private final MobileProtectConfig config = new MobileProtectConfig();
    private WebView webView;

    @Before
    public void setUp() {
        webView = new WebView(RuntimeEnvironment.getApplication());
        MobileProtect.start(RuntimeEnvironment.getApplication(), config);
    }

    @After
    public void tearDown() {
        // MobileProtect keeps its host and config in static fields, so they are cleared to keep
        // each test independent.
        MobileProtect._hostApplication = null;
        MobileProtect._config = null;
    }

    private void webviews(boolean enabled, String... exceptions) {
        // This replaces the WEBVIEWS entry with the given enabled flag and exception list.
        config.getIndividualConfigMap().put(MobileProtectConfig.WEBVIEWS, new IndividualConfig(enabled, Arrays.asList(exceptions)));
    }

    /** Loads URL with the three file accesses set as given; returns the log and the accesses after the load. */
    private String load(boolean file, boolean fromFile, boolean universal) {
        WebSettings s = webView.getSettings();
        s.setAllowFileAccess(file);
        s.setAllowFileAccessFromFileURLs(fromFile);
        s.setAllowUniversalAccessFromFileURLs(universal);
        // The log is cleared first so only this load's messages are returned.
        ShadowLog.clear();
        webView.loadUrl(URL);
        // In every case the load itself still goes through.
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MP_ANDROID")) {
            log.append(item.msg).append('|');
        }
        // The result is each message followed by a '|', then the three settings as "true"/"false"
        // in order, for example "truefalsefalse".
        return log + "" + s.getAllowFileAccess() + s.getAllowFileAccessFromFileURLs() + s.getAllowUniversalAccessFromFileURLs();
    }

    @Test
    public void withoutHostAppLoadsUntouched() {
        // With no host application, nothing is logged and the settings stay as set.
        MobileProtect._hostApplication = null;
        webviews(true);
        assertEquals("truetruetrue", load(true, true, true));
    }

    @Test
    public void withoutWebviewsConfigLogsNotEnabled() {
        // With no WEBVIEWS entry, only "webviews not enabled" is logged and the settings stay as
        // set.
        assertEquals("webviews not enabled|truefalsefalse", load(true, false, false));
    }

    @Test
    public void exceptedCallerLoadsUntouched() {
        // An entry containing this test's full class name after a prefix still excepts it, so
        // nothing is logged or changed.
        webviews(true, "x." + MobileProtectWebviewTest.class.getName());
        assertEquals("truetruetrue", load(true, true, true));
        // An entry naming another class leaves this caller protected.
        webviews(true, "com.torsanex.WebViewDialogBox");
        assertEquals("INSECURE_WEBVIEW_INITIALIZED" + CTX + "|SECURE_WEBVIEW_INITIALIZED_BY_MP" + CTX + "|falsefalsefalse",
                load(false, false, true));
    }

    @Test
    public void fileAccessIsReportedAndTurnedOffWhenEnabled() {
        // Each pass sets exactly one of the three accesses, and each one alone is reported as
        // insecure. When disabled, the setting is left as it was; for example, i=1 ends with
        // "falsetruefalse".
        for (int i = 0; i < 3; i++) {
            webviews(true);
            assertEquals("INSECURE_WEBVIEW_INITIALIZED" + CTX + "|SECURE_WEBVIEW_INITIALIZED_BY_MP" + CTX + "|falsefalsefalse",
                    load(i == 0, i == 1, i == 2));
            webviews(false);
            assertEquals("INSECURE_WEBVIEW_INITIALIZED" + CTX + "|" + (i == 0) + (i == 1) + (i == 2), load(i == 0, i == 1, i == 2));
        }
    }

    @Test
    public void noFileAccessIsSecure() {
        webviews(true);
        // Nothing needs turning off, yet the enabled config still logs the _BY_MP line.
        assertEquals("SECURE_WEBVIEW_INITIALIZED" + CTX + "|SECURE_WEBVIEW_INITIALIZED_BY_MP" + CTX + "|falsefalsefalse",
                load(false, false, false));
        webviews(false);
        assertEquals("SECURE_WEBVIEW_INITIALIZED" + CTX + "|falsefalsefalse", load(false, false, false));
    }
}
