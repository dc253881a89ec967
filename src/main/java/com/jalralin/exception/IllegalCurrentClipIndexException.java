/*
 * LogException subtype with no members; its type is its only information.
 */
package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

public class IllegalCurrentClipIndexException extends LogException {

}
