/*
 * Declares four lifecycle hooks; two of them also receive a Context with a flag or mode.
 */
package app.videosave;

import android.content.Context;

public interface VideoProcessHook {
    void onPrepare();

    void onToggle(Context context, boolean videoService);

    void onFinish();

    void onConfigure(Context context, int mode);
}
