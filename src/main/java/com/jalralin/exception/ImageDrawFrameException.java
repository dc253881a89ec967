/*
 * LogException subtype whose single constructor hands a cause throwable to its parent.
 */
package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

public class ImageDrawFrameException extends LogException {

  public ImageDrawFrameException(Throwable cause) {
    super(cause);
  }
}
