/*
 * Plain state of one tab: its name, a name resource string, whether it is selected, and a start
 * and end effect index.
 */
package com.torsavia.slideshow.edit.loaddata.data;

import androidx.annotation.Keep;

import jp.co.cyberagent.android.gpuimage.entity.BaseData;

@Keep
public class TabData extends BaseData {
    public String tabName;
    public String tabNameRes;
    public boolean isTabSelect;
    public int effectStartIndex;
    public int effectEndIndex;
}
