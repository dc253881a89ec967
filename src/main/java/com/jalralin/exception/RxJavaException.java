/*
 * LogException subtype whose single constructor takes a cause and passes it up.
 */
package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

public class RxJavaException extends LogException {
    public RxJavaException(Throwable cause) {
        super(cause);
    }
}
