/*
 * Bundles one frame's timestamp with the surface holders that feed it: a required first holder, an
 * optional second holder and MAX_PIP pip slots, any of which may be null. isValid reports whether
 * every present holder is available. reference and dereference apply the same count change to each
 * non-null holder, so each reference is paired with one dereference to keep the holders' counts
 * balanced.
 */
package com.jalralin.instashot.player;

import androidx.annotation.Keep;

@Keep
public class FrameInfo {
    /**
     * Fixed number of pip slots. The constructor fills exactly these eight, from holder0 to
     * holder7.
     */
    public static final int MAX_PIP = 8;

    private long mTimestamp;

    private SurfaceHolder mFirstSurfaceHolder;

    private SurfaceHolder mSecondSurfaceHolder;

    private SurfaceHolder[] mPipSurfaceHolder = new SurfaceHolder[MAX_PIP];

    public FrameInfo(long timestamp, SurfaceHolder first, SurfaceHolder second,
                     SurfaceHolder holder0, SurfaceHolder holder1,
                     SurfaceHolder holder2, SurfaceHolder holder3,
                     SurfaceHolder holder4, SurfaceHolder holder5,
                     SurfaceHolder holder6, SurfaceHolder holder7) {
        this.mTimestamp = timestamp;
        this.mFirstSurfaceHolder = first;
        this.mSecondSurfaceHolder = second;

        mPipSurfaceHolder[0] = holder0;
        mPipSurfaceHolder[1] = holder1;
        mPipSurfaceHolder[2] = holder2;
        mPipSurfaceHolder[3] = holder3;
        mPipSurfaceHolder[4] = holder4;
        mPipSurfaceHolder[5] = holder5;
        mPipSurfaceHolder[6] = holder6;
        mPipSurfaceHolder[7] = holder7;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public SurfaceHolder getFirstSurfaceHolder() {
        return mFirstSurfaceHolder;
    }

    public SurfaceHolder getSecondSurfaceHolder() {
        return mSecondSurfaceHolder;
    }

    /**
     * index must be in 0..MAX_PIP-1; any other value throws ArrayIndexOutOfBoundsException.
     */
    public SurfaceHolder getPipSurfaceHolder(int index) {
        return mPipSurfaceHolder[index];
    }

    public void setTimestamp(long timestamp) {
        this.mTimestamp = timestamp;
    }

    /**
     * The first holder must be present and available. The second holder and pip holders fail the
     * check only when present and unavailable.
     */
    public boolean isValid() {
        if (mFirstSurfaceHolder == null || !mFirstSurfaceHolder.isAvailable()) {
            return false;
        }
        if (mSecondSurfaceHolder != null && !mSecondSurfaceHolder.isAvailable()) {
            return false;
        }
        for (int i = 0; i < MAX_PIP; i++) {
            SurfaceHolder holder = getPipSurfaceHolder(i);
            if (holder != null && !holder.isAvailable()) {
                return false;
            }
        }
        return true;
    }

    public void reference() {
        if (mFirstSurfaceHolder != null) {
            mFirstSurfaceHolder.reference();
        }
        if (mSecondSurfaceHolder != null) {
            mSecondSurfaceHolder.reference();
        }
        for (int i = 0; i < MAX_PIP; i++) {
            SurfaceHolder holder = getPipSurfaceHolder(i);
            if (holder != null) {
                holder.reference();
            }
        }
    }

    public void dereference() {
        if (mFirstSurfaceHolder != null) {
            mFirstSurfaceHolder.dereference();
        }
        if (mSecondSurfaceHolder != null) {
            mSecondSurfaceHolder.dereference();
        }
        for (int i = 0; i < MAX_PIP; i++) {
            SurfaceHolder holder = getPipSurfaceHolder(i);
            if (holder != null) {
                holder.dereference();
            }
        }
    }
}
