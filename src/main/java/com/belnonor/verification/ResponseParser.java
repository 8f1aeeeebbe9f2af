package com.belnonor.verification;

/**
 * Turns a reply body into the next step of a verification.
 */
interface ResponseParser {

  /**
   * Reads a start reply and sets up the verification, or fails it.
   */
  void parseStartResponse(VerificationBase verification, String body);

  /**
   * Reads a confirm reply and reports success, or fails the verification.
   */
  void parseConfirmResponse(VerificationBase verification, String body);
}
