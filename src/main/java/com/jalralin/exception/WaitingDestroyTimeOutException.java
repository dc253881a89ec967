package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * 等待onDestroy超时错误
 */
public class WaitingDestroyTimeOutException extends LogException {

}
