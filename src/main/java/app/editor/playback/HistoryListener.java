/*
 * Receives entries HistoryManager applies: added on undo, removed on redo.
 */
package app.editor.playback;

public interface HistoryListener {
    void onStateAdded(HistoryState path);

    void onStateRemoved(HistoryState path);
}
