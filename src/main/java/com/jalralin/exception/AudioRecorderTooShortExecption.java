/*
 * Message-only exception; its one constructor forwards the text directly to LogException.
 */
package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

public class AudioRecorderTooShortExecption extends LogException {
    public AudioRecorderTooShortExecption(String message) {
        super(message);
    }
}
