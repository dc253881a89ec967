/*
 * Error thrown for out-of-memory conditions on the GL side; kept through code shrinking by @Keep.
 */
package com.jalralin.graphicproc.exception;

import androidx.annotation.Keep;

@Keep
public class GLOutOfMemoryError extends VirtualMachineError {
    public GLOutOfMemoryError() {
        super();
    }

    public GLOutOfMemoryError(String message) {
        super(message);
    }
}
