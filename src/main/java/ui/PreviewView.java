package ui;

import android.os.Bundle;

import app.mvp.view.BaseMvpView;

import com.jalralin.mvp.presenter.VideoPreviewPresenter2;

/**
 * Preview screen of one clip driven by VideoPreviewPresenter2: play state, position and the
 * button that opens the clip editor.
 */
public interface PreviewView extends BaseMvpView<VideoPreviewPresenter2> {
    void updatePlayerState(int playbackState);

    void setCurrentPosition(int clipIndex, long positionUs);

    void setPosition(long positionUs);

    void showPlay();

    void setSpeedFlag(int speedFlag);

    void openEditor(Bundle args);

    void setSlowMotionEnabled(boolean enabled);

    void updateState(int playbackState, int activeAudioPage, int errorCode, int extra);
}
