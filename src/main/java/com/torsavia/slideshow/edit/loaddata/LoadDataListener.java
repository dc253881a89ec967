/*
 * Receives a loaded model with its client key, or -1 with null.
 */
package com.torsavia.slideshow.edit.loaddata;

import jp.co.cyberagent.android.gpuimage.entity.BaseData;

public interface LoadDataListener {
    void onDataLoaded(int key, BaseData data);
}
