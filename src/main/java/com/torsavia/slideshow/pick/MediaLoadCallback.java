/*
 * Forwards each loader result to the listener by storing the list in a pending field and posting
 * this object, so a later run delivers it. The two pending fields are the only state shared
 * between the load callbacks and run.
 */
package com.torsavia.slideshow.pick;

import app.util.ThreadUtils;

import app.media.VideoFolder;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Holds the listener weakly and replays each result through ThreadUtils.post, so the screen can
 * be collected while loading runs.
 */
public class MediaLoadCallback implements MediaLoader.MediaLoadListener, Runnable
{

    private WeakReference<MediaLoader.MediaLoadListener> listenerRef;
    /**
     * Checked first in run, so when a primary and a secondary list are both pending, the primary
     * one is delivered first.
     */
    private List<VideoFolder> pendingPrimary;
    private List<VideoFolder> pendingSecondary;

    MediaLoadCallback(MediaLoader.MediaLoadListener listener)
    {
        super();
        listenerRef = new WeakReference<MediaLoader.MediaLoadListener>(listener);
    }

    @Override
    public void onSecondaryListLoaded(List<VideoFolder> audiodirs)
    {
        // If the listener has already been collected, the list is dropped and nothing is posted.
        if ( listenerRef.get() != null )
        {
            pendingSecondary = audiodirs;
            ThreadUtils.post( this );
        }
    }

    @Override
    public void run()
    {
        MediaLoader.MediaLoadListener listener = listenerRef.get();
        if ( listener != null ) {
            // Each run delivers one list and clears only that field. For example, two posts with
            // both lists pending deliver primary, then secondary.
            if (pendingPrimary == null) {
                listener.onSecondaryListLoaded(pendingSecondary);
                pendingSecondary = null;
            } else {
                listener.onPrimaryListLoaded(pendingPrimary);
                pendingPrimary = null;
            }
        }

    }



    @Override
    public void onPrimaryListLoaded(List<VideoFolder> audiofolders)
    {
        if ( listenerRef.get() != null )
        {
            pendingPrimary = audiofolders;
            ThreadUtils.post( this );
        }
    }
}
