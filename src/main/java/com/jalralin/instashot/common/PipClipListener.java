/*
 * Callbacks for changes to the clip list, each giving the clip and, for most, its index. Only
 * onReset has an empty default, so an implementer must handle all the others.
 */
package com.jalralin.instashot.common;

import java.util.List;

/**
 * Hears the changes of the clip list of MediaClipManager.
 */
public interface PipClipListener {
    default void onReset() {
    }

    void onItemsReplaced(List<EditableClip> clips);

    void onItemInserted(int index, EditableClip clip);

    void onItemRemoved(int index, EditableClip clip);

    void onItemMoved(EditableClip clip, int fromIndex, int toIndex);

    void onItemChanged(int index, EditableClip clip);

    void onItemSelected(int index, EditableClip clip);
}
