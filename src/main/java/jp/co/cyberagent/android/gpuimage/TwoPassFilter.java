package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

/**
 * A group of two shader passes: the first draws into a cached frame buffer, the second from it
 * into the output.
 */
public class TwoPassFilter extends FilterGroup {

    public TwoPassFilter(Context context, String firstVertexShader, String firstFragmentShader,
                String secondVertexShader, String secondFragmentShader) {
        super(context, null);
        addFilter(new GPUImageFilter(context, firstVertexShader, firstFragmentShader));
        addFilter(new GPUImageFilter(context, secondVertexShader, secondFragmentShader));
    }
}
