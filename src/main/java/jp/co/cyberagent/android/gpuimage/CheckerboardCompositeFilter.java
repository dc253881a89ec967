/*
 * Draws the input image over a two-tone gray checkerboard so that transparent areas show the
 * pattern. The fragment shader blends each channel as out = src + board * (1 - src.a), treating
 * the source as premultiplied: opaque pixels pass through unchanged and fully transparent ones
 * show the board. The cell count and aspect-ratio uniforms are recomputed from the output size in
 * onOutputSizeChanged, queued through setFloat and applied on the next draw.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.opengl.GLES20;

public class CheckerboardCompositeFilter extends GPUImageFilter {
    protected int showRatioLocation;
    protected int countLocation;
    /**
     * Default used before any output size is known; onInit uploads it.
     */
    private int cellCount = 50;

    public CheckerboardCompositeFilter(Context context) {
        // The longer side gets count cells and the shorter side count divided by the ratio, so
        // cells stay roughly square. The parity of the summed cell indices picks the shade, and
        // the test mod > 0.1 tolerates float error in mod.
        super(context, GPUImageFilter.NO_FILTER_VERTEX_SHADER, "precision highp float;\n" +
                "varying highp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                " uniform  float showRatio;\n" +
                " uniform  float count;\n" +
                "vec4 getAlphaColor(vec2 xy ){\n" +
                "     float xCount = count ;\n" +
                "     float yCount = count ;\n" +
                "     if (showRatio > 1.0 ){\n" +
                "         yCount = xCount /showRatio;\n" +
                "     } else {\n" +
                "         xCount = yCount * showRatio;\n" +
                "     }\n" +
                "     float xPosition = floor(xy.x * xCount) ;\n" +
                "     float yPosition = floor(xy.y * yCount);\n" +
                "     if (mod(xPosition+yPosition,2.0) > 0.1 ){\n" +
                "         return vec4(0.447,0.443,0.443,1.0);\n" +
                "     } else {\n" +
                "        return vec4(0.21,0.20,0.20,1.0);\n" +
                "     }\n" +
                "}\n" +
                "void main()\n" +
                "{\n" +
                "    vec4 srcColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "     vec4 alphaColor = getAlphaColor(textureCoordinate);\n" +
                "    vec4 outputColor;\n" +
                "    outputColor.r = srcColor.r + alphaColor.r * (1.0 - srcColor.a);\n" +
                "    outputColor.g = srcColor.g + alphaColor.g *  (1.0 - srcColor.a);\n" +
                "    outputColor.b = srcColor.b + alphaColor.b * (1.0 - srcColor.a);\n" +
                "    outputColor.a = srcColor.a  + alphaColor.a * (1.0 - srcColor.a);\n" +
                "    gl_FragColor = outputColor;\n" +
                "}");
    }


    private int computeCellCount() {
        // About 30 cells per 1000 pixels of the longer side. For 1920x1080: 1920 / 1000 * 30 =
        // 57.6, truncated to 57; with showRatio 1920/1080 ≈ 1.78 the shader draws 57 columns and
        // about 32 rows. The result is stored so a later onInit reuses it.
        this.cellCount = (int) (Math.max(this.mOutputWidth, this.mOutputHeight) * 1.0f / 1000f * 30f);
        return this.cellCount;
    }

    public void setCountUniform(int count) {
        // Sent as a float because the shader declares count as float.
        setFloat(countLocation, count);

    }

    public void setShowRatio(float showRatio) {
        setFloat(showRatioLocation, showRatio);
    }


    @Override
    public void onInit() {
        super.onInit();
        // Locations are read after super.onInit has built the program. setFloat drops a location
        // of -1, so a uniform that is not found is ignored.
        showRatioLocation = GLES20.glGetUniformLocation(getProgram(), "showRatio");
        countLocation = GLES20.glGetUniformLocation(getProgram(), "count");
        setCountUniform( this.cellCount);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        setShowRatio(1.0f * width / height);
        setCountUniform(computeCellCount());
    }

}
