package com.belnonor.verification;

/**
 * What the host app and the call monitor ask of a flash-call verification.
 */
interface VerificationCallback {

  void requestFlashCall(PhoneNumber phoneNumber);

  /**
   * currentNoOfCalls counts every ringing call in the window, including ones from other numbers.
   */
  void checkCallLimit(String sessionId, int currentNoOfCalls);
}
