package app.editor.playback;

import com.jalralin.mvp.presenter.VideoPlayerPresenter2;

interface PlayerProvider {

    VideoPlayerPresenter2 get();
}
