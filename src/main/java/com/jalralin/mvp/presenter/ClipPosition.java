/*
 * Holds one timeline clip with its index and its start and end times. toString joins these fields
 * and the clip's timeline duration, and uses 0 for the duration when no clip is set.
 */
package com.jalralin.mvp.presenter;

import com.jalralin.instashot.common.VideoClipItem;

import strings.StringDecoder;

public class ClipPosition {
    public VideoClipItem clip;
    public int index;
    public long startTime;
    public long endTime;

    @Override
    public String toString() {
        StringBuilder append = new StringBuilder().append(StringDecoder.decode("", "")).append(this.index).append(StringDecoder.decode("", "")).append(this.startTime).append(StringDecoder.decode("", "")).append(this.endTime).append(StringDecoder.decode("", "")).append(this.clip).append(StringDecoder.decode("", ""));
        VideoClipItem videoClipItem = this.clip;
        return append.append(videoClipItem != null ? videoClipItem.getTimelineDuration() : 0L).append('}').toString();
    }
}
