package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * 对一个点更新两次目标值
 */
public class TwoTargetTimestampsUsException extends LogException {

}
