/*
 * Exception built from a message alone and passed to LogException.
 */
package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

public class PlayerInitNotIdleException extends LogException {
    public PlayerInitNotIdleException(String message) {
        super(message);
    }
}
