/*
 * Holds the data for one thumbnail cell on a timeline track: its bitmap, its source clip and
 * timestamp, and the layout values set by the builder. Each setter returns the same object, so a
 * cell can be filled in one chained expression. getClipKey supplies the identity used to tell
 * whether a cell survives between rebuilds.
 */
package app.timeline3;

import android.graphics.Bitmap;

import com.jalralin.instashot.videoengine.VideoClip2;

import strings.StringDecoder;

public class CellItem {
    private Bitmap thumbnail;
    private String label;
    private float ratio;
    private int color;
    private float fraction;
    private long timestamp;
    private int index;
    private VideoClip2 clip;

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    /**
     * Combines the clip's media path with the cell timestamp, so two cells match only when they
     * come from the same file at the same time. A cell without a clip yields an empty key, and
     * that key equals the key of any other clip-less cell.
     */
    public String getClipKey() {
        if (clip == null) {
            return "";
        }
        return clip.getMediaInfo().getPath() + StringDecoder.decode("", "") + timestamp;
    }

    /**
     * A null label is replaced with an empty string on first read, so this getter never returns
     * null.
     */
    public String getLabel() {
        if (label == null) {
            label = "";
        }
        return label;
    }

    public float getRatio() {
        return ratio;
    }

    public int getColor() {
        return color;
    }

    public VideoClip2 getClip() {
        return clip;
    }

    public float getFraction() {
        return fraction;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getIndex() {
        return index;
    }

    public CellItem setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
        return this;
    }

    public CellItem setLabel(String label) {
        this.label = label;
        return this;
    }

    public CellItem setRatio(float ratio) {
        this.ratio = ratio;
        return this;
    }

    public CellItem setColor(int color) {
        this.color = color;
        return this;
    }

    public CellItem setClip(VideoClip2 clip) {
        this.clip = clip;
        return this;
    }

    public CellItem setFraction(float fraction) {
        this.fraction = fraction;
        return this;
    }

    public CellItem setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public CellItem setIndex(int index) {
        this.index = index;
        return this;
    }

    @Override
    public String toString() {
        return StringDecoder.decode("", "") + index + StringDecoder.decode("", "") + color + StringDecoder.decode("", "") + timestamp + StringDecoder.decode("", "") + fraction + StringDecoder.decode("", "") + ratio + StringDecoder.decode("", "") + thumbnail + StringDecoder.decode("", "") + clip.getMediaInfo().getPath() + "}";
    }
}
