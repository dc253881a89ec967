/*
 * A LogException that only wraps the throwable it is given as its cause.
 */
package com.jalralin.utils;

import com.jalralin.baseutils.LogException;

public class SaveEncodeException extends LogException {

    public SaveEncodeException(Throwable cause) {
        super(cause);
    }
}
