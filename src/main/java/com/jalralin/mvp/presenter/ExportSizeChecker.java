package com.jalralin.mvp.presenter;

import android.content.Context;

import app.export3.VideoCodecUtils;
import app.geometry.Size2;

import com.jalralin.instashot.common.EditableClip;

/**
 * Tells whether a reversed render of a sped-up clip is sized like an export: a clip played faster
 * than 1x whose media is larger than the export output gets the export size instead of its own.
 */
public final class ExportSizeChecker {
    public static final ExportSizeChecker INSTANCE = new ExportSizeChecker();

    private ExportSizeChecker() {
    }

    public boolean shouldUseExportSize(Context context, EditableClip clip) {
        if (clip.getSpeed() <= 1.0f) {
            return false;
        }
        Size2 outputSize = VideoCodecUtils.getOutputSize(context);
        int outputMax = Math.max(outputSize.getWidth(), outputSize.getHeight());
        return Math.max(clip.getMediaWidth(), clip.getMediaHeight()) > outputMax;
    }
}
