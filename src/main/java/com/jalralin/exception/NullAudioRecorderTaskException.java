/*
 * Exception created from a message, which is forwarded as is to LogException.
 */
package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

public class NullAudioRecorderTaskException extends LogException {
    public NullAudioRecorderTaskException(String message) {
        super(message);
    }
}
