/*
 * Signs outgoing OkHttp requests for the verification service. intercept reads the request body as
 * UTF-8 text. buildHeaders then combines Basic auth from buildAuthMap with fixed client headers
 * and, when AppIdentity supplies an app signature, adds an HMAC-SHA256 of that body. The request
 * is rebuilt with exactly that header set before it proceeds down the chain. The credentials
 * passed at construction are used for every request.
 */
package com.belnonor.verification;

import android.util.Base64;
import android.util.Log;

import com.belnonor.verification.creds.AppCredentials;
import com.belnonor.verification.creds.Credentials;
import com.belnonor.verification.creds.MasterCredentials;
import com.belnonor.verification.identity.AppIdentity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

class CredentialsInterceptor implements Interceptor {

  /**
   * Set once per interceptor; whether it holds app or master credentials decides the auth pair and
   * whether the Creds-Used marker is added.
   */
  private Credentials credentials;

  CredentialsInterceptor(Credentials credentials) {
    this.credentials = credentials;
  }

  /**
   * Keys HMAC-SHA256 with the UTF-8 bytes of secret, runs it over the UTF-8 payload and returns
   * the 32-byte MAC as Base64 without line breaks, which is 44 characters. Any exception is logged
   * and yields an empty string, which the caller still sends as the fingerprint.
   */
  private String computeChecksum(String secret, String payload) {
    try {
      final String HMAC_ALGO = "HmacSHA256";
      Mac sha256_HMAC = Mac.getInstance(HMAC_ALGO);


      SecretKey key = new SecretKeySpec(secret.getBytes("UTF-8"), HMAC_ALGO);
      sha256_HMAC.init(key);
      return Base64.encodeToString(sha256_HMAC.doFinal(payload.getBytes("UTF-8")), Base64.NO_WRAP);
    } catch (Exception exc) {
      Log.d("nOTP/1.7.0", "Exception while calculating checksum: " + exc.getMessage());
      return "";
    }
  }

  private Map<String, String> buildAuthMap(Credentials credentials) {
    Map<String, String> authMap = new HashMap<>();
    String key;
    String token;

    // Any credentials that are not AppCredentials are cast to MasterCredentials, so another
    // subtype would throw ClassCastException here.
    if (credentials instanceof AppCredentials) {
      AppCredentials creds = (AppCredentials) credentials;
      key = creds.getId();
      token = creds.getSecret();
    } else {
      authMap.put("Creds-Used", "master");
      MasterCredentials creds = (MasterCredentials) credentials;
      key = creds.getMasterKey();
      token = creds.getMasterToken();
    }

    // Produces a Basic header value from the Base64 of key:token.
    String basicAuth = okhttp3.Credentials.basic(key, token);
    authMap.put("Authorization", basicAuth);
    return authMap;
  }

  private Map<String, String> buildHeaders(Credentials credentials, String postedText) {

    Map<String, String> headers = new HashMap<>();
    headers.putAll(buildAuthMap(credentials));
    headers.put("User-Agent", "BelnonorVerification/1.0");
    headers.put("version", "2.0.1");
    String appSignature = AppIdentity.getAppSignature();

    // The body HMAC and app signature are only sent when a signature is available
    if (appSignature != null) {
      String fingerprint = computeChecksum(AppIdentity.getChecksumKey(), postedText);
      headers.put("Verification-Fingerprint", fingerprint);
      headers.put("Verification-App-Signature", appSignature);
    }
    return headers;
  }

  @Override
  public Response intercept(Interceptor.Chain chain) throws IOException {
    Request originalRequest = chain.request();

    Buffer buffer = new Buffer();
    // Reading the body into a buffer gives the exact text that is sent, so the fingerprint is
    // computed over the same bytes the server receives.
    originalRequest.body().writeTo(buffer);
    String payload = buffer.readUtf8();

    Headers customHeaders = Headers.of(buildHeaders(credentials, payload));
    // headers() replaces every header the caller set on the original request, so only the map from
    // buildHeaders is sent.
    Request updatedRequest = originalRequest.newBuilder().headers(customHeaders).build();
    Response response = chain.proceed(updatedRequest);

    Log.d("nOTP/1.7.0", "CustomInterceptor: Response code: " + response.code());
    return response;
  }
}
