/*
 * Exception with a single message constructor delegating straight to LogException.
 */
package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

public class RerecordExecption extends LogException {
    public RerecordExecption(String message) {
        super(message);
    }
}
