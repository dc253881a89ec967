/*
 * Exception that only wraps a cause, passing it unchanged to LogException.
 */
package com.jalralin.graphicproc.exception;

import com.jalralin.baseutils.LogException;

public class ItemLayerException extends LogException {
    public ItemLayerException(Throwable tr) {
        super(tr);
    }
}
