/*
 * One thumbnail cell on the track: its clip, timestamp, pixel size, the start and end ratios of a
 * partial cell, a label and the bitmap drawn into it. Setters return this so CellBuilder can chain
 * them. getKey identifies a cell by file path and timestamp, which replaceCells uses to match
 * cells between loads.
 */
package app.timeline.cell2;

import android.graphics.Bitmap;

import com.jalralin.instashot.videoengine.VideoClip;

public class CellInfo {
    private Bitmap bitmap;
    private VideoClip clip;

    private String label;

    private int width;
    private int height;
    private long timestamp;
    /**
     * Fractions of a full cell where the drawn part starts and ends; a whole cell has 0 and 1.
     */
    private float startRatio;
    private float endRatio;

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Without a clip the key is empty, so all clip-less cells compare as equal.
     */
    public String getKey() {
        if (clip == null) return "";
        return clip.getMediaInfo().getFilePath() + "|" + timestamp;
    }

    public String getLabel() {
        // Stores the empty string in place of null, so later calls return the same value.
        if (label == null) label = "";
        return label;
    }

    public float getEndRatio() {
        return endRatio;
    }

    public int getHeight() {
        return height;
    }

    public VideoClip getClip() {
        return clip;
    }

    public float getStartRatio() {
        return startRatio;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getWidth() {
        return width;
    }

    public CellInfo setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public CellInfo setLabel(String label) {
        this.label = label;
        return this;
    }

    public CellInfo setEndRatio(float endRatio) {
        this.endRatio = endRatio;
        return this;
    }

    public CellInfo setHeight(int height) {
        this.height = height;
        return this;
    }

    public CellInfo setClip(VideoClip clip) {
        this.clip = clip;
        return this;
    }

    public CellInfo setStartRatio(float startRatio) {
        this.startRatio = startRatio;
        return this;
    }

    public CellInfo setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public CellInfo setWidth(int width) {
        this.width = width;
        return this;
    }

    @Override
    public String toString() {
        // The file path is shown as null if no clip has been set.
        return "CellInfo{" +
                "mWidth=" + width +
                ", mHeight=" + height +
                ", mTimestamp=" + timestamp +
                ", mStartRatio=" + startRatio +
                ", mEndRatio=" + endRatio +
                ", mBitmap=" + bitmap +
                ", mInfo=" + (clip == null ? null : clip.getMediaInfo().getFilePath()) +
                '}';
    }
}
