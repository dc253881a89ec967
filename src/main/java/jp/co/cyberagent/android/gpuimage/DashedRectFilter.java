/*
 * Draws a light grey dashed outline of a rectangle and leaves every other fragment transparent.
 * The rectangle is the quad corners (−1, −1) and (1, 1), transformed by the stored matrix and
 * mapped into 0..1 texture space. setMvpMatrix and every onDrawArraysPre push them to u_rectMin
 * and u_rectMax. onOutputSizeChanged supplies u_inputSize, which turns the fixed 3-pixel line
 * width into texture units, and it must run before the first draw.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import app.util.MatrixUtil;

public class DashedRectFilter extends GPUImageFilter {
    /**
     * A fragment lies on the border when it is inside the rectangle on both axes and within fw of
     * an edge on at least one. fw is 3 pixels in texture units, e.g. 3/1080 ≈ 0.0028 on a
     * 1080-wide output. The distance from rectMin, counted in line widths, goes through
     * fract(v/20). The first half of each period is opaque grey 0.85 and the second half
     * transparent, giving 30-pixel dashes with 30-pixel gaps. dist.x × aspect >= dist.y chooses
     * side edges over top and bottom, and dir flips the count by side. In the corner squares a
     * fragment is transparent only when both axes fall in a gap.
     */
    private static String fragmentShader = "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform vec2 u_inputSize;\n" +
            "uniform vec2 u_rectMin;\n" +
            "uniform vec2 u_rectMax;\n" +
            "\n" +
            "void main() {\n" +
            "    vec2 uv = textureCoordinate;\n" +
            "    // rect boundaries\n" +
            "    vec2 rectMin = u_rectMin;\n" +
            "    vec2 rectMax = u_rectMax;\n" +
            "    vec2 center = (rectMin + rectMax) / 2.0;\n" +
            "    vec2 halfSize = center - rectMin;\n" +
            "    float ratio = u_inputSize.x / u_inputSize.y;\n" +
            "    float dashWidth = 3.0;\n" +
            "    vec2 fw = vec2(dashWidth / u_inputSize.x, dashWidth / u_inputSize.y);\n" +
            "    vec2 dist = abs(uv - center);\n" +
            "    vec4 col = vec4(0.0, 0.0, 0.0, 0.0);\n" +
            "    if (all(lessThan(dist, halfSize)) && any(greaterThan(dist, halfSize - fw))) {\n" +
            "        vec2 pixel = uv / fw;\n" +
            "        float aspect = halfSize.y / halfSize.x;\n" +
            "        float dir = (dist.x * aspect >= dist.y) ?-sign(uv.x - center.x) : sign(uv.y - center.y);\n" +
            "        float pixelY = pixel.y-rectMin.y/fw.y;\n" +
            "        float pixelX = pixel.x-rectMin.x / fw.x;\n" +
            "        float fractV =(dist.x * aspect >= dist.y) ?(pixel.y-rectMin.y/fw.y):(pixel.x-rectMin.x / fw.x);\n" +
            "        float dash = step(0.5, fract(fractV * dir / 20.0));\n" +
            "        if (dist.x > (halfSize-fw).x && dist.y >(halfSize-fw).y){\n" +
            "            float dashy = step(0.5, fract(pixelY * dir / 20.0));\n" +
            "            float dashx = step(0.5, fract(pixelX * dir / 20.0));\n" +
            "            dash = dashy==0.0?dashy:dashx;\n" +
            "        }\n" +
            "        col = mix(vec4(0.85, 0.85, 0.85, 1.0), vec4(0.0, 0.0, 0.0, 0.0), dash);\n" +
            "    }\n" +
            "    gl_FragColor = col;\n" +
            "}\n";
    /**
     * Stay −1 until onInit looks up the three uniforms.
     */
    protected int rectMinLocation = -1;
    protected int rectMaxLocation = -1;
    protected int inputSizeLocation = -1;

    /**
     * Null until onOutputSizeChanged runs. onDrawArraysPre dereferences it, so drawing before the
     * first size change throws a NullPointerException.
     */
    private PointF outputSize;

    /**
     * All zeros until setMvpMatrix copies a caller's matrix in; both corner getters read it.
     */
    protected float[] mvpMatrix = new float[16];

    public DashedRectFilter(Context context) {
        super(context, "uniform mat4 uMVPMatrix;" +
                "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = uMVPMatrix * position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", fragmentShader);
    }

    /**
     * Transform the top right point of the rect.
     */
    public float[] getTopRightTexCoord() {
        float[] topRightPos = new float[]{1.0f, 1.0f};
        float[] topRightTex = new float[]{0.0f, 0.0f};

        MatrixUtil.transformPoint(mvpMatrix, topRightPos, topRightTex);
        // (v + 1) / 2 maps the −1..1 result into texture space, e.g. 0.5 becomes 0.75 and −1
        // becomes 0.
        return new float[]{(topRightTex[0] + 1.0f) / 2.0f, (topRightTex[1] + 1.0f) / 2.0f};
    }

    /**
     * Transform the bottom left point of the rect.
     */
    public float[] getBottomLeftTexCoord() {
        // The opposite quad corner, which becomes u_rectMin.
        float[] bottomLeftPos = new float[]{-1.0f, -1.0f};
        float[] bottomLeftTex = new float[]{0.0f, 0.0f};

        MatrixUtil.transformPoint(mvpMatrix, bottomLeftPos, bottomLeftTex);
        return new float[]{(bottomLeftTex[0] + 1.0f) / 2.0f, (bottomLeftTex[1] + 1.0f) / 2.0f};
    }

    public void setRectMax(float x, float y) {
        setFloatVec2(rectMaxLocation, new float[]{x, y});
    }

    public void setRectMin(float x, float y) {
        setFloatVec2(rectMinLocation, new float[]{x, y});
    }

    public void setMvpMatrix(float[] matrix) {
        Matrix.setIdentityM(mvpMatrix, 0);
        // The caller's array must have at least 16 entries, or System.arraycopy throws an
        // IndexOutOfBoundsException.
        System.arraycopy(matrix, 0, mvpMatrix, 0, mvpMatrix.length);
        // Each coordinate calls its getter again, so every line transforms the corner twice.
        setRectMin(getBottomLeftTexCoord()[0], getBottomLeftTexCoord()[1]);
        setRectMax(getTopRightTexCoord()[0], getTopRightTexCoord()[1]);
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // The corners and size are recomputed and re-sent on every draw, so the uniforms always
        // match the current mvpMatrix and output size.
        setRectMin(getBottomLeftTexCoord()[0], getBottomLeftTexCoord()[1]);
        setRectMax(getTopRightTexCoord()[0], getTopRightTexCoord()[1]);
        setFloatVec2(inputSizeLocation, new float[]{outputSize.x, outputSize.y});
    }

    @Override
    public void onInit() {
        super.onInit();
        rectMinLocation = GLES20.glGetUniformLocation(getProgram(), "u_rectMin");
        rectMaxLocation = GLES20.glGetUniformLocation(getProgram(), "u_rectMax");
        inputSizeLocation = GLES20.glGetUniformLocation(getProgram(), "u_inputSize");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Kept so onDrawArraysPre can re-send the size on each draw.
        outputSize = new PointF(width, height);
        setFloatVec2(inputSizeLocation, new float[]{outputSize.x, outputSize.y});
    }
}
