/*
 * Picks the SurfaceHolder that a ClipSnapshot should draw from. When an owner object is given,
 * resolve searches the snapshot's filters for it by reference. When no owner is given, it uses the
 * incoming filter's surface and switches to the outgoing one once the snapshot time passes the
 * midpoint of the transition.
 */
package com.jalralin.mvp.presenter;

import com.jalralin.instashot.player.SurfaceHolder;
import com.jalralin.instashot.videoengine.VideoClip;

import app.compositor.ClipDataUtils;
import app.compositor.ClipRequest;
import app.compositor.ClipSnapshot;

public class SurfaceResolver {
    private SurfaceHolder findHolderByOwner(ClipSnapshot snapshot, Object opacity) {
        for (ClipRequest item : snapshot.filters) {
            // Matching uses ==, not equals, so the filter must hold this exact object.
            if (ClipDataUtils.getMediaClip(item.getSurface()) == opacity ||
                    item.getClip() == opacity) {
                return item.getSurface();
            }
        }
        return null;
    }

    private SurfaceHolder findDefaultHolder(ClipSnapshot snapshot) {
        long time = snapshot.startTime;
        SurfaceHolder holder = snapshot.inFilter.getSurface();
        SurfaceHolder next = snapshot.outFilter != null ? snapshot.outFilter.getSurface() : null;
        VideoClip clip = ClipDataUtils.getClipData(holder);
        VideoClip nextClip = ClipDataUtils.getClipData(next);
        // A missing or unavailable incoming holder gives null, even when an outgoing holder
        // exists.
        if (holder == null || !holder.isAvailable()) {
            return null;
        }
        // switch to the next surface halfway through the transition
        long handoff = -1;
        if (next != null && nextClip != null && clip != null) {
            // Example: a start offset of 2000000 and a valid overlap of 1000000 give a handoff of
            // 2500000, so a startTime of 2500000 or later returns next.
            handoff = nextClip.getStartOffset() + (clip.getOverlapInfo().getValidDurationUs() / 2);
        }
        if (handoff >= 0 && time >= handoff) {
            return next;
        }
        return holder;
    }

    public SurfaceHolder resolve(ClipSnapshot snapshot, Object opacity) {
        if (opacity != null) {
            return findHolderByOwner(snapshot, opacity);
        }
        return findDefaultHolder(snapshot);
    }
}
