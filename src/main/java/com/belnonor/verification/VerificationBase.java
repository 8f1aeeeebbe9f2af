package com.belnonor.verification;

import android.os.Handler;
import android.os.Looper;

import com.belnonor.verification.verification_apps.VerificationApp;

/**
 * State and steps shared by the verification flows; the subclass starts, confirms and times out.
 */
abstract class VerificationBase {

  /**
   * Hears the outcome of a matched call ("success") or of the timeout task.
   */
  interface ResultListener {
    void onResult(VerificationResult result);
  }

  VerificationApp verificationApp;
  VerificationState verificationState;
  PhoneNumber phoneNumber;
  CallMonitor callMonitor;
  VerificationTimer timer;
  final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Set only by the constructor.
   */
  private boolean isCompleted;

  final ResultListener resultListener = new ResultListener() {
    @Override
    public void onResult(VerificationResult result) {
      if (isCompleted) {
        return;
      }
      if ("success".equals(result.getStatus())) {
        // The last call seen is the one that matched and triggered the limit check.
        confirmCode(callMonitor.getLastCall());
      } else if (callMonitor.isRegistered()) {
        // Every outcome ends the monitoring, so a timeout only counts while calls are still watched.
        onTimeout();
      }
    }
  };

  VerificationBase(VerificationApp verificationApp) {
    this.verificationApp = verificationApp;
  }

  VerificationBase(VerificationApp verificationApp, boolean isCompleted, VerificationState verificationState) {
    this.verificationApp = verificationApp;
    this.isCompleted = isCompleted;
    this.verificationState = verificationState;
  }

  abstract void startVerification();

  abstract void confirmCode(CallDetail callDetail);

  abstract void onTimeout();

  void notifyStatus(VerificationStatus status, VerificationError error) {
    // The id is null until a start reply has set the state.
    String id = verificationState == null ? null : verificationState.getId();
    // Every event is reported as NOTP, whatever the subclass.
    ListenerNotifier.notifyListener(verificationApp.getVerificationParams().getVerificationListener(),
            new VerificationDetail(VerificationType.NOTP, id, phoneNumber, status, error));
  }
}
