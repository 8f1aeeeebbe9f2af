package com.belnonor.verification;

/**
 * The phone number to verify, from its country calling code and national number.
 */
public class PhoneNumber {
  private String countryCode;
  private String number;

  public PhoneNumber(String countryCode, String number) {
    this.countryCode = countryCode;
    this.number = number;
  }

  /**
   * The number in E.164 form, as the server takes it.
   */
  @Override
  public String toString() {
    // No separators are added, and countryCode must not carry its own "+": ("44", "7700900123")
    // gives "+447700900123".
    return "+" + countryCode + number;
  }
}
