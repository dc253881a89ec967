/*
 * Exception combining a message and cause, both handed to LogException's two-argument constructor.
 */
package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

public class GetSelectedUriException extends LogException {
    public GetSelectedUriException(String message, Throwable cause) {
        super(message, cause);
    }
}
