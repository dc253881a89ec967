/*
 * Exception that forwards a message plus its cause to the LogException base.
 */
package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

public class ScrollPanelByException extends LogException {
    public ScrollPanelByException(String message, Throwable cause) {
        super(message, cause);
    }
}
