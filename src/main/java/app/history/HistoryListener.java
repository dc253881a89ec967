/*
 * Callbacks BackForwardManager fires after an undo or a redo is applied.
 */
package app.history;

public interface HistoryListener {
    void onStateBack(HistorySnapshot data);

    void onStateForward(HistorySnapshot data);
}
