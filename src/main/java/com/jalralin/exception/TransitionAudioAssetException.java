/*
 * LogException subtype whose only constructor wraps an underlying cause and forwards it to the
 * parent.
 */
package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * 转场添加，加载音频出错
 */
public class TransitionAudioAssetException extends LogException {

    public TransitionAudioAssetException(Throwable cause) {
        super(cause);
    }
}
