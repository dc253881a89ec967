/*
 * Describes one downloadable media entry, read from JSON through Gson's one-letter keys and passed
 * between Android components as a Parcelable. Besides holding its fields, it builds two local file
 * paths: one from effectRoot and fileName, and one from musicRoot and the name part of url.
 */
package com.torsavia.slideshow.edit.loaddata.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.torsavia.slideshow.edit.loaddata.ServerUrls;

import app.util.PathUtils;

import strings.StringDecoder;

import com.google.gson.annotations.SerializedName;

public class DownloadableItem implements Parcelable {

    /**
     * The keys run from a to m, with g unused and speed stored under n; renaming a key stops
     * existing JSON for that field from being read.
     */
    @SerializedName("a")
    public int type;
    @SerializedName("b")
    public int width;
    @SerializedName("c")
    public int height;
    @SerializedName("d")
    public int startTime;
    @SerializedName("e")
    public String url;
    @SerializedName("f")
    public int order;
    @SerializedName("n")
    public float speed = 1f;
    @SerializedName("h")
    public String fileName;
    @SerializedName("i")
    public String previewUrl;
    @SerializedName("j")
    public long size;
    @SerializedName("k")
    public long timeStamp;
    @SerializedName("l")
    public long startUs;
    @SerializedName("m")
    public long endUs;

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Any field added to one
     * method must be added at the same position in the other.
     */
    protected DownloadableItem(Parcel in) {
        type = in.readInt();
        width = in.readInt();
        height = in.readInt();
        startTime = in.readInt();
        url = in.readString();
        order = in.readInt();
        speed = in.readFloat();
        fileName = in.readString();
        previewUrl = in.readString();
        size = in.readLong();
        timeStamp = in.readLong();
        startUs = in.readLong();
        endUs = in.readLong();
    }

    public String getServerPath() {
        // Returns null when fileName is null; otherwise joins effectRoot, a decoded string and
        // fileName.
        if (fileName == null) {
            return null;
        }
        return ServerUrls.effectRoot + StringDecoder.decode("Lw==", "KBCwSsWE") + fileName;
    }

    public String getLocalPath() {
        // Returns null when url is null. Only the name part of url that PathUtils.getName returns
        // is appended after musicRoot and a decoded string.
        if (url == null) {
            return null;
        }
        return ServerUrls.musicRoot + StringDecoder.decode("Lw==", "RABYvAq6") + PathUtils.getName(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.startTime);
        dest.writeString(this.url);
        dest.writeInt(this.order);
        dest.writeFloat(this.speed);
        dest.writeString(this.fileName);
        dest.writeString(this.previewUrl);
        dest.writeLong(this.size);
        dest.writeLong(this.timeStamp);
        dest.writeLong(this.startUs);
        dest.writeLong(this.endUs);
    }

    /**
     * Rebuilds items through the parcel constructor.
     */
    public static final Creator<DownloadableItem> CREATOR = new Creator<DownloadableItem>() {
        @Override
        public DownloadableItem createFromParcel(Parcel in) {
            return new DownloadableItem(in);
        }

        @Override
        public DownloadableItem[] newArray(int size) {
            return new DownloadableItem[size];
        }
    };
}
