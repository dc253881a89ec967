/*
 * Bundles a clip, its index and two positions into one mutable value, with a readable string form.
 */
package com.jalralin.mvp.presenter;

import com.jalralin.instashot.common.EditableClip;

public class SeekInfo {
    public EditableClip clip;
    public int index;
    public long seekPosition;
    public long totalPosition;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SeekInfo{mIndex=");
        sb.append(this.index);
        sb.append(", mSeekPos=");
        sb.append(this.seekPosition);
        sb.append(", mTotalPos=");
        sb.append(this.totalPosition);
        sb.append(", mClip=");
        sb.append(this.clip);
        sb.append(", mDuration=");
        EditableClip editableClip = this.clip;
        // Duration stays 0 when no clip is set, so an empty SeekInfo still prints without
        // dereferencing null.
        long duration = 0;
        if (editableClip != null) {
            // The printed duration is taken from the clip each time, not stored here.
            duration = editableClip.getTimelineDuration();
        }
        sb.append(duration);
        sb.append('}');
        return sb.toString();
    }
}
