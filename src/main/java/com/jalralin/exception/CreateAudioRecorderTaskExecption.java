/*
 * Exception that pairs a message with a cause, both passed to LogException together.
 */
package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

public class CreateAudioRecorderTaskExecption extends LogException {
    public CreateAudioRecorderTaskExecption(String message, Throwable cause) {
        super(message, cause);
    }
}
