/*
 * Calls onActivityPaused after each onPause, giving subclasses an empty hook to override.
 */
package com.jalralin.instashot;

public abstract class PauseHookActivity extends PlaybackView {
    public void onActivityPaused() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        onActivityPaused();
    }
}
