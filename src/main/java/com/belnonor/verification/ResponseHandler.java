/*
 * Runnable that reads an OkHttp response body as text and hands it to the parser for the
 * verification type, choosing start or confirm parsing by phase.
 */
package com.belnonor.verification;

import java.io.IOException;

import okhttp3.Response;

class ResponseHandler implements Runnable {

  private Response response;
  private VerificationBase verification;
  private RequestPhase phase;
  private VerificationType type;

  public ResponseHandler(Response response, VerificationBase verification, RequestPhase phase, VerificationType type) {
    this.response = response;
    this.verification = verification;
    this.phase = phase;
    this.type = type;
  }

  @Override
  public void run() {
    String body = null;
    try {
      // If reading fails, listeners get error 804, and the parser is still called afterwards with
      // a null body.
      body = response.body().string();
    } catch (IOException exc) {
      // At START no state exists yet, so the failure carries no id.
      ListenerNotifier.notifyListener(verification.verificationApp.getVerificationParams().getVerificationListener(), new VerificationDetail(type, verification.verificationState == null ? null : verification.verificationState.getId(), verification.phoneNumber, VerificationStatus.FAILED,
              new VerificationError(804, "Not able to establish connection to the server", null)));
    }
    ResponseParser parser = ResponseParserFactory.forType(type);
    if (phase == RequestPhase.START) {
      parser.parseStartResponse(verification, body);
    } else {
      parser.parseConfirmResponse(verification, body);
    }
  }
}
