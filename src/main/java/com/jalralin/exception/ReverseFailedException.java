/*
 * LogException subtype built from a message string, which it passes to its parent.
 */
package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * 逆转失败
 */
public class ReverseFailedException extends LogException {
    public ReverseFailedException(String message) {
        super(message);
    }
}
