/*
 * LogException subtype built from a message, with no cause attached here.
 */
package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

public class AudioTranscodingFailedExecption extends LogException {
    public AudioTranscodingFailedExecption(String message) {
        super(message);
    }
}
