/*
 * LogException subtype whose single constructor takes a cause throwable and hands it to the
 * parent.
 */
package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * 视频服务通知本角错误
 */
public class VideoServiceNotificationException extends LogException {

    public VideoServiceNotificationException(Throwable cause) {
        super(cause);
    }
}
