package com.belnonor.verification;

/**
 * Posted for the end of the verification window; reports the timeout to the result listener.
 */
class TimeoutTask implements Runnable {

  private final VerificationBase.ResultListener resultListener;

  TimeoutTask(VerificationBase.ResultListener resultListener) {
    this.resultListener = resultListener;
  }

  @Override
  public void run() {
    // A timeout carries no code or session id.
    resultListener.onResult(new VerificationResult("timeout", null, null));
  }
}
