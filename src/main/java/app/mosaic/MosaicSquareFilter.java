package app.mosaic;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;
import jp.co.cyberagent.android.gpuimage.z1_2;

public class MosaicSquareFilter extends MosaicFilter {
/**
 * Mosaic variant whose only change is the square fragment shader.
 */
public MosaicSquareFilter(Context mContext) {
        super(mContext, GPUImageNativeLibrary.a(mContext, z1_2.KEY_GPUMosaicSquareFilterFragmentShader));
        }
        }
