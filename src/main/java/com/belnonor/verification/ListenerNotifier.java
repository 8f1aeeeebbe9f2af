/*
 * Posts each event as its own Runnable on one shared main-looper Handler, so the listener is
 * called later, on the main thread and in posting order, whatever thread the event came from.
 */
package com.belnonor.verification;

import android.os.Handler;
import android.os.Looper;

import com.belnonor.verification.verification_apps.VerificationApp;

/**
 * Delivers verification events to the host's listener on the main thread.
 */
class ListenerNotifier {

  /**
   * Created once, when the class is first loaded.
   */
  private static final Handler mainHandler = new Handler(Looper.getMainLooper());

  static void notifyListener(final VerificationApp.VerificationListener listener, final VerificationDetail detail) {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        listener.onVerificationEvent(detail);
      }
    });
  }
}
