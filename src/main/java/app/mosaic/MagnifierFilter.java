/*
 * Draws a magnifier variant of the mosaic effect. Outside the transformed shape area the input
 * image passes through unchanged, and inside it the image is zoomed around a movable center and
 * weighted by the shape's alpha. When params have an offset below 0.01 and a positive ratio,
 * onDraw hands the whole draw to a MagnifierLensFilter on a square viewport instead of this
 * shader, and applyParams skips the base shape render passes. setCenter must be called before
 * drawing, because both draw paths read center.
 */
package app.mosaic;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import app.crop2.TransformProperty;
import com.google.gson.Gson;
import jp.co.cyberagent.android.gpuimage.entity.MatrixParams;
import app.gl.GlBuffers;

import jp.co.cyberagent.android.gpuimage.MagnifierLensFilter;

import static android.opengl.GLES20.*;

public class MagnifierFilter extends MosaicFilter {
/**
 * Center as passed to setCenter; getCenterCoords flips its y before upload, so {0.3, 0.2} reaches
 * u_center as {0.3, 0.8}.
 */
private float[] center;
private static final Gson GSON = new Gson();
private MagnifierLensFilter magnifierFilter;
protected int centerLocation = -1;

/**
 * The shape aspect is 1 here for every params.kind, unlike the per-kind values in the base class.
 */
@Override
public float getShapeScale() {
        return 1;
        }

/**
 * The zoom factor is slideValue(1, 6, strength) = 1 + 5 * strength. For strength 0.5 that gives
 * 3.5, so offsets from the clamped center shrink by 1/3.5 and the image appears 3.5 times larger.
 * Fragments whose shape alpha is below 0.005 come out fully transparent.
 */
private static String fragmentShader =
        "precision highp float;\n" +
                "varying highp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "varying highp vec2 textureCoordinate2;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform vec2 u_inputSize;\n" +
                "uniform vec2 u_center;\n" +
                "uniform float u_strength;\n" +
                "uniform mat4 mShapeMatrix;\n" +
                "uniform  float alpha;\n" +
                "\n" +
                "float slideValue(float minValue, float maxValue, float progress) {\n" +
                "    return minValue + progress * (maxValue - minValue);\n" +
                "}\n" +
                "\n" +
                "vec4 magnifier(sampler2D sampler, vec2 uv) {\n" +
                "    vec2 center = u_center;\n" +
                "    center = clamp(center, 0.0, 1.0);\n" +
                "    uv -= center;\n" +
                "    uv *= 1.0 / slideValue(1.0, 6.0, u_strength);\n" +
                "    uv += center;\n" +
                "    return texture2D(sampler, uv);\n" +
                "}\n" +
                "void main() {\n" +
                "    highp vec4 coordinate = vec4(textureCoordinate2, 0.0, 1.0);\n" +
                "    coordinate = mShapeMatrix * coordinate;\n" +
                "    if (coordinate.x <0.0 || coordinate.x >1.0 ||coordinate.y <0.0 || coordinate.y >1.0){\n" +
                "        gl_FragColor =  texture2D(inputImageTexture, textureCoordinate);\n" +
                "        return;\n" +
                "    }\n" +
                "\n" +
                "    vec4 shapeColor = texture2D(inputImageTexture2, coordinate.xy);\n" +
                "    vec4 mixColor = magnifier(inputImageTexture, textureCoordinate);\n" +
                "\n" +
                "    float result = step(0.005, shapeColor.a) *shapeColor.a;\n" +
                "    gl_FragColor = result * mixColor * alpha;\n" +
                "}\n";

        /**
         * initFilter runs after the super constructor, so the lens filter exists before any draw.
         */
        public MagnifierFilter(Context context) {
        super(context, fragmentShader);
        initFilter();
        }

private void setCenterUniform(float[] centerCoord) {
    setFloatVec2(centerLocation, centerCoord);
        }

/**
 * squareSize is the longer output side. On a 1080x1920 output it is 1920 and the viewport becomes
 * (-420, 0, 1920, 1920), so the lens draws a centered square without stretching.
 */
private void renderMagnifier(int inputTextureId) {
    int squareSize = Math.max(mOutputWidth, mOutputHeight);
        magnifierFilter.onOutputSizeChanged(mOutputWidth, mOutputHeight);
        magnifierFilter.setCenterAndSize(center);
        // TransformProperty and MatrixParams share the MP_ keys.
        magnifierFilter.applyFilter(GSON.fromJson(GSON.toJson(params), MatrixParams.class));
        glViewport((mOutputWidth - squareSize) / 2, (mOutputHeight - squareSize) / 2, squareSize, squareSize);
        glClearColor(0, 0, 0, 0);
        magnifierFilter.onDraw(inputTextureId, GlBuffers.vertexBuffer, GlBuffers.textureBuffer);
        }

private float[] getCenterCoords() {
        float[] centerCoord = new float[2];
        centerCoord[0] = center[0];
        centerCoord[1] = 1.0F - center[1];
        return centerCoord;
        }

/**
 * Same test as isMagnifierActive but without its null check, so params must already have been set
 * through applyParams.
 */
private boolean isMagnifying() {
        TransformProperty param = params;
        return param.offset < 0.01 && param.ratio > 0;
        }

public void setCenter(float[] newCenter) {
        center = newCenter;
        setCenterUniform(getCenterCoords());
        }

public void initFilter() {
        magnifierFilter = new MagnifierLensFilter(mContext);
        magnifierFilter.init();
        mIsInitialized = true;
        }

@Override
public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (isMagnifying()) {
        renderMagnifier(textureId);
        } else {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
        }
        }

@Override
protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Sends the flipped center alongside the uniforms the base class sets on each shader draw.
        setFloatVec2(centerLocation, getCenterCoords());
        }

@Override
public void onInit() {
        super.onInit();
        centerLocation = GLES20.glGetUniformLocation(getProgram(), "u_center");
        }

/**
 * While the magnifier is active, the base applyParams (bitmap load and render passes) is skipped.
 * params is stored in both cases, so the next onDraw decides its path from the new values.
 */
@Override
public void applyParams(TransformProperty mosaicParams) {
        if (!isMagnifierActive(mosaicParams)) {
        super.applyParams(mosaicParams);
        }
        params = mosaicParams;
        }

/**
 * Null params count as inactive; otherwise ratio must be positive and offset below 0.01.
 */
protected boolean isMagnifierActive(TransformProperty param) {
        return param != null && param.ratio > 0 && param.offset < 0.01;
        }
        }
