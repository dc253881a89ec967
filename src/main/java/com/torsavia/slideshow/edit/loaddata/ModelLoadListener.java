/*
 * Receives loaded models: clientType 1 is music, 2 is effect, and -1 comes with null data.
 */
package com.torsavia.slideshow.edit.loaddata;

import jp.co.cyberagent.android.gpuimage.entity.BaseData;

public interface ModelLoadListener {

    void onModelLoaded(int clientType, BaseData data);

}
