/*
 * Carries a server ID, a type and a length, and moves them across Android Parcels. The Parcel
 * constructor must read the string, int and long in the same order that writeToParcel writes them,
 * or values land in the wrong fields.
 */
package jp.co.cyberagent.android.gpuimage.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class ServerData implements Parcelable {
    public String serverID;
    public int type;
    public long length;

    protected ServerData(Parcel in) {
        serverID = in.readString();
        type = in.readInt();
        length = in.readLong();
    }

    /**
     * Android looks up this static CREATOR to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<ServerData> CREATOR = new Creator<ServerData>() {
        @Override
        public ServerData createFromParcel(Parcel in) {
            return new ServerData(in);
        }

        @Override
        public ServerData[] newArray(int size) {
            return new ServerData[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcelled data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serverID);
        dest.writeInt(type);
        dest.writeLong(length);
    }
}
