/*
 * Parcelable record for one video: path, display title, type, modification time, size, a selection
 * flag, a MediaMetadata object and a position that defaults to -1. Duration and its formatted form
 * are read through the metadata object. writeToParcel and the private Parcel constructor must keep
 * the same field order, because values are read back by position.
 */
package app.media;

import android.os.Parcel;
import android.os.Parcelable;

import app.util3.AppUtils;

public class VideoItem implements Parcelable {

    private MediaMetadata metadata;
    private String path;
    public long fileSize;

    private long dateModified;
    private int type;

    private String title;

    private boolean selected;

    private int position = -1;

    public VideoItem() {
    }

    /**
     * Missing metadata gives 0, but metadata built with the width/height constructor passes its -1
     * duration through unchanged.
     */
    public long getDuration() {
        return metadata == null ? 0 : metadata.getDuration();
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public String getFormattedDuration() {
        return AppUtils.formatDuration(getDuration());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setDateModified(long lastModified) {
        dateModified = lastModified;
    }

    public void setPath(String path) {
        this.path = path;
        // The title is derived from the path only while it is still null, so later setPath calls,
        // or a title restored from a Parcel, keep the existing title.
        if (title == null) {
            title = AppUtils.getFileName(path);
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setMetadata(MediaMetadata metadata) {
        this.metadata = metadata;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(title);
        dest.writeInt(type);
        dest.writeLong(dateModified);
        dest.writeLong(fileSize);
        dest.writeByte((byte) (selected ? 1 : 0));
        // Metadata may be null; writeParcelable records the null and readParcelable returns null
        // for it.
        dest.writeParcelable(metadata, flags);
        dest.writeInt(position);
    }

    private VideoItem(Parcel in) {
        this.path = in.readString();
        this.title = in.readString();
        this.type = in.readInt();
        this.dateModified = in.readLong();
        this.fileSize = in.readLong();
        this.selected = in.readByte() != 0;
        // The MediaMetadata class loader lets the nested Parcelable's class be resolved when
        // reading.
        this.metadata = in.readParcelable(MediaMetadata.class.getClassLoader());
        this.position = in.readInt();
    }

    public static final Parcelable.Creator<VideoItem> CREATOR = new Parcelable.Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel source) {
            return new VideoItem(source);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };
}
