package app.clip;

import com.jalralin.graphics.entity.TimelineItem;

/**
 * Hears the changes of the clips a track manager holds (TrackManager, NoopListener).
 */
public interface ClipChangeListener {
    void onCleared();

    void onItemAdded(TimelineItem clipItem);

    void onItemRemoved(TimelineItem clipItem);

    void onItemChanged(TimelineItem clipItem);

    void onItemSelected(TimelineItem clipItem);

    void onItemSizeChanged(TimelineItem clipItem, int oldWidth, int width, int oldHeight, int height);
}
