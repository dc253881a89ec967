package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * 变速处理失败
 */
public class SpeedClipException extends LogException {

}
