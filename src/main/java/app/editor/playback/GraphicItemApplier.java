/*
 * Restores graphic items from a history state's item snapshot into the shared items host, and does
 * nothing when the state or its snapshot is absent.
 */
package app.editor.playback;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.ItemSnapshot;

class GraphicItemApplier extends HistoryBackend {

    GraphicItemApplier(Context context) {
        super(context);
    }

    private void restoreItems(HistoryState historyState) {
        ItemSnapshot itemSnapshot = historyState.state.itemSnapshot;
        if (itemSnapshot == null) {
            return;
        }
        // Reloads the host through its draft path, using the caller's context.
        services.itemsHost.loadFromDraft(context, itemSnapshot);
    }

    @Override
    void apply(HistoryState historyState) {
        if (historyState != null && historyState.state != null
                && historyState.state.itemSnapshot != null) {
            restoreItems(historyState);
        }
    }
}
