/*
 * Holds one verification's server-issued id, codes, attempt limit and count, expiry, retry
 * interval and call records. Each constructor fills only the fields for its flow and leaves the
 * rest at their defaults.
 */
package com.belnonor.verification;

import com.belnonor.verification.models.records.FlashCallRecord;

import java.util.List;

public class VerificationState {
  private String id;
  private List<String> codes;
  private int attemptCount = 0;
  /**
   * Defaults to 6; only the first constructor overrides it.
   */
  private int maxAttempts = 6;
  private long expiryMillis;
  private int retryInterval;
  private List<FlashCallRecord> records;

  VerificationState(String id, List<String> codes, int maxAttempts, long expirySeconds) {
    this.id = id;
    this.codes = codes;
    this.maxAttempts = maxAttempts;
    // Stored in milliseconds, so 45 seconds becomes 45000.
    this.expiryMillis = expirySeconds * 1000;
  }

  VerificationState(String id, long expirySeconds, int retryInterval) {
    this.id = id;
    this.expiryMillis = expirySeconds*1000;
    this.retryInterval = retryInterval;
  }

  VerificationState(List<FlashCallRecord> records, Integer attemptCount) {
    this.records = records;
    // Auto-unboxed, so a null attemptCount throws NullPointerException; in this form id stays null
    // and expiry stays 0.
    this.attemptCount = attemptCount;
  }

  protected long getExpiryMillis() {
    return expiryMillis;
  }

  protected int getRetryInterval() {
    return retryInterval;
  }

  protected String getId() {
    return id;
  }

  protected List<String> getCodes() {
    return codes;
  }

  protected int getMaxAttempts() {
    return maxAttempts;
  }

  protected List<FlashCallRecord> getRecords() {
    return records;
  }

  protected void incrementAttempts() {
    attemptCount++;
  }

  protected int getAttemptCount() {
    return attemptCount;
  }

}
