/*
 * Network error codes from -1 to -5, all offset from ERROR (0), so none collides with the success
 * value 0.
 */
package com.weltania.net;

public class ErrorCodes {

  private static final int ERROR = 0;
  public static final int ERROR_NETWORK_NA = -1 + ERROR;
  public static final int ERROR_HTTP_RESPONSE = -2 + ERROR;
  public static final int ERROR_SOCK_TIMEOUT = -3 + ERROR;
  public static final int ERROR_CONN_TIMEOUT = -4 + ERROR;
  public static final int ERROR_FATAL = -5 + ERROR;

}
