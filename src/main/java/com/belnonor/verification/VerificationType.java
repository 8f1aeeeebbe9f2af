package com.belnonor.verification;

/**
 * Kinds of verification; the flash call is NOTP.
 */
public enum VerificationType {
  /**
   * The only kind declared; in a flash call the calling number is the code.
   */
  NOTP
}
