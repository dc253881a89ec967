package com.jalralin.mvp.presenter;

import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.videoengine.MediaInfo;

/**
 * No-op implementation of ImportListener for cases where callbacks are not needed.
 */
public class NoOpCallback implements VideoImportPresenter.ImportListener {

    // Default implementations that do nothing

    @Override
    public boolean shouldAcceptClip(MediaInfo info) {
        return true;
    }

    @Override
    public void onClipReady(VideoClipItem clip) {

    }

    @Override
    public void onClipImported(VideoClipItem clip) {

    }

    @Override
    public void onError(int errorCode) {

    }

    @Override
    public void onStart() {

    }
}
