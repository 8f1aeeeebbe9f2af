package com.belnonor.verification.creds;

/**
 * An app's own key pair within the account: id and secret.
 */
public class AppCredentials extends Credentials {
  /**
   * Both belong to the account whose sid the base class holds.
   */
  private String id;
  private String secret;

  public AppCredentials(String accountSid, String id, String secret) {
    super(accountSid);
    this.id = id;
    this.secret = secret;
  }

  public String getId() {
    return id;
  }

  public String getSecret() {
    return secret;
  }
}
