/*
 * Exception built solely from a cause, which LogException receives unchanged.
 */
package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

public class DrawFrameException extends LogException {
    public DrawFrameException(Throwable cause) {
        super(cause);
    }
}
