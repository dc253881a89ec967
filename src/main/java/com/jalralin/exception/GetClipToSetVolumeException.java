/*
 * Exception with a message only, delegated wholly to the LogException constructor.
 */
package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

public class GetClipToSetVolumeException extends LogException {
    public GetClipToSetVolumeException(String message) {
        super(message);
    }
}
