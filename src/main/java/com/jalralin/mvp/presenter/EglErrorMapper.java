/*
 * Turns EGL error codes into readable names for messages: each EGL10 error constant and EGL11
 * context loss has a fixed string, and any other code falls back to a hexadecimal form.
 */
package com.jalralin.mvp.presenter;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;

import strings.StringDecoder;

class EglErrorMapper {
    public static String getErrorName(int error) {
        switch (error) {
            case EGL10.EGL_SUCCESS:
                return StringDecoder.decode("", "");
            case EGL10.EGL_NOT_INITIALIZED:
                return StringDecoder.decode("", "");
            case EGL10.EGL_BAD_ACCESS:
                return StringDecoder.decode("", "");
            case EGL10.EGL_BAD_ALLOC:
                return StringDecoder.decode("", "");
            case EGL10.EGL_BAD_ATTRIBUTE:
                return StringDecoder.decode("", "");
            case EGL10.EGL_BAD_CONTEXT:
                return StringDecoder.decode("", "");
            case EGL10.EGL_BAD_CONFIG:
                return StringDecoder.decode("", "");
            case EGL10.EGL_BAD_CURRENT_SURFACE:
                return StringDecoder.decode("", "");
            case EGL10.EGL_BAD_DISPLAY:
                return StringDecoder.decode("", "");
            case EGL10.EGL_BAD_SURFACE:
                return StringDecoder.decode("", "");
            case EGL10.EGL_BAD_MATCH:
                return StringDecoder.decode("", "");
            case EGL10.EGL_BAD_PARAMETER:
                return StringDecoder.decode("", "");
            case EGL10.EGL_BAD_NATIVE_PIXMAP:
                return StringDecoder.decode("", "");
            case EGL10.EGL_BAD_NATIVE_WINDOW:
                return StringDecoder.decode("", "");
            case EGL11.EGL_CONTEXT_LOST:
                return StringDecoder.decode("", "");

        }

        // Codes that match no case end up here; for example, 255 gives the prefix followed by
        // "ff".
        return toHexName(error);
    }

    /**
     * Integer.toHexString treats negative codes as unsigned, so -1 gives the prefix followed by
     * "ffffffff".
     */
    private static String toHexName(int error) {
        return StringDecoder.decode("", "") + Integer.toHexString(error);
    }
}
