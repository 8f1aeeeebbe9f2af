/*
 * Robolectric tests drive FlashCallVerifier against a local VerificationServer, or a one-off
 * HttpServer, by pointing ApiClient.baseUrlOverride at it. Each verifier reports
 * VerificationDetail events and tick values into shared lists, and the tests assert on event
 * indices that count across every request in the test. Incoming calls are simulated by
 * broadcasting phone-state intents. Expiry is simulated by advancing the main looper's clock,
 * which the tests treat as 30 seconds, the value the server is built with.
 */
package com.belnonor.verification;

import static android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED;
import static android.telephony.TelephonyManager.EXTRA_INCOMING_NUMBER;
import static android.telephony.TelephonyManager.EXTRA_STATE;
import static android.telephony.TelephonyManager.EXTRA_STATE_IDLE;
import static android.telephony.TelephonyManager.EXTRA_STATE_RINGING;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;

import com.belnonor.verification.creds.AppCredentials;
import com.belnonor.verification.creds.Credentials;
import com.belnonor.verification.creds.MasterCredentials;
import com.belnonor.verification.identity.AppIdentity;
import com.belnonor.verification.server.VerificationServer;
import com.belnonor.verification.verification_apps.VerificationApp;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlashCallVerifierTest {

  /**
   * Both credentials share the account "AC1", and the server accepts either kind. Changing the
   * secret makes the request fail with 401.
   */
  private static final AppCredentials APP = new AppCredentials("AC1", "app-key", "app-secret");
  private static final MasterCredentials MASTER = new MasterCredentials("AC1", "master-key", "master-token");

  /**
   * Events from every request in a test land here in order, so an index such as 3 means the second
   * event of the second request.
   */
  private final List<VerificationDetail> events = new ArrayList<>();
  /**
   * After a successful confirmation, the test expects the last tick value to be 0.
   */
  private final List<Long> ticks = new ArrayList<>();
  private final Context context = RuntimeEnvironment.getApplication();
  private VerificationServer server;

  @Before
  public void setUp() throws Exception {
    // The null checksum key is later replaced by the app signature's key in the signature test.
    server = new VerificationServer(APP, MASTER, null, 30);
    ApiClient.baseUrlOverride = server.getBaseUrl();
  }

  @After
  public void tearDown() {
    server.stop();
    // The override is static, so it is reset here to keep it from reaching later tests.
    ApiClient.baseUrlOverride = null;
  }

  /**
   * Builds a new verifier allowing maxCalls calls, requests a flash call, and waits for that
   * request's first event, either STARTED or FAILED.
   */
  private FlashCallVerifier request(Credentials credentials, int maxCalls) {
    FlashCallVerifier verifier = new FlashCallVerifier(new VerificationApp(context, "va1", credentials,
            new VerificationApp.VerificationParams(events::add, ticks::add), new VerificationApp.AppSettings(maxCalls)));
    // The count is taken before the request, so the wait covers only this request's first event.
    int before = events.size();
    verifier.requestFlashCall(new PhoneNumber("44", "7700900123"));
    await(before + 1);
    return verifier;
  }

  /**
   * Polls for up to 250 rounds of 20 ms, about 5 seconds of real time, idling the main looper each
   * round so posted callbacks run. The final assert fails on too few events and also on too many.
   */
  private void await(int count) {
    for (int i = 0; i < 250 && events.size() < count; i++) {
      try {
        Thread.sleep(20);
      } catch (InterruptedException exc) {
        throw new AssertionError(exc);
      }
      shadowOf(getMainLooper()).idle();
    }
    assertEquals(count, events.size());
  }

  /**
   * Idling after the broadcast makes the receiver run before this returns. A null number is sent
   * as a missing caller.
   */
  private void ring(String state, String number) {
    context.sendBroadcast(new Intent(ACTION_PHONE_STATE_CHANGED).putExtra(EXTRA_STATE, state).putExtra(EXTRA_INCOMING_NUMBER, number));
    shadowOf(getMainLooper()).idle();
  }

  /**
   * This is the caller number the server assigned to the latest event's id, so the latest event
   * must belong to the current request.
   */
  private String ringingNumber() {
    return server.getNumberFor(events.get(events.size() - 1).getId());
  }

  private void assertEvent(int index, VerificationStatus status, Integer code) {
    VerificationDetail detail = events.get(index);
    assertEquals(status, detail.getStatus());
    // The error code is compared as an Integer, which is null when the event has no error.
    assertEquals(code, detail.getError() == null ? null : (Integer) detail.getError().getCode());
  }

  @Test
  public void matchingCallIsConfirmed() {
    request(APP, 3);
    assertEvent(0, VerificationStatus.STARTED, null);
    assertEquals("+447700900123", events.get(0).getPhoneNumber().toString());
    ring(EXTRA_STATE_RINGING, ringingNumber());
    await(2);
    assertEvent(1, VerificationStatus.SUCCESS, null);
    // Monitoring has ended: neither the expiry nor a later call is heard.
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
    // The number for the first request, ringing after success, produces no new event.
    ring(EXTRA_STATE_RINGING, server.getNumberFor(events.get(0).getId()));
    assertEquals(2, events.size());
    assertEquals(Long.valueOf(0), ticks.get(ticks.size() - 1));
  }

  @Test
  public void callsInWindowBeyondSettingsFail815() {
    // Only ringing calls with a number count; the limit itself is still allowed.
    request(APP, 2);
    // With a limit of 2, the idle state and the ringing call without a number are ignored. The
    // other number counts as call 1 and the matching number as call 2, so the request succeeds at
    // the limit.
    ring(EXTRA_STATE_IDLE, "+15550000001");
    ring(EXTRA_STATE_RINGING, null);
    ring(EXTRA_STATE_RINGING, "+15550000001");
    ring(EXTRA_STATE_RINGING, ringingNumber());
    await(2);
    assertEvent(1, VerificationStatus.SUCCESS, null);

    request(APP, 2);
    // Two other numbers and then the match make 3 calls against a limit of 2, so the request fails
    // with 815 and no expiry event follows.
    ring(EXTRA_STATE_RINGING, "+15550000001");
    ring(EXTRA_STATE_RINGING, "+15550000002");
    ring(EXTRA_STATE_RINGING, ringingNumber());
    await(4);
    assertEvent(3, VerificationStatus.FAILED, 815);
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
    assertEquals(4, events.size());
  }

  @Test
  public void noCallBeforeExpiryFails802() {
    request(APP, 3);
    // At 29 seconds nothing has happened; the one more second reaches the 30-second expiry, which
    // fails with 802.
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(29));
    assertEquals(1, events.size());
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEvent(1, VerificationStatus.FAILED, 802);
    // After expiry the call monitoring has stopped, so even the right number adds no event.
    ring(EXTRA_STATE_RINGING, server.getNumberFor(events.get(0).getId()));
    assertEquals(2, events.size());
  }

  /** Requests a flash call from a server that answers every request with this length and body. */
  private void requestFrom(long length, String body) throws Exception {
    // Port 0 lets the system pick a free port, which is then read back for the base URL.
    HttpServer reply = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    reply.createContext("/", exchange -> {
      exchange.sendResponseHeaders(200, length);
      exchange.getResponseBody().write(body.getBytes());
      exchange.close();
    });
    reply.start();
    ApiClient.baseUrlOverride = "http://127.0.0.1:" + reply.getAddress().getPort();
    request(APP, 3);
    // The server can be stopped here because request has already waited for the event.
    reply.stop(0);
  }

  @Test
  public void noConnectionOrUnreadableReplyFails804() throws Exception {
    // The test expects nothing to accept a connection on port 1, so the request fails before any
    // id is assigned.
    ApiClient.baseUrlOverride = "http://127.0.0.1:1";
    request(APP, 3);
    assertEvent(0, VerificationStatus.FAILED, 804);
    assertNull(events.get(0).getId());

    // The eight bytes match the announced length, so the whole body arrives, but it is not JSON.
    requestFrom(8, "not json");
    assertEvent(1, VerificationStatus.FAILED, 804);

    // A reply that announces more than it sends cannot be read.
    requestFrom(100, "{");
    assertEvent(2, VerificationStatus.FAILED, 804);
    assertNull(events.get(2).getId());
  }

  @Test
  public void serverRefusalFailsWithItsCodeAndMessage() {
    // The server's refusal code and message are passed through unchanged in the event's error.
    request(new AppCredentials("AC1", "app-key", "wrong"), 3);
    assertEvent(0, VerificationStatus.FAILED, 401);
    assertEquals("Authentication failed", events.get(0).getError().getMessage());

    FlashCallVerifier verifier = request(APP, 3);
    // This confirms a number the server did not assign against a valid id, which the server
    // refuses with 422.
    verifier.confirmCode(new CallDetail("+15550000001", events.get(1).getId(), 0));
    await(3);
    assertEvent(2, VerificationStatus.FAILED, 422);
  }

  @Test
  public void masterCredentialsAndAppSignatureAreAccepted() throws Exception {
    request(MASTER, 3);
    assertEvent(0, VerificationStatus.STARTED, null);

    // A fake signature is put on the test package. Constructing AppIdentity afterwards is what
    // makes getChecksumKey return the key the restarted server is built with.
    shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
            new Signature[] {new Signature(new byte[] {1, 2, 3})};
    new AppIdentity(context);
    server.stop();
    server = new VerificationServer(APP, MASTER, AppIdentity.getChecksumKey(), 30);
    ApiClient.baseUrlOverride = server.getBaseUrl();
    request(APP, 3);
    assertEvent(1, VerificationStatus.STARTED, null);
  }
}
