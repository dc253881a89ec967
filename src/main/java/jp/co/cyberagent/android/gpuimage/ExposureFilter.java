/*
 * A GPU image filter that stores an exposure value and writes it into a float uniform of its
 * shader program. The uniform location is looked up in onInit, and onInitialized then applies
 * whatever value is stored.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.opengl.GLES20;

import strings.StringDecoder;

public class ExposureFilter extends GPUImageFilter {
    public static final String FRAGMENT_SHADER = StringDecoder.decode("", "");

    private float exposure;
    private int exposureLocation;

    public ExposureFilter(Context context) {
        this(context, 1f);
    }

    public ExposureFilter(Context context, float exposure) {
        super(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));

        this.exposure = exposure;
    }

    public void setExposure(float exposure) {
        this.exposure = exposure;
        setFloat(this.exposureLocation, this.exposure);
    }

    @Override
    public void onInit() {
        super.onInit();
        this.exposureLocation = GLES20.glGetUniformLocation(getProgram(), StringDecoder.decode("", ""));
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // This applies the constructor's value (default 1) now that exposureLocation has been
        // looked up. Before onInit, setExposure calls pass exposureLocation while it still holds
        // its default 0.
        setExposure(this.exposure);
    }
}
