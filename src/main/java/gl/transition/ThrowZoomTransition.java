/*
 * Renders a two-variant shake-and-zoom transition on a texture. The fragment shader passed to the
 * ProgressFilter constructor splits a progress value from 0 to 1 into eight timed segments. Within
 * each segment it linearly moves scale, rotation, image centre and zoom-blur strength, then
 * resamples the input texture with those values. The shader's index uniform picks the variant.
 * With 0, the image swings and settles, then ends in a blurred zoom-in. With any other value, it
 * bounces in from half size, then slides and turns out to the right. On the Java side, the index
 * field selects matching segment boundaries and per-segment point pairs, and setIndex loads both
 * into the inherited interpolator.
 */
package gl.transition;

import android.content.Context;
import android.graphics.PointF;

/**
 * Each shader segment computes innerProgress = (progress - start) / (end - start) and interpolates
 * linearly with it. For index 0 at progress 3/90, innerProgress is 0.5, so scale is 1.35, the
 * angle is 13.5 degrees and the centre x is (0 + 810) / 2 / 1080 = 0.375. At 70/90 the last
 * segment gives innerProgress 0.5, scale 1.5 and blur strength 0.2. Progress above 1 matches no
 * branch, so the defaults stay: scale 1, angle 0 and centre 0.5, which is the unaltered image.
 */
public class ThrowZoomTransition extends ProgressFilter {

    /**
     * applyAnimationPara builds each sample coordinate in three steps. Shifting by centre - 0.5
     * moves the picture: with centre (0.75, 0.5), each pixel samples 0.25 to its left, so the
     * image appears moved right. rotate turns by -angle after stretching x by inputSize.x /
     * inputSize.y and divides it back afterwards, so the rotation is not skewed on non-square
     * outputs. an_scale divides the offset from the middle by scale: scale 2 maps screen x 1.0 to
     * texture x 0.75, which magnifies, while 0.5 shrinks the picture to half size.
     */
    public ThrowZoomTransition(Context context) {
        // When zoomBlurStrength is positive, the shader replaces the plain sample with 21 samples
        // (t = 0..20). Each is taken at scale (percent - 0.5) * strength + 1, so strength 0.4
        // spans about 0.8 to 1.2. Each is weighted by 4 * (percent - percent * percent), a
        // parabola peaking at 1 mid-range, and the sum is divided by the total weight. The random
        // hash returns a per-pixel value in [0, 1) that shifts all of that pixel's samples by the
        // same fraction of a step. The vertex shader only applies uMVPMatrix and passes the
        // texture coordinate through.
        super(
                context,
                "uniform mat4 uMVPMatrix;" +
                        "attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        " \n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = uMVPMatrix * position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}",
                "precision highp float;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "uniform vec2 inputSize;\n" +
                        "uniform float progress;\n" +
                        "uniform int index;\n" +
                        "uniform int lowDevice;\n" +
                        "#define PI 3.1415926538\n" +
                        "\n" +
                        "float random(vec3 cor, vec3 scale, float seed) {\n" +
                        "    return fract(sin(dot(cor + seed, scale)) * 43758.5453 + seed);\n" +
                        "}\n" +
                        "\n" +
                        "vec2 rotate(vec2 uv, float rot, float ratio) {\n" +
                        "    uv -= 0.5;\n" +
                        "    mat2 m = mat2(vec2(ratio*cos(rot), -ratio*sin(rot)), vec2(sin(rot), cos(rot)));\n" +
                        "    uv  = m * uv;\n" +
                        "    uv.x /= ratio;\n" +
                        "    uv += 0.5;\n" +
                        "    return uv;\n" +
                        "}\n" +
                        "vec2 an_scale(vec2 uv, float scale, vec2 center) {\n" +
                        "    uv -= center;\n" +
                        "    uv /= scale;\n" +
                        "    uv += center;\n" +
                        "    return uv;\n" +
                        "}\n" +
                        "vec2 pointInLine(vec2 A, vec2 B, float T) {\n" +
                        "    vec2 C;\n" +
                        "    C = A - ((A - B) * T);\n" +
                        "    return C;\n" +
                        "}\n" +
                        "\n" +
                        "vec2 pointInCubicCurve(vec2 start, vec2 cp1, vec2 cp2, vec2 end, float T) {\n" +
                        "    vec2 A = pointInLine(start, cp1, T);\n" +
                        "    vec2 B = pointInLine(cp1, cp2, T);\n" +
                        "    vec2 C = pointInLine(cp2, end, T);\n" +
                        "    vec2 D = pointInLine(A, B, T);\n" +
                        "    vec2 E = pointInLine(B, C, T);\n" +
                        "    vec2 F = pointInLine(D, E, T);\n" +
                        "    return F;\n" +
                        "}\n" +
                        "\n" +
                        "vec4 applyAnimationPara(float scale, float angle, float zoomBlurStrength, vec2 center, sampler2D inputImageTexture, vec2 uv) {\n" +
                        "    uv -= center - 0.5;\n" +
                        "    uv = rotate(uv, -angle, inputSize.x / inputSize.y);\n" +
                        "    uv = an_scale(uv, scale, vec2(0.5, 0.5));\n" +
                        "\n" +
                        "    float offset = random(vec3(uv, 0.0), vec3(12.9898, 78.233, 151.7182), 0.0);\n" +
                        "    vec4 result = texture2D(inputImageTexture, uv);\n" +
                        "    vec4 color = vec4(0.0, 0.0, 0.0, 0.0);\n" +
                        "    float total = 0.0;\n" +
                        "    // moveBlur\n" +
                        "    if (zoomBlurStrength > 0.0) {\n" +
                        "        for (float t = 0.0; t <= 20.0; t++) {\n" +
                        "            float percent = (t + offset) / 20.0;\n" +
                        "            float weight = 4.0 * (percent - percent * percent);\n" +
                        "            vec2 p = an_scale(uv, (percent-0.5) * zoomBlurStrength + 1.0, vec2(0.5, 0.5));\n" +
                        "            color += texture2D(inputImageTexture, p) * weight;\n" +
                        "            total += weight;\n" +
                        "        }\n" +
                        "        result = color / total;\n" +
                        "    }\n" +
                        "\n" +
                        "    return result;\n" +
                        "}\n" +
                        "\n" +
                        "float getProgress(float p1, float p2, float progress) {\n" +
                        "    return (progress - p1) / (p2 - p1);\n" +
                        "}\n" +
                        "\n" +
                        "float getAngle(float degree){\n" +
                        "    return degree/180.0 * PI;\n" +
                        "}\n" +
                        "\n" +
                        "vec4 throwZoomAnimFilter(vec2 textureCoordinate, sampler2D inputImageTexture, float progress) {\n" +
                        "    vec2 uv = textureCoordinate;\n" +
                        "    float innerProgress = 0.0;\n" +
                        "    float scale = 1.0;\n" +
                        "    float angle = 0.0;\n" +
                        "    float zoomBlurStrength=0.0;\n" +
                        "    vec2 center = vec2(0.5, 0.5);\n" +
                        "    if (progress <= 6.0/90.0){\n" +
                        "        innerProgress = getProgress(0.0, 6.0/90.0, progress);\n" +
                        "        scale = 1.5 + (1.2 - 1.5) * innerProgress;\n" +
                        "        angle = getAngle(20.0) + (getAngle(7.0) - getAngle(20.0)) * innerProgress;\n" +
                        "        center = pointInLine(vec2(0.0, 540.0)/1080.0, vec2(810.0, 540.0)/1080.0, innerProgress);\n" +
                        "    } else if (progress <= 12.0/90.0){\n" +
                        "        innerProgress = getProgress(6.0/90.0, 12.0/90.0, progress);\n" +
                        "        scale = 1.2 + (1.1 - 1.2) * innerProgress;\n" +
                        "        angle = getAngle(7.0) + (getAngle(-4.0) - getAngle(7.0)) * innerProgress;\n" +
                        "        center = pointInLine(vec2(810.0, 540.0)/1080.0, vec2(480.0, 540.0)/1080.0, innerProgress);\n" +
                        "    } else if (progress <= 20.0/90.0){\n" +
                        "        innerProgress = getProgress(12.0/90.0, 20.0/90.0, progress);\n" +
                        "        scale = 1.1 + (1.04 - 1.1) * innerProgress;\n" +
                        "        angle = getAngle(-4.0) + (getAngle(4.0) - getAngle(-4.0)) * innerProgress;\n" +
                        "        center = pointInLine(vec2(480.0, 540.0)/1080.0, vec2(560.0, 540.0)/1080.0, innerProgress);\n" +
                        "    } else if (progress <= 25.0/90.0){\n" +
                        "        innerProgress = getProgress(20.0/90.0, 25.0/90.0, progress);\n" +
                        "        scale = 1.04 + (1.02 - 1.04) * innerProgress;\n" +
                        "        angle = getAngle(4.0) + (getAngle(-2.0) - getAngle(4.0)) * innerProgress;\n" +
                        "        center = pointInLine(vec2(560.0, 540.0)/1080.0, vec2(530.0, 540.0)/1080.0, innerProgress);\n" +
                        "    } else if (progress <= 30.0/90.0){\n" +
                        "        innerProgress = getProgress(25.0/90.0, 30.0/90.0, progress);\n" +
                        "        scale = 1.02 + (1.01 - 1.02) * innerProgress;\n" +
                        "        angle = getAngle(-2.0) + (getAngle(1.0) -getAngle(-2.0)) * innerProgress;\n" +
                        "        center = pointInLine(vec2(530.0, 540.0)/1080.0, vec2(540.0, 540.0)/1080.0, innerProgress);\n" +
                        "    } else if (progress <= 45.0/90.0){\n" +
                        "        innerProgress = getProgress(30.0/90.0, 45.0/90.0, progress);\n" +
                        "        scale = 1.01 + (1.00 - 1.01) * innerProgress;\n" +
                        "        angle = getAngle(1.0) + (getAngle(0.0) - getAngle(1.0)) * innerProgress;\n" +
                        "        center = pointInLine(vec2(540.0, 540.0)/1080.0, vec2(540.0, 540.0)/1080.0, innerProgress);\n" +
                        "    } else if (progress <= 50.0/90.0){\n" +
                        "        innerProgress = getProgress(45.0/90.0, 50.0/90.0, progress);\n" +
                        "        scale = 1.00 + (1.00 - 1.00) * innerProgress;\n" +
                        "        angle = 0.0;\n" +
                        "        center = pointInLine(vec2(540.0, 540.0)/1080.0, vec2(540.0, 540.0)/1080.0, innerProgress);\n" +
                        "    } else if (progress <= 90.0/90.0){\n" +
                        "        innerProgress = getProgress(50.0/90.0, 90.0/90.0, progress);\n" +
                        "        scale = 1.00 + (2.0 - 1.00) * innerProgress;\n" +
                        "        angle = 0.0;\n" +
                        "        zoomBlurStrength = 0.4 * innerProgress;\n" +
                        "        center = pointInLine(vec2(540.0, 540.0)/1080.0, vec2(540.0, 540.0)/1080.0, innerProgress);\n" +
                        "    }\n" +
                        "\n" +
                        "    vec4 col = applyAnimationPara(scale, angle, zoomBlurStrength, center, inputImageTexture, uv);\n" +
                        "\n" +
                        "    return col;\n" +
                        "}\n" +
                        "\n" +
                        "vec4 zoomThrowAnimFilter(vec2 textureCoordinate, sampler2D inputImageTexture, float progress) {\n" +
                        "    vec2 uv = textureCoordinate;\n" +
                        "    float innerProgress = 0.0;\n" +
                        "    float scale = 1.0;\n" +
                        "    float angle = 0.0;\n" +
                        "    float zoomBlurStrength=0.0;\n" +
                        "    vec2 center = vec2(0.5, 0.5);\n" +
                        "    if (progress <= 7.0/90.0){\n" +
                        "        innerProgress = getProgress(0.0, 7.0/90.0, progress);\n" +
                        "        scale = 0.5 + (1.3 - 0.5) * innerProgress;\n" +
                        "        angle = 0.0;\n" +
                        "        zoomBlurStrength = 0.4 - 0.4 * innerProgress;\n" +
                        "        center = pointInLine(vec2(0.5, 0.5), vec2(0.5, 0.5), innerProgress);\n" +
                        "    } else if (progress <= 14.0/90.0){\n" +
                        "        innerProgress = getProgress(7.0/90.0, 14.0/90.0, progress);\n" +
                        "        scale = 1.3 + (0.9 - 1.3) * innerProgress;\n" +
                        "        angle = 0.0;\n" +
                        "        center = pointInLine(vec2(0.5, 0.5), vec2(0.5, 0.5), innerProgress);\n" +
                        "    } else if (progress <= 22.0/90.0){\n" +
                        "        innerProgress = getProgress(14.0/90.0, 22.0/90.0, progress);\n" +
                        "        scale = 0.9 + (1.05 - 0.9) * innerProgress;\n" +
                        "        angle = 0.0;\n" +
                        "        center = pointInLine(vec2(0.5, 0.5), vec2(0.5, 0.5), innerProgress);\n" +
                        "    } else if (progress <= 29.0/90.0){\n" +
                        "        innerProgress = getProgress(22.0/90.0, 29.0/90.0, progress);\n" +
                        "        scale = 1.05 + (0.98 - 1.05) * innerProgress;\n" +
                        "        angle = 0.0;\n" +
                        "        center = pointInLine(vec2(0.5, 0.5), vec2(0.5, 0.5), innerProgress);\n" +
                        "    } else if (progress <= 37.0/90.0){\n" +
                        "        innerProgress = getProgress(29.0/90.0, 37.0/90.0, progress);\n" +
                        "        scale = 0.98 + (1.005 - 0.98) * innerProgress;\n" +
                        "        angle = 0.0;\n" +
                        "        center = pointInLine(vec2(0.5, 0.5), vec2(0.5, 0.5), innerProgress);\n" +
                        "    } else if (progress <= 45.0/90.0){\n" +
                        "        innerProgress = getProgress(37.0/90.0, 45.0/90.0, progress);\n" +
                        "        scale = 1.005 + (1.00 - 1.005) * innerProgress;\n" +
                        "        angle = 0.0;\n" +
                        "        center = pointInLine(vec2(0.5, 0.5), vec2(0.5, 0.5), innerProgress);\n" +
                        "    } else if (progress <= 50.0/90.0){\n" +
                        "        innerProgress = getProgress(45.0/90.0, 50.0/90.0, progress);\n" +
                        "        scale = 1.00 + (1.00 - 1.00) * innerProgress;\n" +
                        "        angle = 0.0;\n" +
                        "        center = pointInLine(vec2(0.5, 0.5), vec2(540.0, 540.0)/1080.0, innerProgress);\n" +
                        "    } else if (progress <= 90.0/90.0){\n" +
                        "        innerProgress = getProgress(50.0/90.0, 90.0/90.0, progress);\n" +
                        "        scale = 1.00 + (1.0 - 1.00) * innerProgress;\n" +
                        "        angle = getAngle(20.0) * innerProgress;\n" +
                        "        center = pointInLine(vec2(540.0, 540.0)/1080.0, vec2(1080.0, 540.0)/1080.0, innerProgress);\n" +
                        "    }\n" +
                        "\n" +
                        "    vec4 col = applyAnimationPara(scale, angle, zoomBlurStrength, center, inputImageTexture, uv);\n" +
                        "\n" +
                        "    return col;\n" +
                        "}\n" +
                        "\n" +
                        "void main()\n" +
                        "{\n" +
                        "    if (index == 0){\n" +
                        "        gl_FragColor = throwZoomAnimFilter(textureCoordinate, inputImageTexture, progress);\n" +
                        "    } else {\n" +
                        "        gl_FragColor = zoomThrowAnimFilter(textureCoordinate, inputImageTexture, progress);\n" +
                        "    }\n" +
                        "}"
        );
    }

    /**
     * Returns the right-hand boundary of each of the eight shader segments as fractions of 90,
     * using the same thresholds the fragment shader tests for the chosen variant. Like
     * createControlPoints, it branches on the index field, so the two tables describe the same
     * variant only when built after index is set.
     */
    @Override
    protected float[] createXValues() {
        // Any index other than 0 takes the second table, matching the shader's else branch.
        if (index == 0) {
            // Same thresholds as throwZoomAnimFilter. 6/90, about 0.067, closes the first swing,
            // and the last segment runs from 50/90, about 0.556, to 1, so the blurred zoom lasts
            // 40/90 of the transition.
            return new float[]{6f / 90f, 12f / 90f, 20f / 90f, 25f / 90f, 30f / 90f, 45f / 90f, 50f / 90f, 90f / 90f};

        } else {
            // Same thresholds as zoomThrowAnimFilter. The first six close the scale bounces at 7,
            // 14, 22, 29, 37 and 45 ninetieths, 45 to 50 holds still, and 50 to 90 carries the
            // slide and rotation out.
            return new float[]{7f / 90f, 14f / 90f, 22f / 90f, 29f / 90f, 37f / 90f, 45f / 90f, 50f / 90f, 90f / 90f};
        }
    }

    /**
     * Returns one pair of points per segment, in the same order as the boundaries from
     * createXValues, so both tables have eight entries.
     */
    @Override
    protected PointF[][] createControlPoints() {
        if (index == 0) {
            // For index 0, the first pair is (0, 0)/(0.2, 0.8), and segments two to five repeat
            // (0.3, 0.1)/(0.7, 0.9). The seventh pair lies on the diagonal, matching a segment
            // where the shader changes nothing: scale 1, angle 0, fixed centre.
            return new PointF[][]{{new PointF(0f, 0f), new PointF(0.2f, 0.8f)},
                    {new PointF(0.3f, 0.1f), new PointF(0.7f, 0.9f)},
                    {new PointF(0.3f, 0.1f), new PointF(0.7f, 0.9f)},
                    {new PointF(0.3f, 0.1f), new PointF(0.7f, 0.9f)},
                    {new PointF(0.3f, 0.1f), new PointF(0.7f, 0.9f)},
                    {new PointF(0.3f, 0.13f), new PointF(0.3f, 1f)},
                    {new PointF(0f, 0f), new PointF(1f, 1f)},
                    {new PointF(1f, 0f), new PointF(1f, 1f)}
            };
        } else {
            // For other indices, the first pair is (0.6, 0)/(0.5, 1), and segments two to six
            // repeat (0.5, 0)/(0.5, 1). The last two pairs are the same as in the index 0 table.
            return new PointF[][]{{new PointF(0.6f, 0f), new PointF(0.5f, 1f)},
                    {new PointF(0.5f, 0f), new PointF(0.5f, 1f)},
                    {new PointF(0.5f, 0f), new PointF(0.5f, 1f)},
                    {new PointF(0.5f, 0f), new PointF(0.5f, 1f)},
                    {new PointF(0.5f, 0f), new PointF(0.5f, 1f)},
                    {new PointF(0.5f, 0f), new PointF(0.5f, 1f)},
                    {new PointF(0f, 0f), new PointF(1f, 1f)},
                    {new PointF(1f, 0f), new PointF(1f, 1f)}
            };
        }
    }

    /**
     * Switches the variant and rebuilds both interpolator tables from it; passing the current
     * index leaves everything untouched.
     */
    @Override
    public void setIndex(int index) {
        // Skips the rebuild when the index is unchanged, so repeated calls with the same value
        // allocate no new arrays.
        if (this.index != index) {
            // Assigned before the rebuild because createXValues and createControlPoints branch on
            // this.index; reversing the order would load the previous variant's tables.
            this.index = index;
            // Boundaries are replaced first, each time from a freshly built array.
            interpolator.setXValues(createXValues());
            // Between the two calls, the interpolator briefly pairs the new boundaries with the
            // previous variant's points; since both variants have eight entries, the lengths still
            // agree.
            interpolator.setControlPoints(createControlPoints());
        }
    }


}
