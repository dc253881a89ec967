/*
 * Builds a separable Gaussian blur whose shaders are generated from the requested sigma and run
 * through a two-pass sampling filter. setBlurSize rounds sigma, derives an even kernel radius and
 * normalises one-sided Gaussian weights. It then emits a matching vertex and fragment shader pair.
 * The vertex shader precomputes up to 7 symmetric pairs of sample coordinates, and the fragment
 * shader computes any further pairs itself. The inner filter is rebuilt whenever the rounded sigma
 * or the output size changes, and drawing requires setBlurSize to have been called first.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

import java.nio.FloatBuffer;

public class GaussianBlurFilter extends GPUImageFilter {
    private final String filterName = "GaussianBlurFilter2";
    private TwoPassTextureSamplingFilter blurFilter;
    /**
     * Starts at -1 so the first setBlurSize call with any non-negative value builds the inner
     * filter.
     */
    private float blurSize = -1;

    public GaussianBlurFilter(Context context) {
        super(context);
    }

    private String buildFragmentShader(int radius, float sigma) {
        if (radius < 1) {
            return "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}";
        }

        // One weight per tap from the centre out to the radius, since the kernel is symmetric.
        int coordsPerVertex = radius + 1;
        float[] weights = new float[coordsPerVertex];

        float norm = 0;
        for (int i = 0; i < coordsPerVertex; i++) {
            weights[i] = (float) (
                    1.0 / Math.sqrt(2.0 * Math.PI * Math.pow(sigma, 2.0)) * Math.exp(-Math.pow(i, 2.0) /
                            (2.0 * Math.pow(sigma, 2.0)))
            );

            // Off-centre weights count twice in the normaliser because each is applied on both
            // sides. After the division, the centre weight plus twice the rest sums to 1.
            if (i == 0)
                norm += weights[i];
            else {
                norm += 2.0 * weights[i];
            }
        }

        for (int i = 0; i < coordsPerVertex; i++) {
            weights[i] = weights[i] / norm;
        }

        // At most 7 offset pairs are passed as varyings; the rest are sampled in the fragment shader
        int vertexCount = radius / 2 + radius % 2;
        // Example: sigma 2 gives radius 6 and 3 pairs, all passed as varyings, for 7 coordinates
        // in total. A radius of 20 gives 10 pairs: 7 as varyings and 3 computed in the fragment
        // shader.
        int offsetIndex = Math.min(vertexCount, 7);
        StringBuilder sb = new StringBuilder();
        sb.append("precision mediump float;\n");
        sb.append("uniform sampler2D inputImageTexture;\n");
        sb.append("uniform float texelWidthOffset;\n");
        sb.append("uniform float texelHeightOffset;\n");
        sb.append("\n");
        sb.append("varying highp vec2 blurCoordinates[");
        sb.append(offsetIndex * 2 + 1);
        sb.append("];\n");
        sb.append("\n");
        sb.append("void main()\n");
        sb.append("{\n");
        sb.append("  lowp vec4 sum = vec4(0.0);\n");
        sb.append("  sum += texture2D(inputImageTexture, blurCoordinates[0]) * ");
        sb.append(weights[0]);
        sb.append(";\n");
        for (int i = 0; i < offsetIndex; ++i) {
            // Each pair merges taps 2i+1 and 2i+2 into one fetch per side, weighted by their sum.
            // The fetch position comes from the matching offset in the vertex shader.
            float weight = weights[1 + i * 2] + weights[2 + i * 2];
            sb.append("  sum += texture2D(inputImageTexture, blurCoordinates[");
            sb.append(1 + i * 2);
            sb.append("]) * ");
            sb.append(weight);
            sb.append(";\n");
            sb.append("  sum += texture2D(inputImageTexture, blurCoordinates[");
            sb.append(1 + i * 2 + 1);
            sb.append("]) * ");
            sb.append(weight);
            sb.append(";\n");
        }
        // Only pairs past the seventh reach this branch.
        if (vertexCount > offsetIndex) {
            sb.append("  vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n");
            for (int i = offsetIndex; i < vertexCount; ++i) {
                float weight1 = weights[1 + i * 2] + weights[2 + i * 2];
                // Same offset formula the vertex shader uses for the varying pairs, here applied
                // to blurCoordinates[0] in both directions.
                float offset = (weights[1 + i * 2] * (1 + i * 2) + weights[2 + i * 2] * (2 + i * 2)) / weight1;
                sb.append("  sum += texture2D(inputImageTexture, blurCoordinates[0] + singleStepOffset * ");
                sb.append(offset);
                sb.append(") * ");
                sb.append(weight1);
                sb.append(";\n");
                sb.append("  sum += texture2D(inputImageTexture, blurCoordinates[0] - singleStepOffset * ");
                sb.append(offset);
                sb.append(") * ");
                sb.append(weight1);
                sb.append(";\n");
            }
        }
        sb.append("  gl_FragColor = sum;\n");
        sb.append("}\n");
        return sb.toString();
    }

    private String buildVertexShader(int radius, float sigma) {
        if (radius < 1) {
            return "uniform mat4 uMVPMatrix;attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}";
        }

        int coordsPerVertex = radius + 1;
        float[] weights = new float[coordsPerVertex];

        float norm = 0;
        for (int i = 0; i < coordsPerVertex; i++) {
            weights[i] = (float) (
                    1.0 / Math.sqrt(2.0 * Math.PI * Math.pow(sigma, 2.0)) * Math.exp(-Math.pow(i, 2.0) /
                            (2.0 * Math.pow(sigma, 2.0)))
            );

            if (i == 0)
                norm += weights[i];
            else {
                norm += 2.0 * weights[i];
            }
        }

        for (int i = 0; i < coordsPerVertex; i++) {
            weights[i] = weights[i] / norm;
        }

        int vertexCount = radius / 2 + radius % 2;
        int offsetIndex = Math.min(vertexCount, 7);
        float[] offsets = new float[offsetIndex];
        for (int i = 0; i < offsetIndex; ++i) {
            float weight1 = weights[i * 2 + 1] + weights[i * 2 + 2];
            // The merged fetch sits at the weight-weighted mean of the two tap distances. For
            // example, taps 1 and 2 with weights 0.3 and 0.1 sit at (0.3*1+0.1*2)/0.4 = 1.25
            // texels.
            float weight2 = (weights[1 + i * 2] * (i * 2 + 1) + weights[2 + i * 2] * (i * 2 + 2)) / weight1;
            offsets[i] = weight2;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("precision mediump float;\n");
        sb.append("attribute vec4 position;\n");
        sb.append("attribute vec4 inputTextureCoordinate;\n");
        sb.append("\n");
        sb.append("uniform float texelWidthOffset;\n");
        sb.append("uniform float texelHeightOffset;\n");
        sb.append("varying vec2 blurCoordinates[");
        sb.append(offsetIndex * 2 + 1);
        sb.append("];\n");
        sb.append("\n");
        sb.append("void main()\n");
        sb.append("{\n");
        // Unlike the pass-through vertex shader, no MVP matrix is applied to the position.
        sb.append("    gl_Position = position;\n");
        sb.append("  \n");
        sb.append("    vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n");
        sb.append("    blurCoordinates[0] = inputTextureCoordinate.xy;\n");
        for (int i = 0; i < offsetIndex; ++i) {
            sb.append("    blurCoordinates[");
            sb.append(1 + i * 2);
            sb.append("] = inputTextureCoordinate.xy + singleStepOffset * ");
            sb.append(offsets[i]);
            sb.append(";\n");
            sb.append("    blurCoordinates[");
            sb.append(2 + i * 2);
            sb.append("] = inputTextureCoordinate.xy - singleStepOffset * ");
            sb.append(offsets[i]);
            sb.append(";\n");
        }
        sb.append("}\n");
        return sb.toString();
    }

    public void setBlurSize(float value) {
        // Compares the rounded request, so 2.4 and 1.6 both map to 2 and a second such call
        // rebuilds nothing.
        if (Math.round(value) != blurSize) {
            value = Math.round(value);
            blurSize = value;
            int convolutionKernel = 0;

            // A sigma below 1 leaves the radius at 0, which selects the pass-through shaders.
            if (blurSize >= 1) {
                // Kernel radius at which the Gaussian falls below 1/256 of its peak
                double scale = -2 * Math.pow(blurSize, 2.0);
                double peak = Math.sqrt(2.0 * Math.PI * Math.pow(blurSize, 2.0)) * (1.0 / 256);
                // Example: sigma 2 gives sqrt(-8 * ln(5.013/256)) = sqrt(31.46) = 5.6, floored to
                // 5 and then rounded up to the even radius 6.
                convolutionKernel = (int) Math.floor(Math.sqrt(scale * Math.log(peak)));
                // An even radius keeps index 2+2i inside the weight array, whereas an odd radius
                // would make the last pair read one past the end.
                convolutionKernel = convolutionKernel + convolutionKernel % 2;
            }

            String vertexShader = buildVertexShader(convolutionKernel, blurSize);
            String fragmentShader = buildFragmentShader(convolutionKernel, blurSize);

            // Destroying the old inner filter and initialising the new one both need the GL
            // context current.
            if (blurFilter != null) {
                blurFilter.destroy();
                blurFilter = null;
            }

            blurFilter = new TwoPassTextureSamplingFilter(mContext, vertexShader, fragmentShader, vertexShader, fragmentShader);
            blurFilter.init();
            // Uses the current output size. onOutputSizeChanged calls this before the size fields
            // change and then resizes the new filter itself.
            blurFilter.onOutputSizeChanged(mOutputWidth, mOutputHeight);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (blurFilter != null) {
            blurFilter.destroy();
            blurFilter = null;
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        // Requires a prior setBlurSize call, since blurFilter is only created there.
        blurFilter.setOutputFrameBuffer(mOutputFrameBuffer);
        blurFilter.onDraw(textureId, vertexBuffer, textureBuffer);
        OpenGlUtils.checkGlError("GaussianBlur");
    }

    /**
     * No program of its own is built, and only an existing inner filter is re-initialised.
     */
    @Override
    public void onInit() {
        if (blurFilter != null) {
            blurFilter.onInit();
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        // Zeroing blurSize forces setBlurSize to rebuild with the same sigma. A previous sigma of
        // 0 rounds to 0 and is not rebuilt, while -1 builds pass-through shaders.
        if (mOutputWidth != width || mOutputHeight != height) {
            float previousSize = blurSize;
            blurSize = 0;
            setBlurSize(previousSize);
        }

        if (blurFilter != null) {
            blurFilter.onOutputSizeChanged(width, height);
        }

        super.onOutputSizeChanged(width, height);
    }
}
