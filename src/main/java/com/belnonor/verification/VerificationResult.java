package com.belnonor.verification;

/**
 * Outcome handed to the result listener: "success" for an accepted call, "timeout" at expiry.
 */
class VerificationResult {
  private String status;
  private String code;
  private String sessionId;

  VerificationResult(String status, String code, String sessionId) {
    this.status = status;
    this.code = code;
    this.sessionId = sessionId;
  }

  /**
   * Either "success" or "timeout".
   */
  String getStatus() {
    return status;
  }
}
