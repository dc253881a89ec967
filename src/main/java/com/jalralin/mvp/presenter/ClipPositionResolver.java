/*
 * Computes a timeline time for a ClipPosition by adding its startTime to the start of the clip it
 * refers to. The time is capped one below the total duration, and an unresolvable clip gives 0.
 */
package com.jalralin.mvp.presenter;

import com.jalralin.instashot.common.TimelineManager;

public class ClipPositionResolver extends BaseFrameProvider<ClipPosition, Long> {

    private final TimelineManager clipManager;

    public ClipPositionResolver(TimelineManager clipManager) {
        this.clipManager = clipManager;
    }

    private boolean isIndexInvalid(int index) {
        return index < 0 || index >= clipManager.getClipCount();
    }

    @Override
    public Long map(ClipPosition input) {
        long result = 0;
        // An index below -1 means the clip is located by reference through indexOf; any other
        // index is used directly.
        if (input.index < -1 && input.clip != null) {
            int i = clipManager.indexOf(input.clip);
            if (!isIndexInvalid(i)) {
                result = clipManager.getStartTime(i) + input.startTime;
            }
        } else if (!isIndexInvalid(input.index)) {
            result = clipManager.getStartOffset(input.index) + input.startTime;
        }
        // Caps at total minus one, e.g. total 10000 with start 9500 plus 800 yields 9999.
        return Math.min(result, clipManager.getTotalDuration() - 1);
    }
}
