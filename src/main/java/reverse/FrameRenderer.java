package reverse;

import app.videosave.VideoSaverManager;
import app.videosave.VideoServiceClient;

import com.jalralin.instashot.videoengine.VideoProject;

/**
 * Runs a reverse through the video service that {@link VideoSaverManager} binds, and hands the
 * service's callbacks on to one {@link CellPosition.SelectionListener}.
 */
public class FrameRenderer implements VideoServiceClient.Callback {
    private static final FrameRenderer INSTANCE = new FrameRenderer();

    private CellPosition.SelectionListener listener;

    public static FrameRenderer getInstance() {
        return INSTANCE;
    }

    private VideoSaverManager saver() {
        return VideoSaverManager.getInstance();
    }

    /** The stored save result: -100 while none is stored, above 0 for success, below 0 for errors. */
    public int getState() {
        return saver().getSavedMode();
    }

    public void setCallback(CellPosition.SelectionListener listener) {
        this.listener = listener;
        saver().setCallback(listener != null ? this : null);
    }

    public void startReverse(VideoProject project, CellPosition.SelectionListener listener) {
        this.listener = listener;
        saver().startSave(project, this);
    }

    /** Binds the service again so a run that was going on reports on. */
    public void resume() {
        saver().setCallback(this);
        saver().bindService();
    }

    public void stop() {
        saver().release();
    }

    public void release() {
        listener = null;
        saver().setCallback(null);
        saver().unbindService();
    }

    @Override
    public void onConnected(int result) {
        if (listener != null) {
            listener.onStarted();
        }
    }

    @Override
    public void onDisconnected() {
        if (listener != null) {
            listener.onInterrupted(getState());
        }
    }

    @Override
    public void onSaveFinished(int state) {
        if (listener != null) {
            listener.onFinished(state);
        }
    }

    @Override
    public void onProgress(int state, int progress) {
        if (listener != null) {
            listener.onProgress(state, progress);
        }
    }
}
