package com.belnonor.verification;

import com.belnonor.verification.models.records.FlashCallRecord;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collections;

/**
 * Gives the reply parser for a verification type.
 */
class ResponseParserFactory {

  /**
   * The type is not looked at, so every type gets the flash-call parser.
   */
  static ResponseParser forType(VerificationType type) {
    return new NotpResponseParser();
  }

  /**
   * Flash-call replies: a refusal carries errorCode and errorMessage; a started flash call its
   * record; a confirmation its status.
   */
  private static class NotpResponseParser implements ResponseParser {

    @Override
    public void parseStartResponse(VerificationBase verification, String body) {
      JsonObject reply = read(verification, body);
      if (reply != null) {
        FlashCallRecord record = new Gson().fromJson(reply, FlashCallRecord.class);
        // The state holds a single code, the number the server rings from, and replaces any
        // earlier state.
        verification.verificationState = new VerificationState(record.getId(), Collections.singletonList(record.getFrom()), record.getMaxAttempts(), record.getExpiry());
        // Started only after the state is set, because the call monitor reads its codes.
        verification.startVerification();
      }
    }

    @Override
    public void parseConfirmResponse(VerificationBase verification, String body) {
      if (read(verification, body) != null) {
        // Any reply without errorCode counts as success; its other fields are not read.
        verification.notifyStatus(VerificationStatus.SUCCESS, null);
      }
    }

    /**
     * The reply as JSON, or null once a refusal or an unreadable reply has failed the verification.
     * A null body was already reported by ResponseHandler.
     */
    private JsonObject read(VerificationBase verification, String body) {
      // Nothing is notified here, so the null body is reported only once.
      if (body == null) {
        return null;
      }
      JsonObject reply;
      try {
        // Malformed JSON and JSON that is not an object both throw RuntimeExceptions, and both end
        // up at 804.
        reply = JsonParser.parseString(body).getAsJsonObject();
      } catch (RuntimeException exc) {
        verification.notifyStatus(VerificationStatus.FAILED, new VerificationError(804, "Not able to read the server's reply", null));
        return null;
      }
      // A reply with errorCode fails the verification with the server's own code and message.
      if (reply.has("errorCode")) {
        verification.notifyStatus(VerificationStatus.FAILED, new VerificationError(reply.get("errorCode").getAsInt(), reply.get("errorMessage").getAsString(), null));
        return null;
      }
      return reply;
    }
  }
}
