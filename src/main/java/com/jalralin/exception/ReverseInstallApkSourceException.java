/*
 * LogException subtype that forwards its message argument unchanged to the parent constructor.
 */
package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

public class ReverseInstallApkSourceException extends LogException {

  public ReverseInstallApkSourceException(String msg) {
    super(msg);
  }
}
