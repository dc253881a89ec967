/*
 * Empty LogException subtype; only its class name marks this error case.
 */
package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

public class ApplyTextException extends LogException {
}
