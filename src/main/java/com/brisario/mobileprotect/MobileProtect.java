package com.brisario.mobileprotect;

import android.app.Application;

/**
 * Entry point of the protection: the host app starts it with its Application and its config; the
 * hooks read both from here.
 */
public class MobileProtect {

    public static Application _hostApplication;

    public static MobileProtectConfig _config;

    /**
     * Both stay null until start runs; a later call replaces them.
     */
    public static void start(Application hostApplication, MobileProtectConfig config) {
        _config = config;
        _hostApplication = hostApplication;
    }
}
