package com.jalralin.track;

import android.content.Context;

import com.jalralin.graphics.entity.BaseClipInfo;

import java.util.List;

/**
 * Supplies the clips of one track, the selected one, and a placeholder clip for an empty row.
 */
public abstract class BaseTrackProvider {

    protected final Context mContext;

    public BaseTrackProvider(Context context) {
        mContext = context;
    }

    public abstract List<? extends BaseClipInfo> getClips();

    public abstract int getTrackType();

    public abstract int indexOfClip(BaseClipInfo clip);

    public abstract BaseClipInfo getCurrentClip();

    public abstract BaseClipInfo createEmptyClip(int position);
}
