/*
 * Two-input GPUImage filter that places its content by aspect ratio. Whenever the output size
 * changes, it builds an aspect-fit matrix from the width-to-height ratio, inverts it and uploads
 * it to a uniform looked up during init.
 */
package app.filter2;

import android.content.Context;
import android.opengl.GLES20;
import android.renderscript.Matrix4f;

import strings.StringDecoder;
import app.util.MatrixUtils;

import jp.co.cyberagent.android.gpuimage.TwoInputFilter;

public class AspectFitFilter2 extends TwoInputFilter {

	private float[] matrix = new float[16];
	protected int matrixLocation;

	public static final String SHADER_SOURCE = StringDecoder.decode(
			"", "");
	public AspectFitFilter2(Context context) {
		super(context, StringDecoder.decode("",
				""));
	}

	// Uploads the inverse of the aspect-fit transform for the current output size.
	private void updateMatrix() {
		float ratio = mOutputWidth * 1f / mOutputHeight;
		MatrixUtils.scaleToFit(ratio, 1f, true, matrix);
		// For portrait outputs the matrix is also shifted on x. For example, 720x1280 gives a
		// ratio of 0.5625, 1/ratio of about 1.778 and a shift of about -0.389.
		if (ratio < 1) {
			MatrixUtils.translate(matrix, (1 - 1f / ratio) / 2, 0, 0);
		}
		Matrix4f matrix4f = new Matrix4f(matrix);
		matrix4f.inverse();
		float[] sqMatrix = matrix4f.getArray();
		setUniformMatrix4f(this.matrixLocation, sqMatrix);
	}

    @Override
    public void onInit()
    {
        super.onInit();
        // updateMatrix uploads its matrix to this uniform location.
        matrixLocation = GLES20.glGetUniformLocation(this.mGLProgId, 
				StringDecoder.decode("", ""));
    }
    
	@Override
	public void onOutputSizeChanged(int width, int height) {
		super.onOutputSizeChanged(width, height);
		updateMatrix();
	}

}
