/*
 * Exception raised with a message only, which LogException receives as given.
 */
package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

public class AudioRecorderOccupiedExecption extends LogException {
    public AudioRecorderOccupiedExecption(String message) {
        super(message);
    }
}
