/*
 * Plain record of one effect, extending BaseData, with its id, name, server data, ordering, image
 * and video mix types, preview link and group placement.
 */
package com.torsavia.slideshow.edit.loaddata.data;

import androidx.annotation.Keep;

import jp.co.cyberagent.android.gpuimage.entity.BaseData;
import jp.co.cyberagent.android.gpuimage.entity.ServerData;

@Keep
public class EffectData extends BaseData {
    public int id;
    public String name;
    public ServerData serverData;
    public int order;
    public int imageMixedType, videoMixedType;
    public String previewUrl;
    public String groupName;
    public int groupOrder;
}
