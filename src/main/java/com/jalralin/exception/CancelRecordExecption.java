/*
 * Exception holding a message only, forwarded unchanged to the LogException base.
 */
package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

public class CancelRecordExecption extends LogException {
    public CancelRecordExecption(String message) {
        super(message);
    }
}
