/*
 * Wraps a cause in a LogException subtype without adding any message.
 */
package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

public class LayoutChildrenException extends LogException {
    public LayoutChildrenException(Throwable cause) {
        super(cause);
    }
}
