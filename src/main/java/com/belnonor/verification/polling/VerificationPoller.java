package com.belnonor.verification.polling;

import com.belnonor.verification.CallMonitor;
import com.belnonor.verification.VerificationState;

/**
 * Binds the call monitor to one session: each ringing call is passed on with that session's state.
 */
public class VerificationPoller {

  private final VerificationState verificationState;
  private final CallMonitor callMonitor;

  public VerificationPoller(VerificationState verificationState, CallMonitor callMonitor) {
    this.verificationState = verificationState;
    this.callMonitor = callMonitor;
  }

  /**
   * Nothing is filtered here; the monitor gets every ringing call along with this session's state.
   */
  public void onIncomingCall(String number, long timestamp) {
    callMonitor.onCallInWindow(verificationState, number, timestamp);
  }
}
