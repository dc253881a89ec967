/*
 * Blurs an image with a separable Gaussian drawn by a TwoPassTextureSamplingFilter, which uses the
 * same pair of generated shader sources for both passes. setBlurSize rounds the size, works out
 * the kernel radius, generates both sources and replaces the inner filter; onOutputSizeChanged
 * rebuilds it when the output size changes. onDraw, onInit and onDestroy forward to the inner
 * filter, which exists only after setBlurSize or a size change has built it. Both builders pair
 * adjacent kernel entries so that one linear texture fetch covers two of them.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

import java.nio.FloatBuffer;

import strings.StringDecoder;

public class TwoPassGaussianBlurFilter extends GPUImageFilter {
    private final String constantText = StringDecoder.decode("", "");
    private TwoPassTextureSamplingFilter twoPassFilter;
    private float blurSize = -1.0f;

    public TwoPassGaussianBlurFilter(final Context context) {
        super(context);
    }

    private String buildOffsetShader(final int kernelSize, final float blurSize) {
        if (kernelSize < 1) {
            return StringDecoder.decode("", "");
        }
        int radius = kernelSize;
        final float[] kernel = new float[radius + 1];
        float sum = 0.0f;
        for (int i = 0; i <= radius; i++) {
            // Gaussian density 1/sqrt(2πσ²)·exp(-i²/2σ²) with σ = blurSize; every entry except the
            // centre counts twice in the sum because it appears on both sides.
            final float value = (float) ((1.0 / (Math.sqrt(6.283185307179586 * Math.pow(blurSize, 2.0))) * Math.exp(-Math.pow(i, 2.0) / (2.0 * Math.pow(blurSize, 2.0)))));
            kernel[i] = value;
            if (i == 0) {
                sum += value;
            } else {
                sum = (float) (sum + value * 2.0);
            }
        }
        // After normalizing, the centre plus both sides add up to 1, so the blur keeps overall
        // brightness.
        for (int i = 0; i <= radius; i++) {
            kernel[i] /= sum;
        }
        // Number of pairs, rounded up; setBlurSize always passes an even size, so this is exactly
        // half and reading entries up to index 2 * radius stays inside the array.
        radius = kernelSize / 2 + kernelSize % 2;
        // At most seven pairs, fifteen samples with the centre, get precomputed offsets.
        final int maxTaps = Math.min(radius, 7);
        final float[] optimizedCenter = new float[maxTaps];
        for (int i = 0; i < maxTaps; i++) {
            final int base = i * 2;
            // Weighted mean of two neighbouring offsets, so one linear fetch there blends both in
            // the right ratio. For σ = 2, entries 1 and 2 weigh about 0.176 and 0.121 before
            // normalizing, giving (0.176·1 + 0.121·2)/0.297 ≈ 1.41.
            optimizedCenter[i] = (kernel[base + 1] * (base + 1) + kernel[base + 2] * (base + 2)) / (kernel[base + 1] + kernel[base + 2]);
        }
        final StringBuilder sb = new StringBuilder();
        sb.append(StringDecoder.decode("", ""));
        sb.append(StringDecoder.decode("", ""));
        sb.append(StringDecoder.decode("", ""));
        sb.append("\n");
        sb.append(StringDecoder.decode("", ""));
        sb.append(StringDecoder.decode("", ""));
        sb.append(StringDecoder.decode("", ""));
        // Sample count: the centre plus two per pair.
        sb.append(maxTaps * 2 + 1);
        sb.append(StringDecoder.decode("", ""));
        sb.append("\n");
        sb.append(StringDecoder.decode("", ""));
        sb.append(StringDecoder.decode("", ""));
        sb.append(StringDecoder.decode("", ""));
        sb.append("  \n");
        sb.append(StringDecoder.decode("", ""));
        sb.append(StringDecoder.decode("", ""));
        for (int i = 0; i < maxTaps; i++) {
            sb.append(StringDecoder.decode("", ""));
            sb.append(i * 2 + 1);
            sb.append(StringDecoder.decode("", ""));
            sb.append(optimizedCenter[i]);
            sb.append(StringDecoder.decode("", ""));
            sb.append(StringDecoder.decode("", ""));
            sb.append(i * 2 + 2);
            sb.append(StringDecoder.decode("", ""));
            sb.append(optimizedCenter[i]);
            sb.append(StringDecoder.decode("", ""));
        }
        sb.append(StringDecoder.decode("", ""));
        return sb.toString();
    }

    private String buildWeightShader(final int kernelSize, final float blurSize) {
        if (kernelSize < 1) {
            return StringDecoder.decode("", "");
        }
        int radius = kernelSize;
        final float[] kernel = new float[radius + 1];
        float sum = 0.0f;
        for (int i = 0; i <= radius; i++) {
            final float value = (float) ((1.0 / (Math.sqrt(6.283185307179586 * Math.pow(blurSize, 2.0))) * Math.exp(-Math.pow(i, 2.0) / (2.0 * Math.pow(blurSize, 2.0)))));
            kernel[i] = value;
            if (i == 0) {
                sum += value;
            } else {
                sum = (float) (sum + value * 2.0);
            }
        }
        for (int i = 0; i <= radius; i++) {
            kernel[i] /= sum;
        }
        radius = kernelSize / 2 + kernelSize % 2;
        final int maxTaps = Math.min(radius, 7);
        final StringBuilder sb = new StringBuilder();
        sb.append(StringDecoder.decode("", ""));
        sb.append(StringDecoder.decode("", ""));
        sb.append(StringDecoder.decode("", ""));
        sb.append(StringDecoder.decode("", ""));
        sb.append("\n");
        sb.append(StringDecoder.decode("", ""));
        sb.append(maxTaps * 2 + 1);
        sb.append(StringDecoder.decode("", ""));
        sb.append("\n");
        sb.append(StringDecoder.decode("", ""));
        sb.append(StringDecoder.decode("", ""));
        sb.append(StringDecoder.decode("", ""));
        sb.append(StringDecoder.decode("", ""));
        // The centre weight is used once; each pair then adds its combined weight on both sides.
        sb.append(kernel[0]);
        sb.append(StringDecoder.decode("", ""));
        for (int i = 0; i < maxTaps; i++) {
            final float w1 = kernel[i * 2 + 1];
            final float w2 = kernel[i * 2 + 2];
            final float totalWeight = w1 + w2;
            sb.append(StringDecoder.decode("", ""));
            sb.append(i * 2 + 1);
            sb.append(StringDecoder.decode("", ""));
            sb.append(totalWeight);
            sb.append(StringDecoder.decode("", ""));
            sb.append(StringDecoder.decode("", ""));
            sb.append(i * 2 + 2);
            sb.append(StringDecoder.decode("", ""));
            sb.append(totalWeight);
            sb.append(StringDecoder.decode("", ""));
        }
        if (radius > maxTaps) {
            // Pairs beyond the first seven have no precomputed offset, so their centres and
            // weights are computed here and appended to the source as constants.
            sb.append(StringDecoder.decode("", ""));
            for (int i = maxTaps; i < radius; i++) {
                final float w1 = kernel[i * 2 + 1];
                final float w2 = kernel[i * 2 + 2];
                final float totalWeight = w1 + w2;
                final float center = (kernel[i * 2 + 1] * (i * 2 + 1) + kernel[i * 2 + 2] * (i * 2 + 2)) / totalWeight;
                sb.append(StringDecoder.decode("", ""));
                sb.append(center);
                sb.append(StringDecoder.decode("", ""));
                sb.append(totalWeight);
                sb.append(StringDecoder.decode("", ""));
                sb.append(StringDecoder.decode("", ""));
                sb.append(center);
                sb.append(StringDecoder.decode("", ""));
                sb.append(totalWeight);
                sb.append(StringDecoder.decode("", ""));
            }
        }
        sb.append(StringDecoder.decode("", ""));
        sb.append(StringDecoder.decode("", ""));
        return sb.toString();
    }

    public void setBlurSize(float size) {
        // Sizes that round to the current value, such as 2.4 after 1.6 (both 2), skip the rebuild;
        // the starting value of -1 lets the first call through.
        float size2 = Math.round(size);
        if (size2 == this.blurSize) {
            return;
        }
        this.blurSize = Math.round(size);
        // radius at which the gaussian weight drops below 1/256
        final int kernelSize = (this.blurSize >= 1.0f) ? (int)Math.floor(Math.sqrt(-2.0 * Math.pow(this.blurSize, 2.0) * Math.log(0.00390625f * Math.sqrt(6.283185307179586 * Math.pow(this.blurSize, 2.0))))) : 0;
        // Rounded up to even. For example, blurSize 2 gives sqrt(-8·ln(5.013/256)) ≈ 5.61, floored
        // to 5, so the kernel size is 6 and the shaders use three pairs, seven samples. A size
        // below 1 gives 0, and both builders then return their fixed sources.
        final int optimizedKernelRadius2 = kernelSize + kernelSize % 2;
        final String offsetShader = this.buildOffsetShader(optimizedKernelRadius2, this.blurSize);
        final String weightShader = this.buildWeightShader(optimizedKernelRadius2, this.blurSize);
        // The old inner filter is destroyed before its replacement is built, so its GL resources
        // are released first.
        if (twoPassFilter != null) {
            twoPassFilter.destroy();
            twoPassFilter = null;
        }
        twoPassFilter = new TwoPassTextureSamplingFilter(mContext, offsetShader, weightShader, offsetShader, weightShader);
        twoPassFilter.init();
        // When called from onOutputSizeChanged, this still passes the old size, and that method
        // sends the new size right after.
        twoPassFilter.onOutputSizeChanged(mOutputWidth, mOutputHeight);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (twoPassFilter != null) {
            twoPassFilter.destroy();
            twoPassFilter = null;
        }
    }

    @Override
    public void onDraw(final int textureId, final FloatBuffer cubeBuffer, final FloatBuffer textureBuffer) {
        // The inner filter writes into whatever frame buffer this filter was given, so it takes
        // this filter's place in a chain.
        twoPassFilter.setOutputFrameBuffer(mOutputFrameBuffer);
        twoPassFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        OpenGlUtils.checkGlError(StringDecoder.decode("", ""));
    }

    @Override
    public void onInit() {
        if (twoPassFilter != null) {
            twoPassFilter.onInit();
        }
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        if (mOutputWidth != width || mOutputHeight != height) {
            final float old = blurSize;
            // Zeroing blurSize first defeats the equality check in setBlurSize, so it rebuilds
            // with the old size for any old size other than 0.
            blurSize = 0.0f;
            this.setBlurSize(old);
        }

        if (twoPassFilter != null) {
            twoPassFilter.onOutputSizeChanged(width, height);
        }
        super.onOutputSizeChanged(width, height);
    }
}
