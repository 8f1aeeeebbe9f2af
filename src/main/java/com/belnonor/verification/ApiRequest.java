package com.belnonor.verification;

import com.belnonor.verification.creds.Credentials;

/**
 * One API call: URL, JSON body, method and the credentials that sign it.
 */
class ApiRequest {
  private String url;
  private String body;
  private RequestMethod method;
  private Credentials credentials;

  /**
   * Holds the values as given; nothing is checked here.
   */
  ApiRequest(String url, String body, RequestMethod method, Credentials credentials) {
    this.url = url;
    this.body = body;
    this.method = method;
    this.credentials = credentials;
  }

  String getUrl() {
    return url;
  }

  String getBody() {
    return body;
  }

  RequestMethod getMethod() {
    return method;
  }

  Credentials getCredentials() {
    return credentials;
  }
}
