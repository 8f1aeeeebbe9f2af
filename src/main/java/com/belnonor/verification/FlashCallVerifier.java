/*
 * Drives a flash-call phone verification against the service's REST API. requestFlashCall records
 * the number and POSTs a start request. startVerification then wires a CallMonitor with a poller,
 * a countdown timer and a delayed timeout, all sized by the state's expiry. confirmCode PUTs a
 * detected call's code to the same flash-call resource, and checkCallLimit or onTimeout end
 * monitoring by unregistering the monitor. Responses go to ApiResponseCallback tagged with the
 * request phase. State such as phoneNumber, verificationState, handler and resultListener is
 * inherited from VerificationBase.
 */
package com.belnonor.verification;

import android.util.Log;

import com.belnonor.verification.identity.AppIdentity;
import com.belnonor.verification.models.requests.ConfirmRequest;
import com.belnonor.verification.models.requests.FlashCallRequest;
import com.belnonor.verification.polling.VerificationPoller;
import com.belnonor.verification.verification_apps.VerificationApp;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class FlashCallVerifier extends VerificationBase implements VerificationCallback {

  public FlashCallVerifier(VerificationApp verificationApp) {
    super(verificationApp);
    // Created in both constructors, so the monitor exists before startVerification or any limit
    // check uses it.
    callMonitor = new CallMonitor(new CallStateHandler(), this);
  }

  FlashCallVerifier(VerificationApp verificationApp, boolean isCompleted, VerificationState verificationState) {
    super(verificationApp, isCompleted, verificationState);
    callMonitor = new CallMonitor(new CallStateHandler(), this);
  }


  @Override
  void startVerification() {
    // The poller is attached before registering, so monitoring starts with it in place; it shares
    // this verification's state.
    callMonitor.setPoller(new VerificationPoller(this.verificationState, callMonitor));
    callMonitor.register(this.verificationApp.getContext());
    timer = new VerificationTimer(this.verificationApp.getVerificationParams().getTimerListener(), this.verificationState.getExpiryMillis());
    ListenerNotifier.notifyListener(this.verificationApp.getVerificationParams().getVerificationListener(), new VerificationDetail(VerificationType.NOTP, this.verificationState.getId(), phoneNumber, VerificationStatus.STARTED, null));
    // Timeout and timer use the same expiry: for a state built with 60 seconds, both run for 60000
    // ms.
    handler.postDelayed(new TimeoutTask(resultListener), this.verificationState.getExpiryMillis());
    timer.start();
  }

  @Override
  void confirmCode(CallDetail callDetail) {
    Gson gson = new GsonBuilder().create();
    ConfirmRequest request = new ConfirmRequest(callDetail.getCode(), callDetail.getSessionId(), callDetail.getTimestamp());

    String body = gson.toJson(request);
    String accountSid = verificationApp.getCredentials().getAccountSid();
    String requestId = this.verificationState.getId();
    // Requires verificationState from the start phase, since its id names the flash call being
    // confirmed.
    String url = "https://notp.belnonor.com/v3/accounts/" + accountSid + "/flashcalls/" + requestId;
    ApiRequest requestInfo = new ApiRequest(url, body, RequestMethod.PUT, verificationApp.getCredentials());
    ApiResponseCallback responseHandler = new ApiResponseCallback(this, RequestPhase.CONFIRM, VerificationType.NOTP, callDetail);

    ApiClient.execute(requestInfo, responseHandler);
  }

  @Override
  public void requestFlashCall(PhoneNumber phoneNumberModel) {
    // Stored first so that every later status notification carries this number.
    phoneNumber = phoneNumberModel;
    Gson gson = new GsonBuilder().create();
    String accountSid = verificationApp.getCredentials().getAccountSid();
    String requestUrl = "https://notp.belnonor.com/v3/accounts/" + accountSid + "/flashcalls";
    String appId = new AppIdentity(verificationApp.getContext()).getAppId();
    FlashCallRequest requestModel = new FlashCallRequest(phoneNumberModel.toString(), appId, verificationApp.getId());
    String requestBody = gson.toJson(requestModel, FlashCallRequest.class);
    ApiRequest requestInfo = new ApiRequest(requestUrl, requestBody, RequestMethod.POST, verificationApp.getCredentials());
    ApiResponseCallback handler = new ApiResponseCallback(this, RequestPhase.START, VerificationType.NOTP);
    ApiClient.execute(requestInfo, handler);

  }


  @Override
  public void checkCallLimit(String sessionId, int currentNoOfCalls) {
    // The limit is inclusive: with a maximum of 3, a third call in the window succeeds and a
    // fourth fails with error 815.
    if (currentNoOfCalls <= verificationApp.getAppSettings().getMaxNoOfCallsInWindowsAllowed()) {
      VerificationResult result = new VerificationResult("success", null, sessionId);
      resultListener.onResult(result);
    } else {
      Log.d("nOTP/1.7.0", "Too many calls in window...failing verification!! Current Calls in window:" + currentNoOfCalls);
      ListenerNotifier.notifyListener(verificationApp.getVerificationParams().getVerificationListener(), new VerificationDetail(VerificationType.NOTP, verificationState.getId(), phoneNumber, VerificationStatus.FAILED,
              new VerificationError(815, "Too many calls in window. Please try again.", "")));
    }
    // Reached on both branches, so monitoring stops after one limit check whatever its outcome.
    callMonitor.unregister(verificationApp.getContext());
  }

  @Override
  void onTimeout() {
    // Reports error 802 with the stored phone number and state id, then stops listening for calls.
    ListenerNotifier.notifyListener(verificationApp.getVerificationParams().getVerificationListener(), new VerificationDetail(VerificationType.NOTP, verificationState.getId(), phoneNumber, VerificationStatus.FAILED,
            new VerificationError(802, "verification was not successful within specified time limit", null)));
    callMonitor.unregister(verificationApp.getContext());
  }
}
