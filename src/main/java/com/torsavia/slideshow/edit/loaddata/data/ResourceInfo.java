/*
 * Describes one media resource that Gson can fill from JSON using the short keys in
 * @SerializedName, and that can be passed between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel handle the same fifteen fields in the same order, so a field added
 * to one must go at the same position in the other. The three getters turn stored relative values
 * into server addresses.
 */
package com.torsavia.slideshow.edit.loaddata.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.torsavia.slideshow.edit.loaddata.ServerPathBuilder;

import app.util.PathUtils;

import strings.StringDecoder;

import com.google.gson.annotations.SerializedName;

public class ResourceInfo implements Parcelable {

    @SerializedName("a")
    public int type;
    @SerializedName("b")
    public int sourceId;
    @SerializedName("c")
    public int startTime;
    @SerializedName("d")
    public int endTime;
    @SerializedName("e")
    public String path;

    @SerializedName("f")
    public int flag;
    /**
     * Starts at 1.0, but the Parcel constructor then replaces it with the value read from the
     * Parcel.
     */
    @SerializedName("n")
    public float speed = 1.0f;

    @SerializedName("h")
    public String url;
    @SerializedName("i")
    public String extra;

    @SerializedName("j")
    public long fileSize;
    @SerializedName("k")
    public long lastModified;
    @SerializedName("l")
    public long createdTime;
    @SerializedName("m")
    public long updatedTime;
    @SerializedName("o")
    public int version;
    @SerializedName("p")
    public String coverPath;

    protected ResourceInfo(Parcel in) {
        type = in.readInt();
        sourceId = in.readInt();
        startTime = in.readInt();
        endTime = in.readInt();
        path = in.readString();
        flag = in.readInt();
        speed = in.readFloat();
        url = in.readString();
        extra = in.readString();
        fileSize = in.readLong();
        lastModified = in.readLong();
        createdTime = in.readLong();
        updatedTime = in.readLong();
        version = in.readInt();
        coverPath = in.readString();
    }

    public static final Creator<ResourceInfo> CREATOR = new Creator<ResourceInfo>() {
        @Override
        public ResourceInfo createFromParcel(Parcel in) {
            return new ResourceInfo(in);
        }

        @Override
        public ResourceInfo[] newArray(int size) {
            return new ResourceInfo[size];
        }
    };

    /**
     * Returns null for a null or empty coverPath; otherwise joins ServerPathBuilder.pipEffectDir,
     * the StringDecoder result and coverPath.
     */
    public String getCoverUrl() {
        return TextUtils.isEmpty(coverPath) ? null : ServerPathBuilder.pipEffectDir + StringDecoder.decode("", "") + coverPath;
    }

    /**
     * Uses only PathUtils.getBaseName(path) under musicDir, so two paths with the same base name
     * give the same address; returns null when path is null or empty.
     */
    public String getAudioUrl() {
        return TextUtils.isEmpty(path) ? null : ServerPathBuilder.musicDir + StringDecoder.decode("", "") + PathUtils.getBaseName(path);
    }

    public String getThumbUrl() {
        return TextUtils.isEmpty(url) ? null : ServerPathBuilder.baseDir + StringDecoder.decode("", "") + url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(sourceId);
        dest.writeInt(startTime);
        dest.writeInt(endTime);
        dest.writeString(path);
        dest.writeInt(flag);
        dest.writeFloat(speed);
        dest.writeString(url);
        dest.writeString(extra);
        dest.writeLong(fileSize);
        dest.writeLong(lastModified);
        dest.writeLong(createdTime);
        dest.writeLong(updatedTime);
        dest.writeInt(version);
        dest.writeString(coverPath);
    }
}
