/*
 * Fills the frame with a white and light-grey checkerboard whose cells stay square for a given
 * aspect ratio. The ratio is kept in a field so it can be pushed to the shader after init.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.opengl.GLES20;

public class CheckerboardFilter extends GPUImageFilter {

    /**
     * Width divided by height of the target; it decides how many cells fit on each axis.
     */
    private float ratio = 1F;

    private int showRatioLocation = -1;

    public CheckerboardFilter(Context context) {
        // The longer axis gets 50 cells: ratio 2.0 gives 50 columns and 25 rows, ratio 0.5 gives
        // 25 columns and 50 rows. The y coordinate is flipped so counting starts from the top.
        super(context, "" +
                "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n \n" +
                "varying vec2 textureCoordinate;\n \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", "" +
                "precision mediump float;" +
                "varying highp vec2 textureCoordinate;\n" +
                "uniform mediump float showRatio;\n" +
                "void main()\n" +
                "{\n" +
                "    float xCount = 50.0 ;\n" +
                "    float yCount = 50.0 ;\n" +
                "    if (showRatio > 1.0 ){\n" +
                "        yCount = xCount / showRatio;\n" +
                "    } else {\n" +
                "        xCount = yCount * showRatio;\n" +
                "    }\n" +
                "    float xPosition = floor(textureCoordinate.x *xCount) ;\n" +
                "    float yPosition = floor((1.0 - textureCoordinate.y) *yCount);\n" +
                "    if (mod(xPosition + yPosition, 2.0) > 0.1 ){\n" +
                "        gl_FragColor = vec4(1.0);\n" +
                "    } else {\n" +
                "        gl_FragColor = vec4(0.75, 0.75, 0.75, 1.0);\n" +
                "    }\n" +
                "}");
    }

    public void setRatio(float ratio){
        this.ratio = ratio;
        // Before onInit the location is still -1, so the stored ratio is what takes effect via
        // onInitialized.
        setFloat(showRatioLocation, ratio);
    }

    @Override
    public void onInit() {
        super.onInit();
        showRatioLocation = GLES20.glGetUniformLocation(getProgram(), "showRatio");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Re-sends the stored ratio so a value set before init, or the default 1, reaches the new
        // program.
        setFloat(showRatioLocation, ratio);
    }
}
