package com.belnonor.verification.models.records;

/**
 * A flash call as the server created it: id, the number it rings from, expiry in seconds and the
 * most confirmations it takes.
 */
public class FlashCallRecord {
  private String id;
  private String from;
  /**
   * In seconds; a countdown over it needs expiry times 1000, since the timer takes milliseconds.
   */
  private long expiry;
  private int maxAttempts;

  public String getId() {
    return id;
  }

  public String getFrom() {
    return from;
  }

  public long getExpiry() {
    return expiry;
  }

  public int getMaxAttempts() {
    return maxAttempts;
  }
}
