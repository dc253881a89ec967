package app.audio;

public interface PlayerListener {
    void onSizeChanged(int width, int height);
    void onReady();
    void onProgress(int progress);
}
