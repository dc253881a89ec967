/*
 * Pairs a probed MediaInfo with a ClipBase snapshot. The item is valid only when both exist and
 * FileUtils2 reports files present at both paths.
 */
package com.jalralin.instashot.videoengine;

import app.util.DecimalValue;
import app.util.FileUtils2;
import strings.StringDecoder;
import com.google.gson.annotations.SerializedName;

public class VideoTrackItem {

    @SerializedName("SVI_1")
    private MediaInfo mediaInfo;

    @SerializedName("SVI_2")
    private ClipBase clipInfo;

    public VideoTrackItem() {
    }

    public VideoTrackItem copy() {
        return new VideoTrackItem().copyFrom(this);
    }

    /**
     * MediaInfo is shared with other, while clipInfo becomes a separate ClipBase copy, so editing
     * this item's timing leaves other's unchanged. Copying onto itself returns at once.
     */
    public VideoTrackItem copyFrom(VideoTrackItem other) {
        if (this == other) {
            return this;
        }
        this.mediaInfo = other.mediaInfo;
        this.clipInfo = other.clipInfo != null ? other.clipInfo.copy() : null;
        return this;
    }

    /**
     * Multiplies the duration by 1,000,000 through DecimalValue and takes a long; for example, 2.5
     * gives 2,500,000. Without a MediaInfo the result is 0.
     */
    public long getDurationUs() {
        if (this.mediaInfo == null) {
            return 0;
        }
        return new DecimalValue(this.mediaInfo.getDuration()).multiply(1E6).toLong();
    }

    public ClipBase getClipInfo() {
        return clipInfo;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    /**
     * Uses the same conversion as the duration, but results below 0 are raised to 0.
     */
    public long getStartOffsetUs() {
        if (this.mediaInfo == null) {
            return 0;
        }
        return Math.max(0, new DecimalValue(this.mediaInfo.getStartOffset()).multiply(1E6).toLong());
    }

    /**
     * The null checks come before the file checks, so a missing part returns false without
     * touching the file system.
     */
    public boolean isValid() {
        return mediaInfo != null && clipInfo != null && FileUtils2.fileExists(this.mediaInfo.getPath()) && FileUtils2.fileExists(this.clipInfo.getPath());
    }

    public void clear() {
        mediaInfo = null;
        clipInfo = null;
    }

    public void setClipInfo(ClipBase clipInfo) {
        this.clipInfo = clipInfo;
    }

    public void setMediaInfo(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    @Override
    public String toString() {
        return StringDecoder.decode("", "") +
                (mediaInfo != null ? mediaInfo.getPath() : null) +
                StringDecoder.decode("", "") +
                (clipInfo != null ? clipInfo.getPath() : null) +
                '}';
    }

}
