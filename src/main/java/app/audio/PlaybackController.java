/*
 * Contract a playback implementation offers to its driver. Three hooks have empty defaults so
 * implementers may skip them; every other method must be implemented.
 */
package app.audio;

import android.content.Context;
import android.os.Handler;

import app.overlay.RenderTarget;

interface PlaybackController {
    default void attachRenderer(RenderTarget renderTarget) {}
    void init(Context context, PlaybackConfig config, Handler handler);
    boolean isFinished();
    void awaitReady();
    void release();
    void onFrameConsumed(long timeUs);
    long getCurrentPosition();
    void seekTo(long timeUs);
    long mapTime(long timeUs);
    default void onStart() {}
    default void onTimeChanged(long timeUs) {}
}
