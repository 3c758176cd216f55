/*
 * Maps network error 1002 to 11003; every other code becomes -1.
 */
package com.ixtavio.mobad.facebook;

public class ErrorCodes {
  public static int mapErrorCode(int errorCode) {
    if (errorCode == 1002) {
      return 11003;
    }

    return -1;
  }
}
