/*
 * Identifies a downloadable server item: serverID keys the download-state map, type (0, 1 or 2)
 * picks the local folder, and length is carried along. It is parceled as a string, an int and a
 * long. The protected parcel constructor is its only constructor, so code outside this package and
 * its subclasses gets instances through CREATOR.
 */
package com.torsavia.slideshow.edit.loaddata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class ServerData implements Parcelable {
    public String serverID;
    public int type;
    public long length;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.serverID);
        dest.writeInt(this.type);
        dest.writeLong(this.length);
    }

    protected ServerData(Parcel in) {
        this.serverID = in.readString();
        this.type = in.readInt();
        this.length = in.readLong();
    }

    public static final Creator<ServerData> CREATOR = new Creator<ServerData>() {
        @Override
        public ServerData createFromParcel(Parcel source) {
            return new ServerData(source);
        }

        @Override
        public ServerData[] newArray(int size) {
            return new ServerData[size];
        }
    };
}
