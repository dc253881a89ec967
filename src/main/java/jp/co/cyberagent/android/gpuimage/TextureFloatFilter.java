/*
 * A two-input shader filter that adds a second bitmap texture and a float uniform. setBitmap
 * queues the texture upload with runOnDraw and checks the bitmap again when the task runs, since
 * that happens later. Before loading, it selects texture unit 3. The float is also kept in a
 * field, so onInitialized can reapply the constructor's value once onInit has found the uniform.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import app.image.ImageUtils;
import strings.StringDecoder;

public class TextureFloatFilter extends ShaderFilter2 {
    private static final String shaderSource = StringDecoder.decode("",
            "");
    private int floatUniformLocation;
    private float floatValue;

    public TextureFloatFilter(Context context) {
        this(context, 1.0f);
    }

    public TextureFloatFilter(Context context, float value) {
        super(context,
                StringDecoder.decode("",
                        ""));
        floatValue = value;
    }

    @Override
    public void setBitmap(Bitmap bitmap, boolean flag) {
        super.setBitmap(bitmap, flag);
        if (!ImageUtils.isBitmapValid(bitmap)) {
            return;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (!ImageUtils.isBitmapValid(bitmap)) {
                    return;
                }
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                // The current secondTextureId is passed in, and the id that comes back replaces it
                // for later draws.
                secondTextureId = OpenGlUtils.loadTexture(bitmap, secondTextureId, flag);
            }
        });
    }

    public void setFloatValue(float value) {
        floatValue = value;
        // The value is stored as well as uploaded, so a value set before initialization is sent
        // again by onInitialized.
        setFloat(floatUniformLocation, value);
    }

    @Override
    public void onInit() {
        super.onInit();
        floatUniformLocation = GLES20.glGetUniformLocation(getProgram(), StringDecoder.decode("", ""));
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloatValue(floatValue);
    }
}
