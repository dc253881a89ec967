/*
 * Receives a player's progress counts, its start, and completion with an integer result code.
 */
package app.audio;

public interface PlayerListener {
    void onProgress(int total, int progress);
    void onStart();
    void onComplete(int result);
}
