/*
 * Exception carrying both a message and a cause into LogException's constructor.
 */
package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

public class OpenVideoDraftException extends LogException {
    public OpenVideoDraftException(String message, Throwable cause) {
        super(message, cause);
    }
}
