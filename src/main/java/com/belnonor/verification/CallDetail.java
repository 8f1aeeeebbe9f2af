package com.belnonor.verification;

/**
 * A call seen during verification: its code (the calling number), session id and time.
 */
class CallDetail {
  private String code;
  private String sessionId;
  private long timestamp;

  /**
   * The code is the calling number, and the session id is the verification's id.
   */
  CallDetail(String code, String sessionId, long timestamp) {
    this.code = code;
    this.sessionId = sessionId;
    this.timestamp = timestamp;
  }

  String getCode() {
    return code;
  }

  String getSessionId() {
    return sessionId;
  }

  long getTimestamp() {
    return timestamp;
  }
}
