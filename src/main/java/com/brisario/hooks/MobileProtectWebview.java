package com.brisario.hooks;

import android.os.Build;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brisario.mobileprotect.IndividualConfig;
import com.brisario.mobileprotect.MobileProtect;
import com.brisario.mobileprotect.MobileProtectConfig;
import com.brisario.mobileprotect.model.EventContext;
import com.brisario.mobileprotect.model.SdkEvent;

import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

/**
 * AspectJ aspect that wraps WebView.loadUrl(String) calls, reports whether the WebView allows file
 * access and, when its config is enabled, turns that access off before the load.
 */
@Aspect
public class MobileProtectWebview {

    /**
     * Throws, with the cause saved by the static initializer, when creating the singleton failed.
     */
    public static MobileProtectWebview aspectOf() {
        if (perSingletonInstance ==  null) {
            throw new NoAspectBoundException("com.brisario.hooks.MobileProtectWebview",
            initFailureCause);
        }
        return perSingletonInstance;
    }

    public static boolean hasAspect() {
        return perSingletonInstance != null;
    }

     /**
      * Applies at every call site of loadUrl(String); each branch below must call proceed exactly
      * once, or the page never loads.
      */
     @Around(value = "call(void android.webkit.WebView.loadUrl(String)) && args (url)")
    public void aroundLoadUrl(ProceedingJoinPoint proceedingJoinPoint, String url) throws Throwable{

        // Make sure a host application was provided
        if(MobileProtect._hostApplication == null) {
            // Nothing to do
            proceedingJoinPoint.proceed(proceedingJoinPoint.getArgs());
            return;
        }

        // Get mobile protect configuration for Webviews config
        IndividualConfig individualConfig = MobileProtect._config.getIndividualConfigMap().get(MobileProtectConfig.WEBVIEWS);

        // Check if webviews hook is enabled
        if (individualConfig == null) { // Individual config for webviews is not present
            // Without a WEBVIEWS entry nothing is logged or changed.
            Log.d("MP_ANDROID", "webviews not enabled");
            // Nothing to do
            proceedingJoinPoint.proceed(proceedingJoinPoint.getArgs());
            return;

        }


        // Check if the host app wants to skip a class by name

        // Get the stacktrace to get the name of the class who called
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();

        // Each exception entry is tested by substring, so an entry skips every caller whose class
        // name occurs inside it.
        String contextMarker = CallStackInspector.getInvokingClassName(stackTraceElements, "");
        for( String p: individualConfig.getExceptionList()){
            if(p.contains(contextMarker))
            {
                //Nothing to do, proceed with normal instructions
                proceedingJoinPoint.proceed(proceedingJoinPoint.getArgs());
                return;
            }
        }


        // The same map is reused for every event logged in this call.
        Map<String, String> contextMap = new HashMap<>();

        // Add the calling class to the contextMap
        contextMap.put("context_marker",contextMarker);

        // Get webView caller settings
        WebView webview = ((WebView) proceedingJoinPoint.getTarget());
        // Settings are read on the target WebView, so changes below affect that instance for this
        // and later loads.
        WebSettings webviewSettings = webview.getSettings();
        /*
         Check if the instance of the webview is insecure
         fileContent URLs access is to be justified by the host app
         a contentProvider can be used instead
         */
        boolean  isWebviewSecure = true;


        // Check if file access is available
        if( webviewSettings.getAllowFileAccess() == true )
        {
            // Any one of the three file-access flags marks the WebView insecure.
            isWebviewSecure = false;
        }


        // Check if  access to file from file url
        // this is available API > = 16

        boolean allowFileURLAccess = Build.VERSION.SDK_INT >= 16 ? webviewSettings.getAllowFileAccessFromFileURLs() : false;
        if(allowFileURLAccess == true)
        {
            isWebviewSecure = false;
        }


        // Check if  accessing files from universal resource identifier
        // this is available in API > = 16
        boolean allowUniversalFileURLAccess =  Build.VERSION.SDK_INT >= 16 ? webviewSettings.getAllowUniversalAccessFromFileURLs() : false;
        if(allowUniversalFileURLAccess == true)
        {
            isWebviewSecure = false;
        }



        // The secure or insecure event is always logged before any change, so it reflects the
        // WebView as the app configured it.
        if(isWebviewSecure)
        {
            // Send the secure webview detection event
            SdkEvent.logNewEvent(SECURE_WEBVIEW_INITIALIZED, new EventContext(contextMap), MobileProtect._hostApplication);
        }
        else {
            // The webview is not secure
            SdkEvent.logNewEvent(INSECURE_WEBVIEW_INITIALIZED, new EventContext(contextMap), MobileProtect._hostApplication);
        }

        // Mobile Protect event
        // turn off file access for the system
        if (individualConfig.isEnabled()) {

            // Access is only turned off when the config is enabled; otherwise the app is reported
            // on but left untouched.
            webviewSettings.setAllowFileAccess(false);
            // disable file URL access
            if(Build.VERSION.SDK_INT >=16)
                webviewSettings.setAllowFileAccessFromFileURLs(false);
            if(Build.VERSION.SDK_INT >= 16)
                webviewSettings.setAllowUniversalAccessFromFileURLs(false);

            // Logged in addition to the earlier event.
            SdkEvent.logNewEvent(SECURE_WEBVIEW_INITIALIZED_BY_MP, new EventContext(contextMap), MobileProtect._hostApplication);
        }

        // Call the original WebView.loadUrl method
        proceedingJoinPoint.proceed(proceedingJoinPoint.getArgs());
    }



    /**
     * Set once by the static initializer; stays null if that failed, which hasAspect reports.
     */
    public static MobileProtectWebview perSingletonInstance;
    private static final String SECURE_WEBVIEW_INITIALIZED = "SECURE_WEBVIEW_INITIALIZED";

    private static final String INSECURE_WEBVIEW_INITIALIZED = "INSECURE_WEBVIEW_INITIALIZED";

    private static final String SECURE_WEBVIEW_INITIALIZED_BY_MP = "SECURE_WEBVIEW_INITIALIZED_BY_MP";

    private static Throwable initFailureCause;

    static {
        // A failure here is kept in initFailureCause instead of failing class loading, and
        // aspectOf rethrows it later.
        try {
            postClinit();
        } catch (Throwable th) {
            initFailureCause = th;
        }
    }

    private static void postClinit() {
        perSingletonInstance = new MobileProtectWebview();
    }
}
