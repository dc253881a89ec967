/*
 * Base for objects that put a HistoryState back into the editor through apply; each builds its own
 * EditorServices, and HistoryManager forwards enable, seek and range calls to it.
 */
package app.editor.playback;

import android.content.Context;

import androidx.arch.core.util.Function;

abstract class HistoryBackend {
    EditorServices services;
    Context context;
    boolean enabled = true;

    HistoryBackend(Context context) {
        this.context = context;
        this.services = new EditorServices(context);
    }

    boolean isEnabled() {
        return enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    void setSeekEnabled(boolean enabled) {
    }

    void setRange(Function<Long, Long> range) {
    }

    abstract void apply(HistoryState state);
}
