package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * 设置空白-报错
 */
public class BlankClipSetupException extends LogException {
}
