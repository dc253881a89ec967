/*
 * Exception built from a message and a cause, both passed unchanged to LogException.
 */
package com.jalralin.graphicproc.exception;

import com.jalralin.baseutils.LogException;

public class CreateGifDecoderException extends LogException {
    public CreateGifDecoderException(String message, Throwable cause) {
        super(message, cause);
    }
}
