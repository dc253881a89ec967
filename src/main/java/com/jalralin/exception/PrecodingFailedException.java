/*
 * LogException subtype that forwards a descriptive info string to its parent constructor.
 */
package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

public class PrecodingFailedException extends LogException {

  public PrecodingFailedException(String info) {
    super(info);
  }
}
