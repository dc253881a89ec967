/*
 * Adapts the shared MediaClipManager to the BaseTrackProvider contract, so a track can read the
 * sorted clips, the selected clip and clip indices from it, and can create placeholder clips.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import com.jalralin.graphics.entity.BaseClipInfo;
import com.jalralin.track.BaseTrackProvider;

import java.util.List;

public class ClipTrackDataSource extends BaseTrackProvider {

    private final Context appContext;
    private final MediaClipManager clipManager;

    public ClipTrackDataSource(Context context) {

        super(context);

        // Keeps the application context rather than the passed one, so the provider holds no
        // reference to a shorter-lived context.
        this.appContext = context.getApplicationContext();
        this.clipManager = MediaClipManager.getInstance(context);
    }

    @Override
    public List<? extends BaseClipInfo> getClips() {
        return this.clipManager.getSortedClips();
    }

    @Override
    public int getTrackType() {
        return 1;
    }

    @Override
    public int indexOfClip(BaseClipInfo clip) {
        // Only ClipItem instances are looked up; any other BaseClipInfo subtype, and null
        // (instanceof is false for null), gives -1.
        if (clip instanceof ClipItem) {
            return this.clipManager.indexOfClip((ClipItem) clip);
        }
        return -1;
    }

    @Override
    public BaseClipInfo getCurrentClip() {
        return this.clipManager.getSelectedClip();
    }

    @Override
    public BaseClipInfo createEmptyClip(int position) {
        // Builds the same placeholder whatever the position: no source, start time 0 and a trim
        // window from 0 to 100000.
        ClipItem clip = new ClipItem(null);

        clip.setStartTime(0L);
        clip.setTrimStartTime(0L);
        clip.setTrimEndTime(100000L);

        return clip;
    }

}
