package com.jalralin.baseutils.mmkv;

import com.jalralin.baseutils.LogException;

/**
 * Reported when the platform preferences to migrate into MMKV cannot be opened.
 */
public class PreferencesException extends LogException {
    public PreferencesException(String message, Throwable cause) {
        super(message, cause);
    }
}
