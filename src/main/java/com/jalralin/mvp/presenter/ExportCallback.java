/*
 * Remembers where the shared MediaPlayerWrapper was when a reverse task starts. On each ending
 * callback (cancel, error, result and low disk space) it seeks the player back there and logs the
 * source clip's path, size, duration and frame rate. onStart must run first, because the saved
 * position is set only there and otherwise stays 0. Only onCancelled and onResult post a
 * ClipResultEvent: a cancel or a null result gives an event with no clip and track -1, while a
 * real result carries the clip and the track index given at construction.
 */
package com.jalralin.mvp.presenter;

import com.jalralin.instashot.common.VideoClipItem;

import geometry.IntSize;

import app.util.AppLog;

import app.util2.EventBusHelper;

import events.ClipResultEvent;

import strings.StringDecoder;

/**
 * Restores the player position when the task ends and posts the result as an event.
 */
public class ExportCallback implements VideoReversePresenter.ReverseView {

    private static final String TAG = StringDecoder.decode("", "");
    private final VideoClipItem mClip;
    private final int mTrackIndex;
    /**
     * Set only in onStart; every seek and every posted event reuses it.
     */
    private long mSavedPosition;

    public ExportCallback(int trackIndex,
                         VideoClipItem clip) {
        mClip = clip;
        mTrackIndex = trackIndex;
    }

    @Override
    public void onCancelled() {
        logExportError(StringDecoder.decode("", ""), null);
        sendClipResult(mClip, true);
        MediaPlayerWrapper.getInstance().seekTo(-1, mSavedPosition, true);
    }

    @Override
    public void onError(Throwable throwable) {
        MediaPlayerWrapper.getInstance().seekTo(-1, mSavedPosition, true);
        logExportError(StringDecoder.decode("", ""), throwable);
    }

    @Override
    public void onStart() {
        long position = MediaPlayerWrapper.getInstance().getCurrentPosition();
        // A negative current position is replaced by the player's last position, so a report of -1
        // saves getLastPosition() instead.
        mSavedPosition = position < 0 ? MediaPlayerWrapper.getInstance().getLastPosition() : position;
    }

    @Override
    public void setProgress(float progress) {
        // Progress is not used here
    }

    @Override
    public void onResult(VideoClipItem clip) {
        MediaPlayerWrapper.getInstance().seekTo(-1, mSavedPosition, true);
        logExportError(StringDecoder.decode("", ""), null);
        sendClipResult(clip, false);
    }

    @Override
    public void onLowDiskSpace(long code) {
        logExportError(StringDecoder.decode("", "") + code, null);
        MediaPlayerWrapper.getInstance().seekTo(-1, mSavedPosition, true);
    }

    // ========== Private Helper Methods ==========

    private void sendClipResult(VideoClipItem clip, boolean isCancel) {
        // A null result clip is reported exactly like a cancel.
        if (isCancel || clip == null) {
            EventBusHelper.getInstance().post(new ClipResultEvent(null, -1, mSavedPosition, true));
        } else {
            EventBusHelper.getInstance().post(new ClipResultEvent(clip, mTrackIndex, mSavedPosition, false));
        }
    }

    private void logExportError(String action, Throwable throwable) {
        // This always describes the clip given to the constructor, not the result clip, so mClip
        // must be non-null.
        String videoPath = mClip.getMediaSource();
        IntSize size = new IntSize(mClip.getMediaWidth(), mClip.getMediaHeight());
        String message = action + StringDecoder.decode("", "") + videoPath
                + StringDecoder.decode("", "") + size + StringDecoder.decode("", "") + mClip.getDuration()
                + StringDecoder.decode("", "") + mClip.getMediaInfo().getFrameRate();
        AppLog.errorWithStack(TAG, message, throwable);
    }
}
