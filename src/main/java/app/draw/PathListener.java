/*
 * Callback a caller implements to hear that a drawn path is complete.
 */
package app.draw;

public interface PathListener {
    void onPathFinished();
}
