/*
 * LogException subtype that passes a message string straight to its parent constructor.
 */
package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

public class DecoderQueryException extends LogException {

  public DecoderQueryException(String message) {
    super(message);
  }
}
