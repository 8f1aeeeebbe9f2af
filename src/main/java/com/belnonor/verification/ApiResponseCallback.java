/*
 * Fails the verification straight from OkHttp's thread when the call cannot be made. A reply of
 * any HTTP status is posted to the main looper for ResponseHandler, together with the
 * verification, phase and type. callDetail is used only to name the calling number in the failure
 * log line.
 */
package com.belnonor.verification;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Takes an API reply off OkHttp's thread: the body is handled on the main thread, a failed
 * connection fails the verification with 804.
 */
class ApiResponseCallback implements Callback {

  private final VerificationBase verification;
  private final RequestPhase phase;
  private final VerificationType type;
  private final CallDetail callDetail;

  /**
   * Leaves callDetail null, so the failure log omits the calling number.
   */
  ApiResponseCallback(VerificationBase verification, RequestPhase phase, VerificationType type) {
    this(verification, phase, type, null);
  }

  ApiResponseCallback(VerificationBase verification, RequestPhase phase, VerificationType type, CallDetail callDetail) {
    this.verification = verification;
    this.phase = phase;
    this.type = type;
    this.callDetail = callDetail;
  }

  @Override
  public void onFailure(Call call, IOException exc) {
    Log.d("nOTP/1.7.0", phase + " request failed" + (callDetail == null ? "" : " for call from " + callDetail.getCode()) + ": " + exc.getMessage());
    // notifyStatus itself posts to the main thread through ListenerNotifier, so no hop is needed
    // here.
    verification.notifyStatus(VerificationStatus.FAILED, new VerificationError(804, "Not able to establish connection to the server", null));
  }

  @Override
  public void onResponse(Call call, Response response) {
    // The Response is handed on unread; ResponseHandler reads it on the main thread.
    new Handler(Looper.getMainLooper()).post(new ResponseHandler(response, verification, phase, type));
  }
}
