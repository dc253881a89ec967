/*
 * Base for snapshot producers: subclasses supply getCurrentState, which createState returns for
 * recordAction, and HistoryManager's switch methods also call it directly.
 */
package app.editor.playback;

import android.content.Context;

import com.jalralin.instashot.common.TimelineSnapshot;

abstract class StateProvider {
    EditorServices services;
    Context context;

    StateProvider(Context context) {
        this.context = context;
        this.services = new EditorServices(context);
    }

    TimelineSnapshot createState(int type) {
        HistoryState state = new HistoryState();
        state.type = type;
        return getCurrentState();
    }

    abstract TimelineSnapshot getCurrentState();
}
