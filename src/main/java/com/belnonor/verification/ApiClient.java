package com.belnonor.verification;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Sends API requests with OkHttp, signed by CredentialsInterceptor, and hands the replies to the
 * callback on OkHttp's own threads.
 */
class ApiClient {

  /**
   * Every request body is sent with this type, including PUT.
   */
  private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

  /**
   * When set (for example "http://127.0.0.1:8080"), requests go to this scheme, host and port
   * instead of the ones in their URL; the path is kept.
   */
  static String baseUrlOverride;

  /**
   * Returns at once. The reply or failure reaches the callback on an OkHttp thread.
   */
  static void execute(ApiRequest request, ApiResponseCallback callback) {
    HttpUrl url = HttpUrl.get(request.getUrl());
    if (baseUrlOverride != null) {
      HttpUrl base = HttpUrl.get(baseUrlOverride);
      // Only the scheme, host and port are replaced, so the path and the query stay as they were.
      url = url.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }
    // A new client for each request, since the interceptor signs with this request's credentials.
    OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(new CredentialsInterceptor(request.getCredentials()))
            .build();
    Request httpRequest = new Request.Builder()
            .url(url)
            .method(request.getMethod().name(), RequestBody.create(request.getBody(), JSON))
            .build();
    client.newCall(httpRequest).enqueue(callback);
  }
}
