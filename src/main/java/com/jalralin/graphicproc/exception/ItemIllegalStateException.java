/*
 * Exception signalling that a graphic item is in an invalid state; built on LogException.
 */
package com.jalralin.graphicproc.exception;

import com.jalralin.baseutils.LogException;

public class ItemIllegalStateException extends LogException {
    public ItemIllegalStateException(String message) {
        super(message);
    }
}
