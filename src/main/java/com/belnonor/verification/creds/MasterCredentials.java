/*
 * Holds an account sid with a master key and token, each set once by the constructor and only read
 * back through getters.
 */
package com.belnonor.verification.creds;

/**
 * The account's master key and token.
 */
public class MasterCredentials extends Credentials {
  private String masterKey;
  private String masterToken;

  public MasterCredentials(String accountSid, String masterKey, String masterToken) {
    super(accountSid);
    this.masterKey = masterKey;
    this.masterToken = masterToken;
  }

  public String getMasterKey() {
    return masterKey;
  }

  public String getMasterToken() {
    return masterToken;
  }
}
