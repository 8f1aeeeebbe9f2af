package com.belnonor.verification;

/**
 * Why a verification failed: a local code (802, 804, 815) or the server's code and message.
 */
public class VerificationError {
  private int code;
  private String message;
  private String moreInfo;

  /**
   * Local failures use 802, 804 or 815; other codes come from the server.
   */
  VerificationError(int code, String message, String moreInfo) {
    this.code = code;
    this.message = message;
    this.moreInfo = moreInfo;
  }

  public int getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }
}
