package app.history;

import android.content.Context;

import io.reactivex.functions.BiConsumer;

/**
 * Base for the side that applies a snapshot; recording is on by default.
 */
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

    /**
     * No-op by default; subclasses may override.
     */
    void setProgressCallback(BiConsumer<Long, Long> callback) {
    }

    void onPersistenceChanged(boolean enabled) {
    }
}
