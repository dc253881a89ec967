/*
 * Builds an ordered list of GLFilters for one video texture, and render runs them in turn, each
 * pass reading the previous pass's output texture. The list holds a base pass that applies the
 * crop (an OES converter when hasEffect, otherwise a VideoRenderEffect), zero or one rescaling
 * pass, a ClipEffectFilter, and at most one EffectFilter shared by effect and adjustment settings.
 * outputWidth and outputHeight are shared state: each add step reads them as its input size and
 * stores its own output size in them, so the steps must keep this order. Changes that alter the
 * base pass's output size rebuild the list, keeping only the EffectFilter.
 */
package app.compositor;

import android.content.Context;

import app.crop2.CropInfo;
import app.crop2.EffectProperty;
import app.crop2.FilterProperty;
import app.gl.FrameBufferCache;
import app.gl.FrameBufferPool;
import app.gl.TextureFrameBuffer;

import com.jalralin.instashot.videoengine.MixInfo;

import render.effect.OesTextureConverter;
import render.effect.Releasable;
import render.effect.VideoRenderEffect;

import app.filter.GLFilter;

import app.geometry.Size2;

import java.util.ArrayList;
import java.util.List;

public class FilterChain {
    private Context context;
    private EffectFilter effectFilter;
    private ClipEffectFilter clipFilter;

    private int sourceWidth;
    private int sourceHeight;
    private int outputWidth;
    private int outputHeight;

    private boolean hasEffect;
    private int rotation;

    private CropInfo cropInfo;
    private List<GLFilter> filters = new ArrayList<>();

    public FilterChain(Context context) {
        this.context = context;
    }

    private void addClipFilter() {
        clipFilter = new ClipEffectFilter(context);
        clipFilter.init();
        clipFilter.onOutputSizeChanged(outputWidth, outputHeight);

        filters.add(clipFilter);
    }

    /**
     * The loop compares widths only and stops after at most one pass, because the recomputed
     * target equals the first target and origin becomes that target. For example, 1920x1080 with
     * maxSize 1080 targets 1080x608, adds one pass at that size and exits.
     */
    private void addScaledFilters() {
        Size2 originSize = new Size2(outputWidth, outputHeight);
        Size2 targetSize = OutputSizeHelper.computeOutputSize(outputWidth, outputHeight);

        while (originSize.getWidth() != targetSize.getWidth()) {
            VideoRenderEffect effectFilter = new VideoRenderEffect(context);
            effectFilter.init();

            outputWidth = targetSize.getWidth();
            outputHeight = targetSize.getHeight();
            effectFilter.onOutputSizeChanged(outputWidth, outputHeight);

            filters.add(effectFilter);

            // 目标尺寸取自上一轮的原始尺寸
            targetSize = OutputSizeHelper.computeOutputSize(originSize.getWidth(), originSize.getHeight());
            originSize = new Size2(outputWidth, outputHeight);
        }
    }

    private void addEffectFilter(EffectProperty effectInfo) {
        // Once an EffectFilter exists, later calls return here; FilterChain.setEffectInfo then
        // updates the existing filter instead.
        if (effectFilter != null || effectInfo == null || effectInfo.isEmpty()) {
            return;
        }

        effectFilter = new EffectFilter(context);

        effectFilter.setEffectInfo(effectInfo);
        effectFilter.onOutputSizeChanged(outputWidth, outputHeight);
        effectFilter.init();

        filters.add(effectFilter);
    }

    private void addStickerFilter(FilterProperty stickerInfo) {
        if (effectFilter != null) {
            return;
        }

        if (stickerInfo == null || stickerInfo.isNoFilter()) {
            return;
        }

        effectFilter = new EffectFilter(context);

        effectFilter.setStickerInfo(stickerInfo);
        effectFilter.onOutputSizeChanged(outputWidth, outputHeight);
        effectFilter.init();

        filters.add(effectFilter);
    }

    private void addBaseFilter(boolean hasEffect) {
        // The crop is applied here, so this pass outputs the normalized crop size, e.g. a
        // 2160x1080 input cropped to x 0.25..0.75 becomes 1080x1080.
        Size2 outputSize = OutputSizeHelper.computeCropSize(outputWidth, outputHeight, cropInfo);

        Releasable filter;
        if (hasEffect) {
            filter = new OesTextureConverter(context);
        } else {
            filter = new VideoRenderEffect(context);
        }

        outputWidth = outputSize.getWidth();
        outputHeight = outputSize.getHeight();

        filter.setRegion(cropInfo);
        filter.init();
        filter.onOutputSizeChanged(outputWidth, outputHeight);
        filters.add(filter);
    }

    private void computeOutputSize() {
        // 输出的宽高要考虑旋转，在 90 和 270 的时候，要调转宽高
        if (rotation % 180 == 0) {
            outputWidth = sourceWidth;
            outputHeight = sourceHeight;
        } else {
            outputWidth = sourceHeight;
            outputHeight = sourceWidth;
        }
    }

    /**
     * The EffectFilter is kept and added again last at the new size, so its settings survive. The
     * ClipEffectFilter is recreated, so its MixInfo must be set again with setClip.
     */
    private void rebuildChain() {
        for (GLFilter filter : filters) {
            if (filter != effectFilter) {
                filter.release();
            }
        }
        filters.clear();

        computeOutputSize();

        addBaseFilter(hasEffect);
        addScaledFilters();
        addClipFilter();

        if (effectFilter != null) {
            effectFilter.onOutputSizeChanged(outputWidth, outputHeight);
            filters.add(effectFilter);
        }
    }

    private void updateFilterCrop() {
        if (filters.isEmpty()) {
            return;
        }

        ((Releasable) filters.get(0)).setRegion(cropInfo);
    }

    /**
     * Compares the crop size a rebuild would produce with the base pass's current output; an empty
     * list never asks for a rebuild.
     */
    private boolean needsRebuild() {
        if (filters.isEmpty()) {
            return false;
        }

        int width = sourceWidth;
        int height = sourceHeight;

        if (rotation % 180 != 0) {
            width = sourceHeight;
            height = sourceWidth;
        }

        Size2 outputSize = OutputSizeHelper.computeCropSize(width, height, cropInfo);
        return outputSize.getWidth() != filters.get(0).getOutputWidth()
                || outputSize.getHeight() != filters.get(0).getOutputHeight();
    }

    /**
     * Ping-pongs over pooled framebuffers, and only the first filter receives mvpMatrix and
     * texMatrix. A filter whose draw returns false has its frame recycled and its input passed on
     * unchanged; otherwise the previous output is recycled. Returns the last drawn frame, or null
     * if no filter drew, and leaves recycling that frame to the caller.
     */
    public TextureFrameBuffer render(final int texture, final float[] mvpMatrix, final float[] texMatrix) {
        int i = 0;
        FrameBufferPool framePool = FrameBufferCache.getInstance(context);

        TextureFrameBuffer pingPong = null;
        int prevTexture = texture;

        for (GLFilter filter : filters) {
            TextureFrameBuffer pong = framePool.get2(filter.getOutputWidth(), filter.getOutputHeight());

            // 第一个滤镜设置顶点和纹理坐标变换矩阵
            if (i == 0) {
                filter.setMvpMatrix(mvpMatrix);
                filter.setTextureMatrix(texMatrix);
            }

            final int targetFramebuffer = pong.getFramebufferId();

            if (!filter.draw(prevTexture, targetFramebuffer)) {
                // 不进行渲染，立即回收该帧缓冲
                pong.recycle();
                i++;
                continue;
            }

            // 前一个滤镜的输出作为后一个滤镜的输入
            if (pingPong != null) {
                pingPong.recycle();
            }

            prevTexture = pong.getTextureId();
            pingPong = pong;
            i++;
        }

        return pingPong;
    }

    public void release() {
        for (GLFilter filter : filters) {
            filter.release();
        }

        filters.clear();
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    /**
     * The list is first built from the unrotated size. For a 90 or 270 rotation of a non-square
     * texture, the final setCropInfo sees the size mismatch and rebuilds the list with the sides
     * swapped.
     */
    public void init(int textureWidth, int textureHeight, int rotation, CropInfo cropInfo, FilterProperty stickerInfo, boolean hasEffect) {
        this.sourceWidth = textureWidth;
        this.sourceHeight = textureHeight;
        this.rotation = rotation;

        this.outputWidth = textureWidth;
        this.outputHeight = textureHeight;

        this.cropInfo = cropInfo;
        this.hasEffect = hasEffect;

        addBaseFilter(hasEffect);
        addScaledFilters();
        addClipFilter();
        addStickerFilter(stickerInfo);
        setCropInfo(cropInfo);
    }

    public void updateWithCrop(int textureWidth, int textureHeight, int rotation, CropInfo cropInfo) {
        this.sourceWidth = textureWidth;
        this.sourceHeight = textureHeight;
        this.rotation = rotation;
        this.cropInfo = cropInfo;

        if (needsRebuild()) {
            rebuildChain();
        }

        updateFilterCrop();
    }

    public void setClip(MixInfo mixInfo) {
        if (clipFilter != null) {
            clipFilter.setClip(mixInfo);
        }
    }

    public void setCropInfo(CropInfo cropInfo) {
        this.cropInfo = cropInfo;

        if (needsRebuild()) {
            computeOutputSize();
            rebuildChain();
        }

        updateFilterCrop();
    }

    /**
     * Whichever of setEffectInfo and setStickerInfo first gets a non-empty value creates the
     * shared EffectFilter; later calls update it, even with empty values.
     */
    public void setEffectInfo(EffectProperty effectInfo) {
        if (effectFilter == null && effectInfo != null && !effectInfo.isEmpty()) {
            addEffectFilter(effectInfo);
        }

        if (effectInfo != null && effectFilter != null) {
            effectFilter.setEffectInfo(effectInfo);
        }
    }

    public void setStickerInfo(FilterProperty stickerInfo) {
        if (effectFilter == null && stickerInfo != null && !stickerInfo.isNoFilter()) {
            addStickerFilter(stickerInfo);
        }

        if (stickerInfo != null && effectFilter != null) {
            effectFilter.setStickerInfo(stickerInfo);
        }
    }

    /**
     * Sets the chain's sizes and every filter to the same width and height without recomputing
     * crop, rotation or rescaling.
     */
    public void resize(int width, int height) {
        this.sourceWidth = width;
        this.sourceHeight = height;

        this.outputWidth = width;
        this.outputHeight = height;

        for (GLFilter filter : filters) {
            filter.onOutputSizeChanged(width, height);
        }
    }

    public void setTime(long time) {
        if (effectFilter != null) {
            effectFilter.setTime(time);
        }
    }
}
