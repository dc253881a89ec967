package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * 文字不可见
 */
public class TextNotVisibleException extends LogException {
}
