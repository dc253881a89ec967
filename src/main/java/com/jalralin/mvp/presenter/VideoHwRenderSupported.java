/*
 * Reports hardware-accelerated rendering as available unless a feature toggle forces software
 * rendering or marks the device as legacy. If reading the toggles throws, it falls back to true.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;

import androidx.annotation.Keep;

import com.jalralin.graphicproc.graphicsitems.HwAccelerationRenderSupported;
import com.jalralin.instashot.FeatureToggle;

@Keep
public class VideoHwRenderSupported implements HwAccelerationRenderSupported {

    @Override
    public boolean isHwAccelerationRenderSupported(Context context) {
        try {
            return !FeatureToggle.isSoftwareForced() && !FeatureToggle.isLegacyDevice();
        } catch (Throwable e) {
            // ignored
        }
        return true;
    }
}
