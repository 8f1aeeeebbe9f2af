/*
 * Drives one flash-call verification end to end under Robolectric against a local server, pointing
 * ApiClient at it through its static override. The verification listener and waitFor share two
 * fields. The listener records the latest id and whether the status has left STARTED, and waitFor
 * spins the main looper until those fields reach the wanted state. The id must be known before the
 * server is asked which number it rings from. The override is cleared at the end so later requests
 * go to the URLs they name.
 */
package com.belnonor.verification;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.belnonor.verification.creds.AppCredentials;
import com.belnonor.verification.creds.MasterCredentials;
import com.belnonor.verification.server.VerificationServer;
import com.belnonor.verification.verification_apps.VerificationApp;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host app's part of a flash-call verification against the verification-server stand-in:
 * make the app and verifier, request a number, let the phone ring from the number the server
 * chose, and print each event heard.
 */
@RunWith(RobolectricTestRunner.class)
public class FlashCallExample {

  /**
   * Set by the listener on every event; while it is still null, waitFor keeps waiting in either
   * mode.
   */
  private String verificationId;
  /**
   * True once any status other than STARTED has arrived, that is SUCCESS or FAILED.
   */
  private boolean done;

  @Test
  public void verifyByFlashCall() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    AppCredentials credentials = new AppCredentials("AC-example", "app-key", "app-secret");
    VerificationServer server = new VerificationServer(credentials, new MasterCredentials("AC-example", "master-key", "master-token"), null, 10);
    // Static, so every ApiClient request in the process goes to the local server's scheme, host
    // and port with its own path kept, until it is reset below.
    ApiClient.baseUrlOverride = server.getBaseUrl();

    VerificationApp app = new VerificationApp(context, "example-app", credentials,
            new VerificationApp.VerificationParams(new VerificationApp.VerificationListener() {
              @Override
              public void onVerificationEvent(VerificationDetail detail) {
                VerificationError error = detail.getError();
                System.out.println("verification " + detail.getId() + ": " + detail.getStatus()
                        + (error == null ? "" : " " + error.getCode() + " " + error.getMessage()));
                verificationId = detail.getId();
                // The listener only tracks the last event, so a FAILED start ends the wait in the
                // same way a SUCCESS does.
                done = detail.getStatus() != VerificationStatus.STARTED;
              }
            }, new VerificationApp.TimerListener() {
              @Override
              public void onTick(long millisUntilFinished) {
                System.out.println("time left: " + millisUntilFinished / 1000 + " s");
              }
            }), new VerificationApp.AppSettings(3));
    FlashCallVerifier verifier = new FlashCallVerifier(app);
    verifier.requestFlashCall(new PhoneNumber("44", "7700900123"));
    // Returns once an event with an id and status STARTED has been heard, or after 250 rounds of
    // 20 ms (about 5 s) without raising anything.
    waitFor(false);

    // The phone rings from the number the server chose, 3 seconds into the window.
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
    String from = server.getNumberFor(verificationId);
    System.out.println("incoming call from " + from);
    // Both extras are needed: CallStateHandler ignores a broadcast whose state is not RINGING and
    // yields no number without EXTRA_INCOMING_NUMBER.
    context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
            .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
            .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, from));
    waitFor(true);
    // Advances the main looper's clock 10 s so tasks still posted for the window run before the
    // server stops.
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
    server.stop();
    ApiClient.baseUrlOverride = null;
  }

  private void waitFor(boolean finished) throws InterruptedException {
    // waitFor(false) stops when the id is set and done is false; waitFor(true) stops when the id
    // is set and done is true.
    for (int i = 0; i < 250 && (verificationId == null || done != finished); i++) {
      Thread.sleep(20);
      // ListenerNotifier posts events to the main looper, and Robolectric's paused looper runs
      // them only when idled here; the sleep gives OkHttp's threads time to reply.
      shadowOf(getMainLooper()).idle();
    }
  }
}
