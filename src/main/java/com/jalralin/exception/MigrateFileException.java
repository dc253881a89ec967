/*
 * LogException subtype wrapping an underlying cause, passed directly to the parent constructor.
 */
package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * 迁移文件失败
 */
public class MigrateFileException extends LogException {

    public MigrateFileException(Throwable cause) {
        super(cause);
    }
}
