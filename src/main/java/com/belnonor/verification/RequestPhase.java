package com.belnonor.verification;

/**
 * Which step a reply answers: starting the verification or confirming the call.
 */
enum RequestPhase {
  /**
   * Tells the reply handler which parse method to call.
   */
  START,
  CONFIRM
}
