/*
 * Handles callbacks from a transcoding job on one clip. It saves the player position when
 * onServiceDisconnected fires and seeks back to it on every outcome. onClipReady and onSkipped
 * post a ReverseResultEvent on the event bus, while onNoSpace and onError only log. Each log line
 * carries the clip's path, size and durations.
 */
package com.jalralin.mvp.presenter;

import app.model.ReverseResultEvent;
import app.util.Logger;
import app.util3.EventBusManager;

import com.jalralin.instashot.common.EditableClip;

import app.geometry.Size2;

public class SimpleReverseListener implements ReverseHelper.ReverseCallback {
    private final EditableClip clip;
    private long startTime;
    private final int targetWidth;

    public SimpleReverseListener(int targetWidth, EditableClip clip) {
        this.clip = clip;
        this.targetWidth = targetWidth;
    }

    /**
     * A cancelled or null result posts an event with no clip, width -1 and the flag set; otherwise
     * it carries the result and targetWidth. Both carry the saved start time.
     */
    private void notifyResult(EditableClip result, boolean cancelled) {
        if (cancelled || result == null) {
            EventBusManager.getInstance().postEvent(new ReverseResultEvent(null, -1, this.startTime, true));
        } else {
            EventBusManager.getInstance().postEvent(new ReverseResultEvent(result, this.targetWidth, this.startTime, false));
        }
    }

    private void logTranscodeEvent(String message, Throwable throwable) {
        Logger.errorWithThrowable("SimpleReverseListener", 
            message + ", transcoding file=" + this.clip.getMediaPath() + 
            ", resolution=" + new Size2(this.clip.getMediaWidth(), this.clip.getMediaHeight()) + 
            "，cutDuration=" + this.clip.getTimelineDuration() + 
            ", totalDuration=" + this.clip.getSourceDuration(), throwable);
    }

    @Override
    public void onServiceDisconnected() {
        // A negative position falls back to the player's duration, so the later seek gets a value
        // that isn't negative.
        this.startTime = MediaPlayerWrapper.getInstance().getCurrentPosition();
        if (this.startTime < 0) {
            this.startTime = MediaPlayerWrapper.getInstance().getDuration();
        }
    }

    @Override
    public void onProgress(float progress) {
    }

    @Override
    public void onClipReady(EditableClip result) {
        // Seeks back before posting the event, while onSkipped posts first and seeks afterwards.
        MediaPlayerWrapper.getInstance().seekTo(-1, this.startTime, true);
        logTranscodeEvent("transcoding finished", null);
        notifyResult(result, false);
    }

    @Override
    public void onSkipped() {
        logTranscodeEvent("transcoding canceled", null);
        // Passes the original clip, but with cancelled set the posted event still carries no clip.
        notifyResult(this.clip, true);
        MediaPlayerWrapper.getInstance().seekTo(-1, this.startTime, true);
    }

    @Override
    public void onNoSpace(long freeSpace) {
        logTranscodeEvent("transcoding insufficient disk space, " + freeSpace, null);
        MediaPlayerWrapper.getInstance().seekTo(-1, this.startTime, true);
    }

    @Override
    public void onError(Throwable throwable) {
        MediaPlayerWrapper.getInstance().seekTo(-1, this.startTime, true);
        logTranscodeEvent("transcoding failed", throwable);
    }
}
