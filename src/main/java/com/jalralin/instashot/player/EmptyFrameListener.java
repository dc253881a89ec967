/*
 * A SurfaceTexture frame-available listener whose callback does nothing, so new frames are
 * accepted and ignored.
 */
package com.jalralin.instashot.player;

import android.graphics.SurfaceTexture;

public class EmptyFrameListener implements SurfaceTexture.OnFrameAvailableListener {
    @Override // android.graphics.SurfaceTexture.OnFrameAvailableListener
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
    }
}
