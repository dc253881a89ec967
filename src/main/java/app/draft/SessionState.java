package app.draft;

import android.content.Context;

import app.export.AppPrefs;
import app.export.EditorPrefs;

import com.jalralin.instashot.videoengine.VideoProject;

import java.util.concurrent.TimeUnit;

public class SessionState {
    public VideoProject config;
    public long lastPromptTime;
    public int mediaCount;
    public int draftCount;
    private boolean flag;

    public SessionState(Context context) {
        try {
            config = AppPrefs.getSavedMediaInfo(context);
            lastPromptTime = AppPrefs.getLastUpdateTime(context);
            mediaCount = AppPrefs.getOffset(context);
            draftCount = EditorPrefs.getSavedState(context);
            flag = AppPrefs.isFirstLaunchDone(context);
            AppPrefs.setOverlayEnabled(context, false);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public boolean isExpired(Context context) {
        long now = System.currentTimeMillis();
        return lastPromptTime > 0 && now - lastPromptTime >= TimeUnit.DAYS.toMillis(1);
    }

    public boolean isFlagged() {
        return flag;
    }

    public boolean hasItems() {
        return draftCount > 0 || mediaCount > 0;
    }

    public void reset(Context context) {
        AppPrefs.setMediaInfo(context, null);
        AppPrefs.setOverlayEnabled(context, false);
    }
}
