/*
 * Captures the current graphic items into a fresh TimelineSnapshot whose only field set here is
 * itemSnapshot, the field GraphicItemApplier reads back.
 */
package app.editor.playback;

import android.content.Context;

import com.jalralin.instashot.common.TimelineSnapshot;

import app.graphic.edit.ItemSnapshotUtils;

class ItemValueBuilder extends StateProvider {

    ItemValueBuilder(Context context) {
        super(context);
    }

    private ItemValueBuilder applyDefaults(TimelineSnapshot snapshot) {
        // Returns this so calls can be chained.
        snapshot.itemSnapshot = ItemSnapshotUtils.backupItems(context);
        return this;
    }

    @Override
    TimelineSnapshot getCurrentState() {
        TimelineSnapshot snapshot = new TimelineSnapshot();
        applyDefaults(snapshot);
        return snapshot;
    }
}
