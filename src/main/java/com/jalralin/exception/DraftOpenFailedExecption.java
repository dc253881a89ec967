/*
 * LogException subtype carrying a message plus an integer code, which callers read back through
 * getCode.
 */
package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * 草稿打开失败
 */
public class DraftOpenFailedExecption extends LogException {
  private int code;

  public DraftOpenFailedExecption(String log, int code) {
    super(log);
    this.code = code;

  }

  public int getCode() {
    return code;
  }
}
