/*
 * Finds the surface holder for a clip in a render state. When a clip is given, it matches by
 * identity among the state's filters. When none is given, it picks the source or target holder by
 * splitting the transition at its midpoint.
 */
package com.jalralin.mvp.presenter;

import com.jalralin.instashot.player.SurfaceHolder;
import com.jalralin.instashot.videoengine.VideoClip2;
import render.ClipRenderParams;
import render.ClipState;
import render.SurfaceHolderUtils;

public class ClipHolderResolver {

    /**
     * Returns the first filter whose holder's media clip, or whose own clip, is the same object as
     * target; null if none match.
     */
    private SurfaceHolder findHolderByTarget(ClipState state, Object target) {
        for (ClipRenderParams param : state.filters) {
            if (SurfaceHolderUtils.getMediaClip(param.getSurfaceHolder()) == target
                    || param.getClip() == target) {
                return param.getSurfaceHolder();
            }
        }
        return null;
    }

    /**
     * Picks the source or the target holder depending on whether the position
     * has passed the middle of the transition overlap.
     */
    private SurfaceHolder chooseHolderAt(ClipState state) {
        long pos = state.startTime;
        SurfaceHolder leftHolder = state.sourceFilter.getSurfaceHolder();
        SurfaceHolder rightHolder = state.targetFilter == null ? null : state.targetFilter.getSurfaceHolder();

        VideoClip2 leftClip = SurfaceHolderUtils.getVideoClip(leftHolder);
        VideoClip2 rightClip = SurfaceHolderUtils.getVideoClip(rightHolder);
        if (leftHolder != null && leftHolder.isAvailable()) {
            // Example: a target offset of 5,000,000 and an effective overlap of 1,000,000 give a
            // split of 5,500,000, so a start of 5,400,000 picks the source and 5,600,000 picks the
            // target. With no target holder or clip the split is -1 and the source is kept.
            long split = rightHolder == null || rightClip == null
                    ? -1
                    : rightClip.getMediaTimeOffset() + leftClip.getOverlapInfo().getEffectiveTimeUs() / 2;

            return split < 0 || pos < split ? leftHolder : rightHolder;
        } else {
            return null;
        }
    }

    public SurfaceHolder getSurfaceHolder(ClipState state, Object clip) {
        return clip == null ? chooseHolderAt(state) : findHolderByTarget(state, clip);
    }
}
