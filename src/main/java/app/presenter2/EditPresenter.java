/*
 * Shared base for the edit presenters. It binds the app-wide timeline and player instances and
 * pairs two methods: prepareAudio sets play mode 4 and removes each clip's overlap audio track
 * from the player, and releaseAudio adds those tracks back.
 */
package app.presenter2;

import android.content.Context;

import app.mvp.BasePresenter;
import app.mvp.view.AnimationView;
import com.jalralin.instashot.common.TimelineManager;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.mvp.presenter.MediaPlayerWrapper;

class EditPresenter<V extends AnimationView, D extends EditView> extends BasePresenter<V, D> {
    TimelineManager clipManager;
    MediaPlayerWrapper audioPlayer = MediaPlayerWrapper.getInstance();

    EditPresenter(Context context, V view, D data) {
        super(context, view, data);
        clipManager = TimelineManager.getInstance(context);
    }

    /**
     * Reads clips by index with no null check, so every index below getClipCount must hold a clip.
     */
    protected void prepareAudio() {
        audioPlayer.setPlayMode(4);
        for (int i = 0; i < clipManager.getClipCount(); i++) {
            VideoClip2 item = clipManager.getClip(i);
            if (item.getOverlapInfo().hasClip()) {
                audioPlayer.removeAudioTrack(item.getOverlapInfo().getClip());
            }
        }
    }

    /**
     * The null check turns this into a no-op when no player instance exists.
     */
    public void pausePlayer() {
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
    }

    protected void releaseAudio() {
        for (VideoClipItem item : clipManager.getClips()) {
            if (item.getOverlapInfo().hasClip()) {
                audioPlayer.addAudioTrack(item.getOverlapInfo().getClip());
            }
        }
    }
}
