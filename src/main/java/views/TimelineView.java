/*
 * View contract for BackgroundPresenter that shows image tracks with their item state, an empty
 * state and effects. It also selects a track by position and reflects the playing, saving and
 * locked flags.
 */
package views;

import java.util.List;

import app.edit.model.ItemState;

import com.jalralin.instashot.entity.ImageData;
import com.jalralin.instashot.entity.ResourceItem;

import presenter.BackgroundPresenter;

public interface TimelineView extends BaseView<BackgroundPresenter> {
    void showTrackList(List<ImageData> items, ItemState state);

    void showEmpty();

    void selectTrack(int pos);

    void showEffects(List<ResourceItem> items);

    void setPlaying(boolean isPlaying);

    void setSaving(boolean isSaving);

    void setLocked(boolean isLocked);
}
