/*
 * Subclasses LogException without members, so only the implicit default constructor exists.
 */
package com.zenvafen.filepicker.exception;

import com.jalralin.baseutils.LogException;

public class MountException extends LogException {

}
