/*
 * Exception constructed from a message that LogException receives without change.
 */
package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

public class VideoTooShortException extends LogException {
    public VideoTooShortException(String message) {
        super(message);
    }
}
