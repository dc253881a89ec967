package com.jalralin.baseutils;

/**
 * Logged when an edit finds an item that is missing or holds an invalid time range.
 */
public class ErrorEditInfoException extends LogException {
    public ErrorEditInfoException(String message) {
        super(message);
    }
}
