package app.mosaic;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;
import jp.co.cyberagent.android.gpuimage.z1_2;

/**
 * Mosaic variant whose only change is the glass fragment shader.
 */
public class MosaicGlassFilter extends MosaicFilter {
    public MosaicGlassFilter(Context mContext) {
        super(mContext, GPUImageNativeLibrary.a(mContext, z1_2.KEY_GPUMosaicGlassFilterFragmentShader));
    }
}
