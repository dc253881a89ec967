package app.clip;

import com.jalralin.graphics.entity.ClipItem;

/**
 * Hears the changes of the clips a track manager holds (TrackManager, NoopListener).
 */
public interface ClipChangeListener {
    void onCleared();

    void onItemAdded(ClipItem clipItem);

    void onItemRemoved(ClipItem clipItem);

    void onItemChanged(ClipItem clipItem);

    void onItemSelected(ClipItem clipItem);

    void onItemSizeChanged(ClipItem clipItem, int oldWidth, int width, int oldHeight, int height);
}
