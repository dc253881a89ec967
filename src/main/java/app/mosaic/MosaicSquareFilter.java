/*
 * Mosaic filter whose fragment shader argument is what GPUImageNativeLibrary returns for the
 * square mosaic key; everything else comes from MosaicFilter.
 */
package app.mosaic;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;
import jp.co.cyberagent.android.gpuimage.ShaderKey;

public class MosaicSquareFilter extends MosaicFilter {
public MosaicSquareFilter(Context mContext) {
        super(mContext, GPUImageNativeLibrary.a(mContext, ShaderKey.KEY_GPUMosaicSquareFilterFragmentShader));
        }
        }
