package app.export;

/** Hears the export renderer: the time of the frame about to render, then the rendered texture. */
public interface FrameConsumer {
    void onTimeChanged(long timeUs);

    void onFrame(int textureId);
}
