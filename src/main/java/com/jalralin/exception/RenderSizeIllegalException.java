/*
 * LogException subtype whose only constructor takes and forwards a message.
 */
package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

public class RenderSizeIllegalException extends LogException {
    public RenderSizeIllegalException(String message) {
        super(message);
    }
}
