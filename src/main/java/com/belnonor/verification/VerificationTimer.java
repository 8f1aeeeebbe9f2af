package com.belnonor.verification;

import android.os.CountDownTimer;

import com.belnonor.verification.verification_apps.VerificationApp;

/**
 * Counts the verification window down to the host's timer listener, once a second.
 */
class VerificationTimer extends CountDownTimer {

  private final VerificationApp.TimerListener timerListener;

  VerificationTimer(VerificationApp.TimerListener timerListener, long millisInFuture) {
    // Ticks every 1000 ms, so the listener gets about one call a second plus the final 0.
    super(millisInFuture, 1000);
    this.timerListener = timerListener;
  }

  @Override
  public void onTick(long millisUntilFinished) {
    timerListener.onTick(millisUntilFinished);
  }

  @Override
  public void onFinish() {
    // The finish is passed on as a tick of 0, so the listener sees the end without a callback of
    // its own.
    timerListener.onTick(0);
  }
}
