/*
 * A frame-available listener that ignores every notification it receives.
 */
package com.jalralin.instashot.player;

import android.graphics.SurfaceTexture;

public class FrameListener implements SurfaceTexture.OnFrameAvailableListener {

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Do nothing
    }
}
