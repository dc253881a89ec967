/*
 * Holds a group name and its list of PipEffectData as a BaseData; @Keep guards it against code
 * shrinking.
 */
package com.torsavia.slideshow.edit.loaddata.data;

import androidx.annotation.Keep;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.entity.BaseData;
import jp.co.cyberagent.android.gpuimage.entity.PipEffectData;

@Keep
public class PipEffectGroupData extends BaseData {
    public String groupName;
    public List<PipEffectData> dataList;

}
