/*
 * Receives each loaded catalogue model with its type code, or -1 and null when nothing loaded.
 */
package com.torsavia.slideshow.edit.loaddata;

import jp.co.cyberagent.android.gpuimage.entity.BaseData;

public interface ModelListener {
    void onModelLoaded(int type, BaseData data);
}
