/*
 * Parcelable holder of a video's width, height, duration and last playback position. Each
 * constructor sets the values it is given and uses -1 for the unknown ones: the duration-only
 * constructor gives width and height -1, and the dimensions-only constructor gives duration -1.
 * lastPosition starts at 0 and changes only through setLastPosition. writeToParcel and the Parcel
 * constructor must keep the same order (width, height, duration, lastPosition), because values are
 * read back by position.
 */
package app.media;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaMetadata implements Parcelable {

    private final int width;
    private final int height;
    private long duration;
    private long lastPosition;

    public MediaMetadata(int width, int height) {
        this.width = width;
        this.height = height;
        this.duration = -1;
    }

    public MediaMetadata(int width, int height, long duration) {
        this.width = width;
        this.height = height;
        this.duration = duration;
    }

    public MediaMetadata(long duration) {
        this.duration = duration;
        this.width = -1;
        this.height = -1;
    }

    /**
     * Returns -1 when the object was built with only width and height.
     */
    public long getDuration() {
        return duration;
    }

    public void setLastPosition(long current) {
        this.lastPosition = current;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeLong(this.duration);
        dest.writeLong(this.lastPosition);
    }

    private MediaMetadata(Parcel in) {
        this.width = in.readInt();
        this.height = in.readInt();
        this.duration = in.readLong();
        this.lastPosition = in.readLong();
    }

    public static final Parcelable.Creator<MediaMetadata> CREATOR = new Parcelable.Creator<MediaMetadata>() {
        @Override
        public MediaMetadata createFromParcel(Parcel source) {
            return new MediaMetadata(source);
        }

        @Override
        public MediaMetadata[] newArray(int size) {
            return new MediaMetadata[size];
        }
    };
}
