/*
 * LogException subtype whose single constructor takes a message string and forwards it upward.
 */
package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * 预转码失败的情况
 */
public class PreTranscodingException extends LogException {

  public PreTranscodingException(String message) {
    super(message);
  }
}
