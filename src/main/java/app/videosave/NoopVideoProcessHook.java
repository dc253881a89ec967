/*
 * Implements all four VideoProcessHook methods as empty bodies, for callers that need a hook which
 * does nothing.
 */
package app.videosave;

import android.content.Context;

public class NoopVideoProcessHook implements VideoProcessHook {
    @Override
    public void onToggle(Context context, boolean videoService) {
    }
    @Override
    public void onPrepare() {
    }
    @Override
    public void onFinish() {
    }
    @Override
    public void onConfigure(Context context, int mode) {
    }
}
