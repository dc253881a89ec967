/*
 * LogException subtype that wraps a cause throwable handed to its parent constructor.
 */
package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * 保存草稿出错
 */
public class SaveDraftException extends LogException {
  public SaveDraftException(Throwable cause) {
    super(cause);
  }

}
