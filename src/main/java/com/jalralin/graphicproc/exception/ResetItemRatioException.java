/*
 * Exception signalling a failure while resetting an item's ratio; built on LogException.
 */
package com.jalralin.graphicproc.exception;

import com.jalralin.baseutils.LogException;

public class ResetItemRatioException extends LogException {
    public ResetItemRatioException(String message) {
        super(message);
    }
}
