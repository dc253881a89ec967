package reverse;

/**
 * Callbacks of a reverse run that {@link FrameRenderer} hands on from the video service.
 */
public interface CellPosition {

    interface SelectionListener {
        void onStarted();

        void onProgress(int state, int progress);

        void onInterrupted(int state);

        void onFinished(int state);
    }
}
