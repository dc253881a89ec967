/*
 * LogException subtype whose single constructor wraps a cause throwable for its parent.
 */
package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

public class RestoreStateException extends LogException {

  public RestoreStateException(Throwable cause) {
    super(cause);
  }
}
