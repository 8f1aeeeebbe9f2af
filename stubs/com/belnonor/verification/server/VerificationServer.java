// Stand-in for the flash-call verification server: a small HTTP server on 127.0.0.1 for one account.
package com.belnonor.verification.server;

import com.belnonor.verification.creds.AppCredentials;
import com.belnonor.verification.creds.MasterCredentials;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves /v3/accounts/{sid}/flashcalls: POST creates a flash call and answers with its id, the
 * number it rings from, expiry and the most confirmations it takes; PUT .../{id} confirms it when
 * the code is that number. Requests must carry Basic auth of the account's app credentials, or of
 * its master credentials with "Creds-Used: master"; a request with an app signature must carry the
 * body's HMAC-SHA256 under the checksum key. Refusals answer errorCode and errorMessage.
 */
public class VerificationServer {

  private static final int MAX_ATTEMPTS = 3;

  private final HttpServer server;
  private final SecureRandom random = new SecureRandom();
  private final String accountSid;
  private final String appAuth;
  private final String masterAuth;
  private final String checksumKey;
  private final int expirySeconds;
  /** id -> the number the call rings from, and the confirmations tried so far. */
  private final Map<String, String> numbers = new ConcurrentHashMap<>();
  private final Map<String, Integer> attempts = new ConcurrentHashMap<>();

  /** checksumKey may be null for an app without a signature. */
  public VerificationServer(AppCredentials app, MasterCredentials master, String checksumKey, int expirySeconds) throws IOException {
    this.accountSid = app.getAccountSid();
    this.appAuth = basic(app.getId(), app.getSecret());
    this.masterAuth = basic(master.getMasterKey(), master.getMasterToken());
    this.checksumKey = checksumKey;
    this.expirySeconds = expirySeconds;
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/v3/accounts/", this::handle);
    server.start();
  }

  public String getBaseUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  /** The number the flash call with this id rings from (what the phone network shows). */
  public String getNumberFor(String id) {
    return numbers.get(id);
  }

  public void stop() {
    server.stop(0);
  }

  private static String basic(String key, String token) {
    return "Basic " + Base64.getEncoder().encodeToString((key + ":" + token).getBytes(StandardCharsets.ISO_8859_1));
  }

  private void handle(HttpExchange exchange) throws IOException {
    String body = readBody(exchange.getRequestBody());
    String[] path = exchange.getRequestURI().getPath().split("/");
    boolean master = "master".equals(exchange.getRequestHeaders().getFirst("Creds-Used"));
    String signature = exchange.getRequestHeaders().getFirst("Verification-App-Signature");
    JsonObject reply = new JsonObject();
    int status;
    if (path.length < 5 || !accountSid.equals(path[3]) || !"flashcalls".equals(path[4])) {
      status = error(reply, 404, "No such resource");
    } else if (!(master ? masterAuth : appAuth).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
      status = error(reply, 401, "Authentication failed");
    } else if (signature != null && (checksumKey == null || !hmac(body).equals(exchange.getRequestHeaders().getFirst("Verification-Fingerprint")))) {
      status = error(reply, 403, "Fingerprint does not match the body");
    } else if ("POST".equals(exchange.getRequestMethod()) && path.length == 5) {
      status = create(JsonParser.parseString(body).getAsJsonObject(), reply);
    } else if ("PUT".equals(exchange.getRequestMethod()) && path.length == 6) {
      status = confirm(path[5], JsonParser.parseString(body).getAsJsonObject(), reply);
    } else {
      status = error(reply, 405, "Method not allowed");
    }
    byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, out.length);
    try (OutputStream stream = exchange.getResponseBody()) {
      stream.write(out);
    }
  }

  private int create(JsonObject request, JsonObject reply) {
    if (!request.has("phoneNumber")) {
      return error(reply, 400, "Phone number missing");
    }
    String id = UUID.randomUUID().toString();
    String from = "+1555" + (1000000 + random.nextInt(9000000));
    numbers.put(id, from);
    attempts.put(id, 0);
    reply.addProperty("id", id);
    reply.addProperty("from", from);
    reply.addProperty("expiry", expirySeconds);
    reply.addProperty("maxAttempts", MAX_ATTEMPTS);
    return 201;
  }

  private int confirm(String id, JsonObject request, JsonObject reply) {
    String from = numbers.get(id);
    if (from == null) {
      return error(reply, 404, "Flash call not found");
    }
    int tried = attempts.merge(id, 1, Integer::sum);
    if (tried > MAX_ATTEMPTS) {
      return error(reply, 429, "Too many confirmation attempts");
    }
    if (!request.has("code") || !from.equals(request.get("code").getAsString())) {
      return error(reply, 422, "Code does not match the flash call");
    }
    reply.addProperty("id", id);
    reply.addProperty("status", "verified");
    return 200;
  }

  private static int error(JsonObject reply, int code, String message) {
    reply.addProperty("errorCode", code);
    reply.addProperty("errorMessage", message);
    return code;
  }

  private String hmac(String body) {
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(checksumKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
      return Base64.getEncoder().encodeToString(mac.doFinal(body.getBytes(StandardCharsets.UTF_8)));
    } catch (Exception exc) {
      throw new IllegalStateException(exc);
    }
  }

  private static String readBody(InputStream in) throws IOException {
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    byte[] chunk = new byte[4096];
    for (int n; (n = in.read(chunk)) > 0; ) {
      buffer.write(chunk, 0, n);
    }
    return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
  }
}
