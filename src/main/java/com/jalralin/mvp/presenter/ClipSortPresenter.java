/*
 * Sorts a list of clip render parameters in place so that media clips are ordered by layer index,
 * and clamps the shared audio clip manager's duration to the frame end whenever an owner frame is
 * set. The comparator puts null entries first, then entries whose surface holder yields no
 * MediaClip, then MediaClips in ascending layer order. map returns the same list it was given, now
 * reordered.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.MediaClip;

import app.util.AppLog;

import render.ClipRenderParams;
import render.FrameTimeInfo;
import render.SurfaceHolderUtils;

import strings.StringDecoder;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ClipSortPresenter extends Mapper<List<ClipRenderParams>, List<ClipRenderParams>> {
    private static final String LOG_TAG = StringDecoder.decode("", "");
    /**
     * Singleton fetched from the constructor's context; setOwner uses it to clamp durations.
     */
    private final AudioClipManager clipManager;
    // Orders media clips by their layer index
    private final Comparator<ClipRenderParams> trackOrderComparator = new Comparator<ClipRenderParams>() {
        @Override
        public int compare(ClipRenderParams o1, ClipRenderParams o2) {
            if (o1 != null && o2 != null) {
                GraphicItem firstItem = SurfaceHolderUtils.getMediaClip(o1.getSurfaceHolder());
                GraphicItem secondItem = SurfaceHolderUtils.getMediaClip(o2.getSurfaceHolder());
                if ((firstItem instanceof MediaClip) && (secondItem instanceof MediaClip)) {
                    AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", "") + firstItem + StringDecoder.decode("", "") + firstItem.getLayerIndex() + StringDecoder.decode("", "") + secondItem + StringDecoder.decode("", "") + secondItem.getLayerIndex());
                    return Integer.compare(firstItem.getLayerIndex(), secondItem.getLayerIndex());
                }
                // Boolean.compare orders false before true, so non-media entries come before media
                // clips, and two non-media entries compare as equal.
                return Boolean.compare(firstItem instanceof MediaClip, secondItem instanceof MediaClip);
            }
            // Nulls sort first: two nulls are equal, a null left side gives -1 and a null right
            // side gives 1.
            return o1 == o2 ? 0 : (o1 == null ? -1 : 1);
        }
    };

    public ClipSortPresenter(Context context) {
        clipManager = AudioClipManager.getInstance(context);
    }

    @Override
    public void setOwner(FrameTimeInfo frameTimeInfo) {
        super.setOwner(frameTimeInfo);
        // The superclass still receives a null owner, but no clamping is attempted without an end
        // time.
        if (frameTimeInfo == null) return;
        clipManager.clampDuration(frameTimeInfo.end);
    }

    @Override
    public List<ClipRenderParams> map(List<ClipRenderParams> item) {
        // Collections.sort is stable, so clips with the same layer index keep their incoming
        // order.
        Collections.sort(item, trackOrderComparator);
        return item;
    }
}
