/*
 * Groups two plain shader passes built from the given vertex and fragment source pairs. The pass
 * from the first pair is added before the pass from the second.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

public class MaterialStore extends FilterGroupBase {
    public MaterialStore(Context context, String str, String str2, String str3, String str4) {
        super(context);
        addFilter(new GPUImageFilter(context, str, str2));
        addFilter(new GPUImageFilter(context, str3, str4));
    }
}
