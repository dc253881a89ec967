/*
 * Base for the object held as historyProvider. It applies snapshots and keeps the enabled flag
 * that item-event recording checks. Its progress and persistence hooks do nothing unless a
 * subclass overrides them.
 */
package app.history;

import android.content.Context;

import androidx.arch.core.util.Function;

abstract class HistoryBackend {
    Context context;
    ManagerRegistry registry;
    boolean enabled = true;

    HistoryBackend(Context ctx) {
        this.context = ctx;
        this.registry = new ManagerRegistry(ctx);
    }

    abstract void apply(HistorySnapshot data);

    boolean isEnabled() {
        return enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    void setProgressCallback(Function<Long, Long> callback) {
    }

    void onPersistenceChanged(boolean enabled) {
    }
}
