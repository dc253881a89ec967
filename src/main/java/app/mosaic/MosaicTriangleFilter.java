package app.mosaic;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;
import jp.co.cyberagent.android.gpuimage.z1_2;

public class MosaicTriangleFilter extends MosaicFilter {
    /**
     * Mosaic variant whose only change is the triangle fragment shader.
     */
    public MosaicTriangleFilter(Context mContext) {
        super(mContext,
                GPUImageNativeLibrary.a(mContext, z1_2.KEY_GPUMosaicTriangleFilterFragmentShader));
    }
}
