/*
 * Bundles what a host passes when it sets up verification: the Android context, an app id, a
 * Credentials subclass such as AppCredentials or MasterCredentials, the two listeners and the call
 * limit. Every field is set once by the constructor and only read back through getters, so the
 * object carries no behaviour of its own. The nested types group the listeners and the settings so
 * each travels as one argument.
 */
package com.belnonor.verification.verification_apps;

import android.content.Context;

import com.belnonor.verification.VerificationDetail;
import com.belnonor.verification.creds.Credentials;

/**
 * A verification app as the host sets it up: context, id, credentials, listeners and settings.
 */
public class VerificationApp {

  /**
   * Hears each verification event, on the main thread.
   */
  public interface VerificationListener {
    void onVerificationEvent(VerificationDetail detail);
  }

  /**
   * Hears the countdown of the verification window, down to 0.
   */
  public interface TimerListener {
    /**
     * VerificationTimer calls this about once a second with the remaining milliseconds, and with 0
     * from onFinish, so a listener can treat 0 as the end of the window.
     */
    void onTick(long millisUntilFinished);
  }

  /**
   * Either listener is stored exactly as passed, with no check for null.
   */
  public static class VerificationParams {
    private VerificationListener verificationListener;
    private TimerListener timerListener;

    public VerificationParams(VerificationListener verificationListener, TimerListener timerListener) {
      this.verificationListener = verificationListener;
      this.timerListener = timerListener;
    }

    public VerificationListener getVerificationListener() {
      return verificationListener;
    }

    public TimerListener getTimerListener() {
      return timerListener;
    }
  }

  /**
   * Holds the limit on calls counted within one verification window, stored as given with no range
   * check.
   */
  public static class AppSettings {
    private int maxNoOfCallsInWindowsAllowed;

    public AppSettings(int maxNoOfCallsInWindowsAllowed) {
      this.maxNoOfCallsInWindowsAllowed = maxNoOfCallsInWindowsAllowed;
    }

    public int getMaxNoOfCallsInWindowsAllowed() {
      return maxNoOfCallsInWindowsAllowed;
    }
  }

  private Context context;
  private String id;
  private Credentials credentials;
  private VerificationParams verificationParams;
  private AppSettings appSettings;

  public VerificationApp(Context context, String id, Credentials credentials, VerificationParams verificationParams, AppSettings appSettings) {
    this.context = context;
    this.id = id;
    this.credentials = credentials;
    this.verificationParams = verificationParams;
    this.appSettings = appSettings;
  }

  public Context getContext() {
    return context;
  }

  public String getId() {
    return id;
  }

  public Credentials getCredentials() {
    return credentials;
  }

  public VerificationParams getVerificationParams() {
    return verificationParams;
  }

  public AppSettings getAppSettings() {
    return appSettings;
  }
}
