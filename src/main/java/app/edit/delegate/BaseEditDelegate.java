/*
 * Base for editing delegates that share the playback controller and clip manager singletons.
 * syncClipsToPlayer walks the clip list in order and hands the player the speed info of every clip
 * whose overlap info is valid. pausePlayback stops the player if one was obtained.
 */
package app.edit.delegate;

import android.content.Context;

import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.mvp.presenter.MediaPlayerWrapper;

import app.delegate.BaseDelegate;
import app.mvp.view2.PipPreviewView;

class BaseEditDelegate<V extends PipPreviewView, D extends BaseView> extends BaseDelegate<V, D> {
    MediaPlayerWrapper playbackController;

    MediaClipManager clipManager;

    BaseEditDelegate(Context context, V view, D data) {
        super(context, view, data);
        playbackController = MediaPlayerWrapper.getInstance();
        clipManager = MediaClipManager.getInstance(context);
    }

    /**
     * Called after the clip list changes, for example after a deletion in VideoSingleEditDelegate,
     * so the player sees the current clips.
     */
    protected void syncClipsToPlayer() {
        playbackController.setMode(4);
        for (int clipIndex = 0; clipIndex < clipManager.getClipCount(); clipIndex++) {
            VideoClip videoClip = clipManager.getClipAt(clipIndex);
            // Clips whose overlap info is not valid are skipped, so the player may get fewer
            // entries than there are clips.
            if (videoClip.getOverlapInfo().isValid()) {
                playbackController.addVideoClip(videoClip.getOverlapInfo().getSpeedInfo());
            }
        }
    }

    public void pausePlayback() {
        // Guards against a controller that getInstance did not supply.
        if (playbackController != null) {
            playbackController.pause();
        }
    }
}
