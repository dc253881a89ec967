/*
 * Sets the current clip's media path to a package Uri built from a text value, replacing its
 * media, and can copy that path to every other clip. Each apply also pushes the target's layer
 * index to the view as the selection.
 */
package app.presenter2;

import android.content.Context;

import com.jalralin.instashot.common.VideoClipItem;

import app.image.ImageUtils;
import app.mvp.view.MediaSelectView;
import app.util.AppLog;
import strings.StringDecoder;

public class TextPresenter extends ClipEditPresenter {

    private final String TAG =  StringDecoder.decode("", "");


    public TextPresenter(Context context, MediaSelectView view, ClipEditView data) {
        super(context, view, data);
    }

    /**
     * Called once per clip by applyTextToAll, so the view's selection ends at the last clip's
     * layer index.
     */
    private void applyTextTo(String path, VideoClipItem target) {
        target.clearMedia();
        target.setMediaPath(path);
        view.setSelectedId(target.getLayerIndex());
    }

    public void applyText(String text) {
        if (currentClip == null) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
            return;
        }
        rotateOrFit();
        applyTextTo(
                ImageUtils.buildPackageUri(context, text).toString(),
                currentClip
        );
        data.setLoading(clipManager.hasContent());
        data.hideLoading();
        data.refreshView();
    }

    /**
     * Copies the current clip's stored path to every other non-null clip; no new Uri is built
     * here.
     */
    public void applyTextToAll() {
        if (currentClip == null) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
            return;
        }
        String text = currentClip.getMediaPath();
        for (int i = 0; i < clipManager.getClipCount(); i++) {
            VideoClipItem item = clipManager.getClip(i);
            if (item == null || item == currentClip) {
                continue;
            }
            applyTextTo(text, item);
        }
        data.hideLoading();
    }
}
