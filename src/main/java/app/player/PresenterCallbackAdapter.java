/*
 * Adapts a PlayerHelper.LoadListener to the EmptyPlaybackListener type. Each load callback runs
 * the base class version first and then forwards to the wrapped listener. shouldAccept skips the
 * base and returns the listener's answer directly.
 */
package app.player;

import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.videoengine.ClipState;
import com.jalralin.mvp.presenter.EmptyPlaybackListener;
import com.jalralin.mvp.presenter.PlayerHelper;

class PresenterCallbackAdapter extends EmptyPlaybackListener {
    private final PlayerHelper.LoadListener loadListener;

    /**
     * The listener must not be null, since every callback calls into it without a check.
     */
    PresenterCallbackAdapter(PlayerHelper.LoadListener loadListener) { this.loadListener = loadListener; }

    @Override
    public void onLoadStart() {
        super.onLoadStart();
        loadListener.onLoadStart();
    }

    @Override
    public boolean shouldAccept(ClipState videoFileInfo) {
        return loadListener.shouldAccept(videoFileInfo);
    }

    @Override
    public void onPrepared(EditableClip editable) {
        super.onPrepared(editable);
        loadListener.onPrepared(editable);
    }

    @Override
    public void onError(int errorCode) {
        super.onError(errorCode);
        loadListener.onError(errorCode);
    }

    @Override
    public void onLoaded(EditableClip editable) {
        super.onLoaded(editable);
        loadListener.onLoaded(editable);
    }
}
