/*
 * Reads saved-result and draft counters from preferences once, at construction, and answers
 * whether they are due, enabled or non-empty.
 */
package app.draft;

import android.content.Context;

import app.settings.AppPreferences;
import app.settings.ServicePreferences;

import com.jalralin.instashot.videoengine.VideoProject;

import java.util.concurrent.TimeUnit;

public class DraftStatus {
    public VideoProject config;
    public long lastTime;
    public int trackCount;
    public int draftCount;
    private boolean enabled;

    public DraftStatus(Context context) {
        // Any failure is printed and swallowed. Fields read before the failure keep their values,
        // and the rest stay 0, null or false. Construction also clears the send-save-redo flag.
        try {
            config = AppPreferences.getVideoTransCodeInfo(context);
            lastTime = AppPreferences.getLastSavedTimeMs(context);
            trackCount = AppPreferences.getSaveVideoResult(context);
            draftCount = ServicePreferences.getConvertResult(context);
            enabled = AppPreferences.isResultPageSaving(context);
            AppPreferences.setSendSaveRedoEvent(context, false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public boolean isDue(Context context) {
        long currentTime = System.currentTimeMillis();
        // A lastTime of 0 or less counts as never saved, so it is not due. Otherwise it is due
        // once a full day, 86,400,000 ms, has passed.
        if (lastTime > 0) {
            var timeDiff = currentTime - lastTime;
            return timeDiff >= TimeUnit.DAYS.toMillis(1);
        }
        return false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean hasDrafts() {
        return draftCount > 0 || trackCount > 0;
    }

    public void reset(Context context) {
        AppPreferences.setVideoTransCodeInfo(context, null);
        AppPreferences.setSendSaveRedoEvent(context, false);
    }
}
