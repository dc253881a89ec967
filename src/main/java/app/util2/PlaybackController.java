package app.util2;

import android.content.Context;

/** The editor's play mode and playback speed, which the editor reset (EditorInitializer) puts back. */
public class PlaybackController {
    public enum Mode {
        NONE
    }

    private static PlaybackController instance;
    private Mode mode = Mode.NONE;
    private float speed = 1.0f;

    public static synchronized PlaybackController getInstance(Context context) {
        if (instance == null) {
            instance = new PlaybackController();
        }
        return instance;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }
}
