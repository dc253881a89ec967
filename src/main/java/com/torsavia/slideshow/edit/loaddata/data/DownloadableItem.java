package com.torsavia.slideshow.edit.loaddata.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.torsavia.slideshow.edit.loaddata.ServerUrls;

import app.util3.PathUtils;

import strings.StringDecoder;

import qd.c_2;

public class DownloadableItem implements Parcelable {

    @c_2("a")
    public int type;
    @c_2("b")
    public int width;
    @c_2("c")
    public int height;
    @c_2("d")
    public int startTime;
    @c_2("e")
    public String url;
    @c_2("f")
    public int order;
    @c_2("n")
    public float speed = 1f;
    @c_2("h")
    public String fileName;
    @c_2("i")
    public String previewUrl;
    @c_2("j")
    public long size;
    @c_2("k")
    public long timeStamp;
    @c_2("l")
    public long startUs;
    @c_2("m")
    public long endUs;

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
        if (fileName == null) {
            return null;
        }
        return ServerUrls.effectRoot + StringDecoder.decode("Lw==", "KBCwSsWE") + fileName;
    }

    public String getLocalPath() {
        if (url == null) {
            return null;
        }
        return ServerUrls.musicRoot + StringDecoder.decode("Lw==", "RABYvAq6") + PathUtils.baseNameOf(url);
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
