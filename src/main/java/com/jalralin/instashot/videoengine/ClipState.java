/*
 * Holds what a probe learned about one media file: size, rotation, duration and start time in
 * seconds, track presence and indexes, paths, audio values, and position and scale values. It
 * travels two ways. Gson stores each field under the short key in its SerializedName, and
 * Android's Parcel relies on the order of writes and reads. clone copies every field, while the
 * parcel carries only part of them. Display width and height swap the stored size for quarter
 * turns. VideoFileInfoFactory fills one from a probe, and SmoothVideoInfo keeps one for the
 * smoothed file.
 */
package com.jalralin.instashot.videoengine;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ClipState implements Parcelable {
    /**
     * Rebuilds a ClipState by reading values in exactly the order writeToParcel writes them.
     * Adding, removing or reordering one read without the matching write shifts every value after
     * it.
     */
    public static final Creator<ClipState> CREATOR = new Creator<ClipState>() {
        public ClipState createFromParcel(Parcel parcel) {
            ClipState clipState = new ClipState();
            // File path, position, scale and bitrate are not in the parcel, so an object made here
            // keeps their defaults: a null path, zero position and scale, and zero bitrate.
            clipState.width = parcel.readInt();
            clipState.height = parcel.readInt();
            clipState.duration = parcel.readDouble();
            clipState.startTime = parcel.readDouble();
            clipState.rotation = parcel.readInt();
            boolean lossless = true;
            clipState.hasVideo = parcel.readByte() == (byte) 1;
            clipState.hasAudio = parcel.readByte() == (byte) 1;
            clipState.proxyPath = parcel.readString();
            clipState.thumbnailPath = parcel.readString();
            clipState.volume = parcel.readFloat();
            clipState.aspectMode = parcel.readInt();
            clipState.sampleRate = parcel.readInt();
            clipState.codecType = parcel.readInt();
            clipState.fileName = parcel.readString();
            clipState.isAnimated = parcel.readByte() == (byte) 1;
            clipState.videoTrackIndex = parcel.readInt();
            clipState.audioTrackIndex = parcel.readInt();
            // The last byte is the lossless flag. It starts true and is cleared by any byte other
            // than 1, which is the same rule the other flags use.
            if (parcel.readByte() != (byte) 1) {
                lossless = false;
            }
            clipState.isLossless = lossless;
            return clipState;
        }

        public ClipState[] newArray(int i) {
            return new ClipState[i];
        }
    };
    /**
     * These keys are the names stored in Gson output. Renaming a field is harmless, but changing a
     * key stops data written under the old key from being read into the field.
     */
    @SerializedName("VFI_10")
    private int rotation = 0;
    @SerializedName("VFI_11")
    private boolean hasVideo = false;
    @SerializedName("VFI_12")
    private boolean hasAudio = false;
    @SerializedName("VFI_13")
    private int aspectMode = 1;
    @SerializedName("VFI_14")
    private String proxyPath;
    @SerializedName("VFI_15")
    private String thumbnailPath;
    @SerializedName("VFI_16")
    private float volume = 0.0f;
    @SerializedName("VFI_17")
    private int sampleRate;
    @SerializedName("VFI_18")
    private int codecType;
    @SerializedName("VFI_19")
    private String fileName;
    @SerializedName("VFI_1")
    private String filePath;
    @SerializedName("VFI_20")
    private boolean isAnimated = false;
    /**
     * Both track indexes start at -1 until setVideoTrackIndex or setAudioTrackIndex stores another
     * value; only the audio index has a getter.
     */
    @SerializedName("VFI_22")
    private int videoTrackIndex = -1;
    @SerializedName("VFI_23")
    private int audioTrackIndex = -1;
    @SerializedName("VFI_24")
    private boolean isLossless = false;
    /**
     * With no SerializedName, Gson stores this field under its own field name. clone copies it,
     * but writeToParcel does not write it.
     */
    private int bitrate;
    @SerializedName("VFI_2")
    private int width = 0;
    @SerializedName("VFI_3")
    private int height = 0;
    /**
     * Duration is in seconds and starts at -1, which fails the 0.1 second minimum in
     * VideoFileInfoFactory until a probe stores a real value.
     */
    @SerializedName("VFI_4")
    private double duration = -1.0d;
    @SerializedName("VFI_5")
    private double startTime = 0.0d;
    @SerializedName("VFI_6")
    private double positionX = 0.0d;
    @SerializedName("VFI_7")
    private double positionY = 0.0d;
    @SerializedName("VFI_8")
    private double scaleX = 0.0d;
    @SerializedName("VFI_9")
    private double scaleY = 0.0d;

    /**
     * Copies all 24 fields one by one, and the copy shares the string references, which cannot
     * change. A field added to the class must also be added here, or clones lose it.
     */
    public ClipState clone() {
        ClipState clipState = new ClipState();
        clipState.width = this.width;
        clipState.height = this.height;
        clipState.duration = this.duration;
        clipState.filePath = this.filePath;
        clipState.positionX = this.positionX;
        clipState.scaleX = this.scaleX;
        clipState.positionY = this.positionY;
        clipState.scaleY = this.scaleY;
        clipState.startTime = this.startTime;
        clipState.rotation = this.rotation;
        clipState.hasVideo = this.hasVideo;
        clipState.hasAudio = this.hasAudio;
        clipState.proxyPath = this.proxyPath;
        clipState.thumbnailPath = this.thumbnailPath;
        clipState.volume = this.volume;
        clipState.aspectMode = this.aspectMode;
        clipState.fileName = this.fileName;
        clipState.sampleRate = this.sampleRate;
        clipState.codecType = this.codecType;
        clipState.isAnimated = this.isAnimated;
        clipState.videoTrackIndex = this.videoTrackIndex;
        clipState.audioTrackIndex = this.audioTrackIndex;
        clipState.isLossless = this.isLossless;
        clipState.bitrate = this.bitrate;
        return clipState;
    }

    public int getCodecType() {
        return this.codecType;
    }

    public String getThumbnailPath() {
        return this.thumbnailPath;
    }

    public double getScaleY() {
        return this.scaleY;
    }

    public double getPositionY() {
        return this.positionY;
    }

    public String getFileName() {
        return this.fileName;
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    public double getDuration() {
        return this.duration;
    }

    /**
     * At 0 or 180 degrees this returns width, and at 90 or 270 it returns height.
     */
    public int getDisplayWidth() {
        return getRotation() % 180 == 0 ? this.width : this.height;
    }

    /**
     * Mirrors getDisplayWidth. Because the test is rotation % 180, values such as 45 or -90 leave
     * a nonzero remainder and also swap the sides; for example, 1920x1080 at -90 gives a display
     * height of 1920.
     */
    public int getDisplayHeight() {
        return getRotation() % 180 == 0 ? this.height : this.width;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public int getRotation() {
        return this.rotation;
    }

    public double getStartTime() {
        return this.startTime;
    }

    public String getProxyPath() {
        return this.proxyPath;
    }

    public double getScaleX() {
        return this.scaleX;
    }

    public double getPositionX() {
        return this.positionX;
    }

    public boolean hasAudio() {
        return this.hasAudio;
    }

    public boolean hasVideo() {
        return this.hasVideo;
    }

    public boolean isAnimated() {
        return this.isAnimated;
    }

    public void setCodecType(int codecType) {
        this.codecType = codecType;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setScaleY(double scaleY) {
        this.scaleY = scaleY;
    }

    public void setPositionY(double positionY) {
        this.positionY = positionY;
    }

    public void setVideoTrackIndex(int videoTrackIndex) {
        this.videoTrackIndex = videoTrackIndex;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int describeContents() {
        return 0;
    }

    public void setVolume(float f) {
        this.volume = f;
    }

    public void setAspectMode(int aspectMode) {
        this.aspectMode = aspectMode;
    }

    public void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public void setLossless(boolean lossless) {
        this.isLossless = lossless;
    }

    public void setAnimated(boolean animated) {
        this.isAnimated = animated;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * Negative values are clamped, so setStartTime(-0.25) stores 0.0. The parcel reader assigns
     * the field directly and does not go through this clamp.
     */
    public void setStartTime(double startTime) {
        this.startTime = Math.max(0.0d, startTime);
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /** Audio bit rate of the file as the probe read it (VideoEditor.getVideoInfo). */
    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getBitRate() {
        return bitrate;
    }

    public void setProxyPath(String proxyPath) {
        this.proxyPath = proxyPath;
    }

    public void setScaleX(double scaleX) {
        this.scaleX = scaleX;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setPositionX(double positionX) {
        this.positionX = positionX;
    }

    public void setAudioTrackIndex(int audioTrackIndex) {
        this.audioTrackIndex = audioTrackIndex;
    }

    public int getAudioTrackIndex() {
        return this.audioTrackIndex;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Writes 18 values in the fixed order that createFromParcel reads back. Each boolean goes out
     * as one byte, 1 for true and 0 for false, and the strings go through writeString.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.width);
        parcel.writeInt(this.height);
        parcel.writeDouble(this.duration);
        parcel.writeDouble(this.startTime);
        parcel.writeInt(this.rotation);
        parcel.writeByte((byte) (this.hasVideo ? 1 : 0));
        parcel.writeByte((byte) (this.hasAudio ? 1 : 0));
        parcel.writeString(this.proxyPath);
        parcel.writeString(this.thumbnailPath);
        parcel.writeFloat(this.volume);
        parcel.writeInt(this.aspectMode);
        parcel.writeInt(this.sampleRate);
        parcel.writeInt(this.codecType);
        parcel.writeString(this.fileName);
        parcel.writeByte((byte) (this.isAnimated ? 1 : 0));
        parcel.writeInt(this.videoTrackIndex);
        parcel.writeInt(this.audioTrackIndex);
        parcel.writeByte((byte) (this.isLossless ? 1 : 0));
    }
}
