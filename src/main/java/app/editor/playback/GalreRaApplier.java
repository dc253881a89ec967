package app.editor.playback;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.ItemSnapshot;

class GalreRaApplier extends HistoryBackend {

    GalreRaApplier(Context context) {
        super(context);
    }

    private void applyGalreRa(HistoryState historyState) {
        ItemSnapshot galreRa = historyState.state.galreRa;
        if (galreRa == null) {
            return;
        }
        services.itemsHost.loadFromDraft(context, galreRa);
    }

    @Override
    void apply(HistoryState historyState) {
        if (historyState != null && historyState.state != null
                && historyState.state.galreRa != null) {
            applyGalreRa(historyState);
        }
    }
}
