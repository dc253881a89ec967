/*
 * Implements every PipClipListener callback as an empty method, so a subclass registered with the
 * clip dispatcher overrides only the events it needs and ignores the rest.
 */
package com.jalralin.instashot.common;

import java.util.List;

public class PipClipListenerAdapter implements PipClipListener {

    @Override
    public void onItemsReplaced(List<EditableClip> receiver) {
    }

    @Override
    public void onItemChanged(int index, EditableClip item) {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onItemInserted(int index, EditableClip item) {
    }

    @Override
    public void onItemSelected(int index, EditableClip item) {
    }


    @Override
    public void onItemRemoved(int index, EditableClip item) {
    }

    @Override
    public void onItemMoved(EditableClip clip, int fromPos, int toPos) {
    }
}
