/*
 * A LogException with no message or cause, so it is told apart only by its type.
 */
package com.jalralin.utils;

import com.jalralin.baseutils.LogException;

public class UpdateProgressTimeoutException extends LogException {
}
