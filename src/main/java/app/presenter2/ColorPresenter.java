/*
 * Applies gradient colors to the current clip, replacing its media, and can copy the current
 * clip's colors to every other clip.
 */
package app.presenter2;

import android.content.Context;

import com.jalralin.instashot.common.VideoClipItem;

import app.mvp.view.MediaSelectView;
import app.util.AppLog;
import strings.StringDecoder;

public class ColorPresenter extends ClipEditPresenter {

    private final String TAG =  StringDecoder.decode("", "");


    public ColorPresenter(Context context, MediaSelectView view, ClipEditView data) {
        super(context, view, data);
    }


    private void applyColorsTo(VideoClipItem target, int[] colors) {
        target.setGradientColors(colors);
        target.clearMediaPath();
        target.clearMedia();
    }

    /**
     * Placement is adjusted before the colors replace the media, and the selection then moves to
     * -10.
     */
    public void applyColors(final int[] color) {
        if (currentClip == null) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
            return;
        }
        rotateOrFit();
        applyColorsTo(currentClip, color);
        view.setSelectedId(
                -10
        );
        data.setLoading(clipManager.hasContent());
        data.hideLoading();
    }

    /**
     * Reads the current clip's gradient once and applies it to every other non-null clip, clearing
     * their path and media as well.
     */
    public void applyColorsToAll() {
        if (currentClip == null) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
            return;
        }
        int[] color = currentClip.getGradientColors();
        for (int i = 0; i < clipManager.getClipCount(); i++) {
            VideoClipItem item = clipManager.getClip(i);
            if (item == null || item == currentClip) {
                continue;
            }
            applyColorsTo(item, color);
        }
        data.hideLoading();
    }
}
