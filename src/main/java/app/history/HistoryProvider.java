/*
 * Base for the current-project source held as historyBackend; stateAt returns currentState()
 * whatever mode it gets, and each instance builds its own registry.
 */
package app.history;

import android.content.Context;

import com.jalralin.instashot.common.Project;

abstract class HistoryProvider {
    Context context;
    ManagerRegistry registry;

    HistoryProvider(Context ctx) {
        this.context = ctx;
        this.registry = new ManagerRegistry(ctx);
    }

    Project stateAt(int mode) {
        HistorySnapshot snapshot = new HistorySnapshot();
        snapshot.mode = mode;
        return currentState();
    }

    abstract Project currentState();
}
