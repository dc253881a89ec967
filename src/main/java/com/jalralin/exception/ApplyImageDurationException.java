/*
 * Exception that carries only a cause, handed unchanged to LogException's constructor.
 */
package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

public class ApplyImageDurationException extends LogException {
    public ApplyImageDurationException(Throwable cause) {
        super(cause);
    }
}
