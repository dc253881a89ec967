package app.mosaic;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;
import jp.co.cyberagent.android.gpuimage.z1_2;

/**
 * Mosaic variant whose only change is the dot fragment shader.
 */
public class MosaicDotFilter extends MosaicFilter {
    public MosaicDotFilter(Context mContext) {
        super(mContext, GPUImageNativeLibrary.a(mContext, z1_2.KEY_GPUMosaicDotFilterFragmentShader));
    }
}
