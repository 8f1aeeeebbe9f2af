package com.belnonor.verification.models.requests;

/**
 * Body of the request that starts a flash call to a phone number.
 */
public class FlashCallRequest {
  private String phoneNumber;
  private String appId;
  private String verificationAppId;

  /**
   * Three Strings in a row: swapping arguments still compiles, so keep the order.
   */
  public FlashCallRequest(String phoneNumber, String appId, String verificationAppId) {
    this.phoneNumber = phoneNumber;
    this.appId = appId;
    this.verificationAppId = verificationAppId;
  }
}
