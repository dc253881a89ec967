/*
 * Message-only exception whose sole constructor simply delegates to LogException.
 */
package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

public class InstallSourceException extends LogException {
    public InstallSourceException(String message) {
        super(message);
    }
}
