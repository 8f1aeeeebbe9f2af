package com.belnonor.verification;

import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Reads a phone-state broadcast: only a ringing call that carries its number is of interest.
 */
class CallStateHandler {

  /**
   * Null for any state other than RINGING and for a ringing broadcast that carries no number.
   */
  String getRingingNumber(Intent intent) {
    if (!TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
      return null;
    }
    // Without call-log access the broadcast comes without the number; a second one carries it.
    return intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
  }
}
