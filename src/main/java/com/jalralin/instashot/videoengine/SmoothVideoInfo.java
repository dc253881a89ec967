/*
 * Pairs the probed state of a smoothed file with the clip properties it was made for, and Gson
 * stores both under short keys. isValid recomputes validity on each call by running
 * FileUtils2.fileExists on both paths. The microsecond getters turn the file's second-based times
 * into whole microseconds.
 */
package com.jalralin.instashot.videoengine;

import com.google.gson.annotations.SerializedName;
import app.util.FileUtils;
import app.util.FileUtils2;
import app.util.DecimalValue;

public class SmoothVideoInfo {
    @SerializedName("SVI_1")
    private ClipState smoothedFileInfo;
    @SerializedName("SVI_2")
    private ClipProperties relatedProperty;

    public SmoothVideoInfo copy() {
        return new SmoothVideoInfo().copyFrom(this);
    }

    /**
     * The file state reference is shared with the source, while the properties go through
     * ClipProperties.copy. A change made to the shared ClipState through either record therefore
     * shows in both. Copying from itself returns at once.
     */
    public SmoothVideoInfo copyFrom(SmoothVideoInfo smoothVideoInfo) {
        if (this == smoothVideoInfo) {
            return this;
        }
        this.smoothedFileInfo = smoothVideoInfo.smoothedFileInfo;
        ClipProperties clipProperties = smoothVideoInfo.relatedProperty;
        this.relatedProperty = clipProperties != null ? clipProperties.copy() : null;
        return this;
    }

    public long getSmoothedDurationUs() {
        if (smoothedFileInfo == null) {
            return 0;
        }
        // Converts seconds to microseconds by multiplying by one million through DecimalValue, so
        // a duration of 2.5 becomes 2,500,000. With no file state the result is 0.
        return new DecimalValue(smoothedFileInfo.getDuration()).multiply(1E06).longValue();
    }

    public ClipProperties getRelatedProperty() {
        return relatedProperty;
    }

    public ClipState getSmoothedFileInfo() {
        return smoothedFileInfo;
    }

    public long getSmoothedStartTimeUs() {
        if (smoothedFileInfo == null) {
            return 0;
        }
        // The result is clamped at zero, so a start of -0.1 seconds gives 0 rather than -100,000.
        return Math.max(new DecimalValue(smoothedFileInfo.getStartTime()).multiply(1E06).longValue(), 0);
    }

    public boolean isValid() {
        return smoothedFileInfo != null && relatedProperty != null && FileUtils2.fileExists(smoothedFileInfo.getFilePath()) && FileUtils2.fileExists(relatedProperty.getPath());
    }

    public void clear() {
        this.smoothedFileInfo = null;
        this.relatedProperty = null;
    }

    public void setRelatedProperty(ClipProperties clipProperties) {
        this.relatedProperty = clipProperties;
    }

    public void setSmoothedFileInfo(ClipState clipState) {
        this.smoothedFileInfo = clipState;
    }

    public String toString() {
        ClipState clipState = this.smoothedFileInfo;
        String relatedPath = null;
        String smoothedPath = (clipState != null ? clipState.getFilePath() : null);
        ClipProperties clipProperties = this.relatedProperty;
        if (clipProperties != null) {
            relatedPath = clipProperties.getPath();
        }
        return "SmoothVideoInfo{mSmoothedFileInfo=" + smoothedPath + ", mRelatedFileInfo=" + relatedPath + '}';
    }
}
