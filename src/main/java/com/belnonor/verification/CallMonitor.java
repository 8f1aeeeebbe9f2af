package com.belnonor.verification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.belnonor.verification.polling.VerificationPoller;

/**
 * Receives the phone-state broadcasts while a verification runs and hands each ringing call to the
 * poller of the current session.
 */
public class CallMonitor extends BroadcastReceiver {

  private final CallStateHandler callStateHandler;
  private final VerificationCallback callback;
  /**
   * onReceive calls it without a check, so it must be set before register.
   */
  private VerificationPoller poller;
  private CallDetail lastCall;
  /**
   * Tracks registration so that a second unregister does nothing; unregisterReceiver throws for a
   * receiver that is not registered.
   */
  private boolean registered;

  CallMonitor(CallStateHandler callStateHandler, VerificationCallback callback) {
    this.callStateHandler = callStateHandler;
    this.callback = callback;
  }

  void setPoller(VerificationPoller poller) {
    this.poller = poller;
  }

  void register(Context context) {
    context.registerReceiver(this, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    registered = true;
  }

  void unregister(Context context) {
    if (registered) {
      context.unregisterReceiver(this);
      registered = false;
    }
  }

  boolean isRegistered() {
    return registered;
  }

  CallDetail getLastCall() {
    return lastCall;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Null for other phone states and for a ringing broadcast that has no number.
    String number = callStateHandler.getRingingNumber(intent);
    if (number != null) {
      // The time is taken when the broadcast arrives.
      poller.onIncomingCall(number, System.currentTimeMillis());
    }
  }

  /**
   * Called by the poller with its session's state: every ringing call counts in the window, and one
   * from a number the server rings from goes on to the call limit check.
   */
  public void onCallInWindow(VerificationState verificationState, String number, long timestamp) {
    // Counted before the number is checked, so calls from other numbers use up attempts too.
    verificationState.incrementAttempts();
    // An exact string match against the numbers the server rings from.
    if (verificationState.getCodes().contains(number)) {
      lastCall = new CallDetail(number, verificationState.getId(), timestamp);
      // The count passed here includes every ringing call in the window, not just matching ones.
      callback.checkCallLimit(lastCall.getSessionId(), verificationState.getAttemptCount());
    }
  }
}
