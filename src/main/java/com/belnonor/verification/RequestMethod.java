package com.belnonor.verification;

/**
 * HTTP methods the API calls use.
 */
enum RequestMethod {
  /**
   * Each request's method name is passed to OkHttp as is.
   */
  POST,
  PUT
}
