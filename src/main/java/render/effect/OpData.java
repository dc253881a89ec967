package render.effect;

import android.content.Context;
import android.opengl.Matrix;

import app.crop2.CropInfo;

/**
 * Draws the crop region of the input over the whole output; the output is sized to the crop by
 * the caller. The input comes from the transform pass, which has flipped Y.
 */
public class OpData extends TextureShaderFilter {

    public OpData(Context context) {
        super(context);
    }

    public void setScaleHelper(CropInfo cropInfo) {
        Matrix.setIdentityM(textureMatrix, 0);
        Matrix.translateM(textureMatrix, 0, cropInfo.minX, 1.0f - cropInfo.maxY, 0.0f);
        Matrix.scaleM(textureMatrix, 0, cropInfo.maxX - cropInfo.minX, cropInfo.maxY - cropInfo.minY, 1.0f);
    }
}
