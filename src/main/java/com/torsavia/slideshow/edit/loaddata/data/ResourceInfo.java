package com.torsavia.slideshow.edit.loaddata.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.torsavia.slideshow.edit.loaddata.ServerPathBuilder;

import app.util.PathUtils;

import strings.StringDecoder;

import ud.c_2;

public class ResourceInfo implements Parcelable {

    @c_2("a")
    public int type;
    @c_2("b")
    public int sourceId;
    @c_2("c")
    public int startTime;
    @c_2("d")
    public int endTime;
    @c_2("e")
    public String path;

    @c_2("f")
    public int flag;
    @c_2("n")
    public float speed = 1.0f;

    @c_2("h")
    public String url;
    @c_2("i")
    public String extra;

    @c_2("j")
    public long fileSize;
    @c_2("k")
    public long lastModified;
    @c_2("l")
    public long createdTime;
    @c_2("m")
    public long updatedTime;
    @c_2("o")
    public int version;
    @c_2("p")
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

    public String getCoverUrl() {
        return TextUtils.isEmpty(coverPath) ? null : ServerPathBuilder.pipEffectDir + StringDecoder.decode("", "") + coverPath;
    }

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
