package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * SharePreference Exception
 */
public class PreferencesException extends LogException {
}
