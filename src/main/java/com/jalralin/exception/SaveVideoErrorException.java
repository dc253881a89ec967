/*
 * LogException subtype whose single constructor forwards a message string to its parent.
 */
package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

public class SaveVideoErrorException extends LogException {

    public SaveVideoErrorException(String message) {
        super(message);
    }
}
