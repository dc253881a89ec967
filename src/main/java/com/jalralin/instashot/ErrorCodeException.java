/*
 * Unchecked exception that carries an integer code, read through getErrorCode. Its message joins
 * decoded text with the code, and in the second constructor with the given message too.
 */
package com.jalralin.instashot;

import strings.StringDecoder;

public class ErrorCodeException extends RuntimeException {

    private int errorCode;
    private String detail = "";

    public ErrorCodeException(int errorCode) {
        super(StringDecoder.decode("", "") + errorCode);
        this.errorCode = errorCode;

    }

    public ErrorCodeException(int errorCode, String message) {
        super(StringDecoder.decode("", "") + errorCode + StringDecoder.decode("", "") + message);
        this.errorCode = errorCode;
        this.detail = message;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
