/*
 * Exception pairing a descriptive message with its cause, passed on to LogException.
 */
package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

public class WebViewFixedException extends LogException {
    public WebViewFixedException(String message, Throwable cause) {
        super(message, cause);
    }
}
