/*
 * Restores graphic items into itemManager from a history snapshot's saved sticker state, and does
 * nothing when the snapshot, its state or that sticker state is null.
 */
package app.history;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.ItemSnapshot;

class GraphicItemOp extends HistoryBackend {
    GraphicItemOp(Context context) {
        super(context);
    }

    private void restoreItems(HistorySnapshot snapshot) {
        ItemSnapshot restoreInfo = snapshot.stateArgs.stickers;
        if (restoreInfo == null) {
            return;
        }
        registry.itemManager.restoreItemsFromSavedState(context, restoreInfo);
    }

    @Override
    void apply(HistorySnapshot snapshot) {
        if (snapshot == null || snapshot.stateArgs == null || snapshot.stateArgs.stickers == null) {
            return;
        }
        restoreItems(snapshot);
    }
}
