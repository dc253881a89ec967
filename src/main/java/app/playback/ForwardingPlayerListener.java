/*
 * Adapts an import listener to the NoOpCallback base. Each event override first runs the base
 * behaviour and then forwards the event to the wrapped listener. shouldAcceptClip is the
 * exception: it returns the listener's answer directly and skips the base.
 */
package app.playback;

import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.videoengine.MediaInfo;
import com.jalralin.mvp.presenter.NoOpCallback;
import com.jalralin.mvp.presenter.VideoImportPresenter;

class ForwardingPlayerListener extends NoOpCallback {
    /**
     * Must be non-null, because every forwarding method dereferences it.
     */
    private final VideoImportPresenter.ImportListener listener;

    ForwardingPlayerListener(VideoImportPresenter.ImportListener listener) {
        this.listener = listener;
    }

    @Override
    public void onError(int err) {
        super.onError(err);
        listener.onError(err);
    }

    @Override
    public void onStart() {
        super.onStart();
        listener.onStart();
    }

    @Override
    public boolean shouldAcceptClip(MediaInfo info) {
        return listener.shouldAcceptClip(info);
    }

    @Override
    public void onClipReady(VideoClipItem clip) {
        super.onClipReady(clip);
        listener.onClipReady(clip);
    }

    @Override
    public void onClipImported(VideoClipItem item) {
        super.onClipImported(item);
        listener.onClipImported(item);
    }
}
