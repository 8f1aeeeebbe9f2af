package com.belnonor.verification.creds;

/**
 * Credentials of a verification account; each kind carries the account sid.
 */
public abstract class Credentials {
  private String accountSid;

  /**
   * Package-private, so only classes in this package can extend Credentials.
   */
  Credentials(String accountSid) {
    this.accountSid = accountSid;
  }

  public String getAccountSid() {
    return accountSid;
  }
}
