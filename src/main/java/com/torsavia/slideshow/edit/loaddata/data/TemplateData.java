/*
 * Plain record of one template, extending BaseData, with preview links, flags, a type code from
 * the TYPE_ constants, ordering and server data. It is Parcelable, but only name, imgPrv and
 * videoPrv go through the Parcel; every other field declared here comes back as false, 0 or null.
 */
package com.torsavia.slideshow.edit.loaddata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import jp.co.cyberagent.android.gpuimage.entity.BaseData;
import jp.co.cyberagent.android.gpuimage.entity.ServerData;

@Keep
public class TemplateData extends BaseData implements Parcelable {
    public String name;
    public String imgPrv;
    public String videoPrv;
    public boolean isPro;
    public boolean isFeatured;
    public String newTime;
    public int type;
    public int order;
    public ServerData serverData;
    /**
     * Codes stored in type; TYPE_THEME is 0, which is also the value of a type that was never set.
     */
    public static final int TYPE_THEME = 0, TYPE_EFFECT = 1, TYPE_FRAME = 2, TYPE_ANIMATION = 3, TYPE_TRANSITION = 4;

    /**
     * Reads in the same order writeToParcel writes: name, imgPrv, videoPrv.
     */
    protected TemplateData(Parcel in) {
        name = in.readString();
        imgPrv = in.readString();
        videoPrv = in.readString();
    }

    public static final Creator<TemplateData> CREATOR = new Creator<TemplateData>() {
        @Override
        public TemplateData createFromParcel(Parcel in) {
            return new TemplateData(in);
        }

        @Override
        public TemplateData[] newArray(int size) {
            return new TemplateData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(imgPrv);
        dest.writeString(videoPrv);
    }
}
