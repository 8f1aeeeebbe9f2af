package com.belnonor.verification.models.requests;

/**
 * Body of the request that confirms a flash call: the calling number as code, session id and time.
 */
public class ConfirmRequest {
  private String code;
  private String sessionId;
  private long timestamp;

  /**
   * The code is the number the flash call came from, not a typed code.
   */
  public ConfirmRequest(String code, String sessionId, long timestamp) {
    this.code = code;
    this.sessionId = sessionId;
    this.timestamp = timestamp;
  }
}
