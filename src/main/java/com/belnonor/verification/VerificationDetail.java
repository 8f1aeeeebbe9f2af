package com.belnonor.verification;

/**
 * One event of a verification as the host's listener hears it.
 */
public class VerificationDetail {
  private VerificationType type;
  private String id;
  private PhoneNumber phoneNumber;
  private VerificationStatus status;
  private VerificationError error;

  /**
   * The id is null for events sent before the start reply arrived.
   */
  VerificationDetail(VerificationType type, String id, PhoneNumber phoneNumber, VerificationStatus status, VerificationError error) {
    this.type = type;
    this.id = id;
    this.phoneNumber = phoneNumber;
    this.status = status;
    this.error = error;
  }

  public String getId() {
    return id;
  }

  public PhoneNumber getPhoneNumber() {
    return phoneNumber;
  }

  public VerificationStatus getStatus() {
    return status;
  }

  /**
   * Null unless the status is FAILED.
   */
  public VerificationError getError() {
    return error;
  }
}
