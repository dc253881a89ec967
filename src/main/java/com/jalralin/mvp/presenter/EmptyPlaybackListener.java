/*
 * Implements PlayerHelper.LoadListener with every callback doing nothing, except shouldAccept,
 * which returns true so every clip state is accepted.
 */
package com.jalralin.mvp.presenter;

import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.videoengine.ClipState;

public class EmptyPlaybackListener implements PlayerHelper.LoadListener {
    @Override
    public void onLoadStart() {
    }

    @Override
    public boolean shouldAccept(ClipState clipState) {
        return true;
    }

    @Override
    public void onPrepared(EditableClip editableClip) {
    }

    @Override
    public void onError(int i) {
    }

    @Override
    public void onLoaded(EditableClip editableClip) {
    }
}
