/*
 * Callback that reports, for a given context, whether hardware-accelerated rendering is supported.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;

import androidx.annotation.Keep;

@Keep
public interface HwAccelerationRenderSupported {
    boolean isHwAccelerationRenderSupported(Context context);
}
