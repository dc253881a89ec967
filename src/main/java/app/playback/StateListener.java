package app.playback;

public interface StateListener {
    void onPlayerState(int playState);

    default boolean canPlay() {
        return false;
    }
}
