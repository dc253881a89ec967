package com.jalralin.instashot.common;

import java.util.List;

/**
 * No-op implementation of every callback, so subclasses override only the events they need.
 */
public class PipClipListenerAdapter implements PipClipListener {

    @Override
    public void onClipsReset(List<EditableClip> receiver) {
    }

    @Override
    public void onClipSet(int index, EditableClip item) {
    }

    @Override
    public void onChanged() {
    }

    @Override
    public void onClipInserted(int index, EditableClip item) {
    }

    @Override
    public void onClipUpdated(int index, EditableClip item) {
    }


    @Override
    public void onClipRemoved(int index, EditableClip item) {
    }

    @Override
    public void onClipMoved(EditableClip clip, int fromPos, int toPos) {
    }
}
