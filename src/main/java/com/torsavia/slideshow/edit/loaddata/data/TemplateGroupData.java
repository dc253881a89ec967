/*
 * Plain record of one named template group, extending BaseData, with a name string, a name id, a
 * recommend flag and its TemplateData list.
 */
package com.torsavia.slideshow.edit.loaddata.data;

import androidx.annotation.Keep;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.entity.BaseData;

@Keep
public class TemplateGroupData extends BaseData {
    public String groupName;
    public int groupNameID;
    public boolean isRecommend;
    public List<TemplateData> dataList;
}
