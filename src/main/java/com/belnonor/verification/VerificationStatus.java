package com.belnonor.verification;

/**
 * States a verification reports to the host's listener.
 */
public enum VerificationStatus {
  /**
   * The only state that is not final; SUCCESS and FAILED end a verification.
   */
  STARTED,
  SUCCESS,
  FAILED
}
