/*
 * A LogException that carries only a message about a failed line break.
 */
package com.jalralin.utils;

import com.jalralin.baseutils.LogException;

public class NoValidLineBreakFoundException extends LogException {

    public NoValidLineBreakFoundException(String message) {
        super(message);
    }
}
