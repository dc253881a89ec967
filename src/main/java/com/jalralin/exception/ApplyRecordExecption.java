/*
 * Exception built from a message alone, passed straight to LogException.
 */
package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

public class ApplyRecordExecption extends LogException {
    public ApplyRecordExecption(String message) {
        super(message);
    }
}
