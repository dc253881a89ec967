/*
 * Exception taking a message and the underlying cause, forwarded together to LogException.
 */
package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

public class CreateVideoDraftException extends LogException {
    public CreateVideoDraftException(String message, Throwable cause) {
        super(message, cause);
    }
}
