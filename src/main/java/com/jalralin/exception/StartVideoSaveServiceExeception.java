/*
 * Exception wrapping a cause together with a message, both forwarded to LogException.
 */
package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

public class StartVideoSaveServiceExeception extends LogException {
    public StartVideoSaveServiceExeception(String message, Throwable cause) {
        super(message, cause);
    }
}
