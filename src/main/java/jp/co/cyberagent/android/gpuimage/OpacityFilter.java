/*
 * Stores one opacity value and passes it to a float uniform in a shader program built from decoded
 * vertex and fragment sources. The uniform location is looked up in onInit, and onInitialized
 * pushes the stored value once the program exists.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.opengl.GLES20;

import strings.StringDecoder;

public class OpacityFilter extends GPUImageFilter {
	public OpacityFilter(final Context context) {
		super(context,
				StringDecoder.decode("",
				""),
				StringDecoder.decode("",
				""));
	}

	public static final String VERTEX_SHADER =
		StringDecoder.decode("",
			"");
	public static final String FRAGMENT_SHADER =
		StringDecoder.decode("",
			"");

	private float opacity = 1.0F;

	private int opacityLocation = -1;

	public void setOpacity(final float opacity) {
		this.opacity = opacity;
		setFloat(opacityLocation, opacity);
	}

	@Override public void onInit() {
		super.onInit();
		opacityLocation = GLES20.glGetUniformLocation(getProgram(), StringDecoder.decode("", ""));
	}

	@Override
	public void onInitialized() {
		super.onInitialized();
		// Reapplies the stored field once the program exists, so an opacity given to setOpacity
		// before initialization still reaches the shader.
		setFloat(opacityLocation, opacity);
	}
}
