package com.jalralin.baseutils.mmkv;

import com.jalralin.baseutils.LogException;

/**
 * Reported when the MMKV store cannot be set up; the message carries the install and native-library details.
 */
public class MmkvException extends LogException {
    public MmkvException(String message, Throwable cause) {
        super(message, cause);
    }
}
