package com.jalralin.instashot.common;

import com.jalralin.instashot.videoengine.VideoClip;

/**
 * Clip created from another video clip.
 * 由另一个视频片段创建的片段。
 * The editor's music clips (ClipManager) are these. Their audio values are the clip's own: the
 * song's whole length is its source duration, the range imported from the song its trim bounds,
 * the cut that plays its start and end, and its place on the timeline its timeline start.
 */
public class CopiedClip extends VideoClip {

    private String name;
    private boolean soundEffect;
    private boolean fromExtract;
    private boolean recorded;
    private boolean autoMatched;
    private long audioStartTime;

    public CopiedClip(VideoClip clip) {
        super(clip);
        if (clip != null) {
            setColor(clip.getColor2());
        }
        if (clip instanceof CopiedClip) {
            name = ((CopiedClip) clip).name;
            soundEffect = ((CopiedClip) clip).soundEffect;
            fromExtract = ((CopiedClip) clip).fromExtract;
            recorded = ((CopiedClip) clip).recorded;
            autoMatched = ((CopiedClip) clip).autoMatched;
            audioStartTime = ((CopiedClip) clip).audioStartTime;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReversed(boolean reversed) {
        this.reverse = reversed;
    }

    public boolean isSoundEffect() {
        return soundEffect;
    }

    public void setSoundEffect(boolean soundEffect) {
        this.soundEffect = soundEffect;
    }

    public boolean isFromExtract() {
        return fromExtract;
    }

    public void setFromExtract(boolean fromExtract) {
        this.fromExtract = fromExtract;
    }

    public boolean isRecorded() {
        return recorded;
    }

    public void setRecorded(boolean recorded) {
        this.recorded = recorded;
    }

    /** Whether the song's length was matched to the slideshow's. */
    public void setAutoMatched(boolean autoMatched) {
        this.autoMatched = autoMatched;
    }

    public long getAudioStartTime() {
        return audioStartTime;
    }

    public void setAudioStartTime(long audioStartTime) {
        this.audioStartTime = audioStartTime;
    }

    public long getAudioDuration() {
        return getSourceDuration();
    }

    public void setAudioDuration(long audioDuration) {
        setSourceDuration(audioDuration);
    }

    public long getImportStartTime() {
        return getTrimStart();
    }

    public void setImportStartTime(long importStartTime) {
        setTrimStart(importStartTime);
    }

    public long getImportEndTime() {
        return getTrimEnd();
    }

    public void setImportEndTime(long importEndTime) {
        setTrimEnd(importEndTime);
    }

    public long getCutStartTime() {
        return getStartTime();
    }

    /** The clip's length (its duration) follows its cut, as a trim sets it. */
    public void setCutStartTime(long cutStartTime) {
        setStartTime(cutStartTime);
        setDuration(getEndTime() - getStartTime());
    }

    public long getCutEndTime() {
        return getEndTime();
    }

    public void setCutEndTime(long cutEndTime) {
        setEndTime(cutEndTime);
        setDuration(getEndTime() - getStartTime());
    }

    /** Length the cut range plays for at the clip's speed. */
    public long getPlayDuration() {
        return (long) ((getCutEndTime() - getCutStartTime()) / getSpeed());
    }

    public void resetFadeIn() {
        setFadeInDuration(0);
    }

    public void resetFadeOut() {
        setFadeOutDuration(0);
    }
}
