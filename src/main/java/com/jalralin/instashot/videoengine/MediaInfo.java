/*
 * Describes one media source as probed: path, pixel size, rotation, duration and offsets, frame
 * range, codec and track flags. It is stored as JSON through Gson's field keys, passed between
 * Android components as a Parcelable, and duplicated with clone. These paths carry different
 * fields. JSON and clone carry every non-transient field. The parcel omits path, end offset, start
 * time, trim duration and frame rate, so those come back at their defaults after a parcel round
 * trip.
 */
package com.jalralin.instashot.videoengine;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MediaInfo implements Parcelable {
    /**
     * Gson uses these keys rather than the field names, so the keys must stay fixed for saved JSON
     * to keep loading.
     */
    @SerializedName("VFI_1")
    private String path;
    @SerializedName("VFI_2")
    private int width = 0;
    @SerializedName("VFI_3")
    private int height = 0;
    /**
     * VideoTrackItem multiplies this by 1,000,000 to give its microsecond duration. It starts at
     * -1 until a probe or setter fills it.
     */
    @SerializedName("VFI_4")
    private double duration = -1;
    @SerializedName("VFI_5")
    private double startOffset = 0;

    @SerializedName("VFI_6")
    private double endOffset = 0;

    @SerializedName("VFI_7")
    private double startTime = 0;

    @SerializedName("VFI_8")
    private double trimDuration = 0;

    @SerializedName("VFI_9")
    private double frameRate = 0.0f;

    @SerializedName("VFI_10")
    private int rotation = 0;
    /**
     * VideoInfoLoader rejects any source whose hasVideo is still false after probing.
     */
    @SerializedName("VFI_11")
    private boolean hasVideo = false;
    @SerializedName("VFI_12")
    private boolean hasAudio = false;

    @SerializedName("VFI_13")
    private int frameStep = 1;
    @SerializedName("VFI_14")
    private String codec;
    @SerializedName("VFI_15")
    private String mimeType;
    @SerializedName("VFI_16")
    private float volume = 0;
    @SerializedName("VFI_17")
    private int trackIndex;
    @SerializedName("VFI_18")
    private int videoIndex;
    @SerializedName("VFI_19")
    private String tag;
    @SerializedName("VFI_20")
    private boolean image = false;
    /**
     * Both frame range bounds start at -1 until set.
     */
    @SerializedName("VFI_22")
    private int frameStart = -1;
    @SerializedName("VFI_23")
    private int frameEnd = -1;
    @SerializedName("VFI_24")
    private boolean hasAlpha = false;

    /**
     * Leaves every field at its declared default; CREATOR and clone both start from this and then
     * overwrite fields.
     */
    public MediaInfo() {
    }

    // Audio bit rate of the source, as the probe reads it; not stored in drafts.
    private transient int bitrate;

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public String getMimeType() {
        return mimeType;
    }

    public double getFrameRate() {
        return frameRate;
    }

    public double getStartTime() {
        return startTime;
    }

    public String getTag() {
        return tag;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public double getDuration() {
        return duration;
    }

    /**
     * Swaps width and height whenever rotation is not a multiple of 180. A 1920x1080 source gives
     * rotated width 1080 with rotation 90 or 270, and 1920 with 0 or 180.
     */
    public int getRotatedWidth() {
        return getRotation() % 180 == 0 ? width : height;
    }

    public int getRotatedHeight() {
        return getRotation() % 180 == 0 ? height : width;
    }

    /**
     * Null until setPath runs or JSON supplies it. ClipBase.getPath returns this value, and
     * ClipUtils compares it when matching track items.
     */
    public String getPath() {
        return path;
    }

    public int getRotation() {
        return rotation;
    }

    public double getStartOffset() {
        return startOffset;
    }

    public String getCodec() {
        return codec;
    }

    public double getEndOffset() {
        return endOffset;
    }

    public double getTrimDuration() {
        return trimDuration;
    }

    public boolean hasAudio() {
        return hasAudio;
    }

    public boolean hasVideo() {
        return hasVideo;
    }

    public boolean isImage() {
        return image;
    }

    public void setVideoIndex(int videoIndex) {
        this.videoIndex = videoIndex;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setFrameRate(double frameRate) {
        this.frameRate = frameRate;
    }

    public void setStartTime(double startTime) {
        this.startTime = startTime;
    }

    public void setFrameStart(int frameStart) {
        this.frameStart = frameStart;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setFrameStep(int frameStep) {
        this.frameStep = frameStep;
    }

    public void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public void setHasAlpha(boolean b) {
        this.hasAlpha = b;
    }

    public void setImage(boolean enable) {
        this.image = enable;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * Negative offsets are clamped, so -0.5 is stored as 0.0 while 1.25 is kept.
     */
    public void setStartOffset(double mStartOffset) {
        this.startOffset = Math.max(0, mStartOffset);
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public void setTrimDuration(double mTrimDuration) {
        this.trimDuration = mTrimDuration;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setEndOffset(double endOffset) {
        this.endOffset = endOffset;
    }

    public void setFrameEnd(int frameEnd) {
        this.frameEnd = frameEnd;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Writes fields in a fixed order that createFromParcel must read back exactly. Adding,
     * removing or reordering a field on one side alone shifts every later value. Booleans go out
     * as one byte each, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeDouble(this.duration);
        dest.writeDouble(this.startOffset);
        dest.writeInt(this.rotation);
        dest.writeByte((byte) (this.hasVideo ? 1 : 0));
        dest.writeByte((byte) (this.hasAudio ? 1 : 0));
        dest.writeString(this.codec);
        dest.writeString(this.mimeType);
        dest.writeFloat(this.volume);
        dest.writeInt(this.frameStep);
        dest.writeInt(this.trackIndex);
        dest.writeInt(this.videoIndex);
        dest.writeString(this.tag);
        dest.writeByte((byte) (this.image ? 1 : 0));
        dest.writeInt(this.frameStart);
        dest.writeInt(this.frameEnd);
        dest.writeByte((byte) (this.hasAlpha ? 1 : 0));
    }

    /**
     * Reads in the same order writeToParcel wrote, and a byte counts as true only when it equals
     * 1. Fields not in the parcel keep the defaults of a new MediaInfo, and bitrate stays 0.
     */
    public static final Creator<MediaInfo> CREATOR = new Creator<MediaInfo>() {
        @Override
        public MediaInfo createFromParcel(Parcel source) {
            MediaInfo videoInfo = new MediaInfo();
            videoInfo.width = source.readInt();
            videoInfo.height = source.readInt();
            videoInfo.duration = source.readDouble();
            videoInfo.startOffset = source.readDouble();
            videoInfo.rotation = source.readInt();
            videoInfo.hasVideo = source.readByte() == 1;
            videoInfo.hasAudio = source.readByte() == 1;
            videoInfo.codec = source.readString();
            videoInfo.mimeType = source.readString();
            videoInfo.volume = source.readFloat();
            videoInfo.frameStep = source.readInt();
            videoInfo.trackIndex = source.readInt();
            videoInfo.videoIndex = source.readInt();
            videoInfo.tag = source.readString();
            videoInfo.image = source.readByte() == 1;
            videoInfo.frameStart = source.readInt();
            videoInfo.frameEnd = source.readInt();
            videoInfo.hasAlpha = source.readByte() == 1;
            return videoInfo;
        }

        @Override
        public MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };

    /**
     * Builds a separate MediaInfo with every serialized field copied. String fields share the same
     * String objects. The transient bitrate is not copied, so the copy reads 0.
     */
    @Override
    public MediaInfo clone() {
        MediaInfo videoInfo = new MediaInfo();
        videoInfo.width = width;
        videoInfo.height = height;
        videoInfo.duration = duration;
        videoInfo.path = path;
        videoInfo.endOffset = endOffset;
        videoInfo.trimDuration = trimDuration;


        videoInfo.startTime = startTime;
        videoInfo.frameRate = frameRate;
        videoInfo.startOffset = startOffset;
        videoInfo.rotation = rotation;
        videoInfo.hasVideo = hasVideo;
        videoInfo.hasAudio = hasAudio;

        videoInfo.codec = codec;

        videoInfo.mimeType = mimeType;

        videoInfo.volume = volume;

        videoInfo.frameStep = frameStep;
        videoInfo.tag = tag;
        videoInfo.trackIndex = trackIndex;
        videoInfo.videoIndex = videoIndex;
        videoInfo.image = image;
        videoInfo.frameStart = frameStart;
        videoInfo.frameEnd = frameEnd;
        videoInfo.hasAlpha = hasAlpha;
        return videoInfo;
    }

    public int getVideoIndex() {
        return videoIndex;
    }
}
