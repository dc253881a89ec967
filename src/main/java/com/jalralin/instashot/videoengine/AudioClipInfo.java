package com.jalralin.instashot.videoengine;

import android.content.Context;

import com.jalralin.graphics.entity.TimelineItem;

/**
 * A media item held by AudioClipManager and stored in the draft's clip list: a PipItem under
 * the name its callers use, with the media clip it wraps as its clip info.
 */
public class AudioClipInfo extends PipItem {

    /** Name shown for the audio, and whether its length was matched to the slideshow's. */
    private String name;
    private boolean autoMatched;

    /**
     * The audio file: where its first sample plays from and its whole length. The range imported
     * from it is the clip's trim range, and the cut range (the part that plays) is the clip's start
     * and end, as the player and the cut panel read them.
     */
    private long audioStartTime;
    private long audioDuration;
    private boolean recorded;
    private boolean extractedAudio;

    public AudioClipInfo(Context context) {
        super(context);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAutoMatched(boolean autoMatched) {
        this.autoMatched = autoMatched;
    }

    /**
     * Rebuilds the clip's time mapping after a speed change; the item's duration follows the clip.
     */
    public void applySpeed() {
        clip.updateTimeMapper();
        clip.updateMaxOverlap();
    }

    /**
     * Cuts the item so it ends at the given timeline time; an end at or past the current one
     * leaves it as it is.
     */
    public void setTimelineEnd(long timelineEnd) {
        if (timelineEnd >= getSourceEnd()) {
            return;
        }
        long timelineSpan = Math.max(0, timelineEnd - getSourceStart());
        setEndTime(clip.getStartTime() + (long) (timelineSpan * clip.getSpeed()));
    }

    @Override
    public void copyFrom(TimelineItem item) {
        super.copyFrom(item);
        if (item instanceof AudioClipInfo) {
            AudioClipInfo other = (AudioClipInfo) item;
            name = other.name;
            autoMatched = other.autoMatched;
            audioStartTime = other.audioStartTime;
            audioDuration = other.audioDuration;
            recorded = other.recorded;
            extractedAudio = other.extractedAudio;
        }
    }

    public String getPath() {
        return clip.getPath();
    }

    public void setPath(String path) {
        clip.setPath(path);
    }

    public void setVolume(float volume) {
        clip.setVolume(volume);
    }

    public long getAudioStartTime() {
        return audioStartTime;
    }

    public void setAudioStartTime(long audioStartTime) {
        this.audioStartTime = audioStartTime;
    }

    public long getAudioDuration() {
        return audioDuration;
    }

    public void setAudioDuration(long audioDuration) {
        this.audioDuration = audioDuration;
    }

    public long getImportStartTime() {
        return clip.getTrimStart();
    }

    public void setImportStartTime(long importStartTime) {
        clip.setTrimStart(importStartTime);
    }

    public long getImportEndTime() {
        return clip.getTrimEnd();
    }

    public void setImportEndTime(long importEndTime) {
        clip.setTrimEnd(importEndTime);
    }

    public long getCutStartTime() {
        return clip.getStartTime();
    }

    public void setCutStartTime(long cutStartTime) {
        clip.setStartTime(cutStartTime);
    }

    public long getCutEndTime() {
        return clip.getEndTime();
    }

    public void setCutEndTime(long cutEndTime) {
        clip.setEndTime(cutEndTime);
    }

    /** Length the cut range plays for at the clip's speed. */
    public long getPlayDuration() {
        return (long) ((getCutEndTime() - getCutStartTime()) / clip.getSpeed());
    }

    public void setFadeInDuration(long duration) {
        clip.setFadeInDuration(duration);
    }

    public void setFadeOutDuration(long duration) {
        clip.setFadeOutDuration(duration);
    }

    public void resetFadeIn() {
        clip.setFadeInDuration(0);
    }

    public void resetFadeOut() {
        clip.setFadeOutDuration(0);
    }

    public boolean isRecorded() {
        return recorded;
    }

    public void setRecorded(boolean recorded) {
        this.recorded = recorded;
    }

    public boolean isExtractedAudio() {
        return extractedAudio;
    }

    public void setExtractedAudio(boolean extractedAudio) {
        this.extractedAudio = extractedAudio;
    }
}
