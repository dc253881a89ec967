/*
 * Renders one video clip's animation or transition effect at a given time through a DefaultFilter
 * chosen by effect type and cached per type. drawWithTime runs each frame before draw and needs
 * clipInfo set: it advances the EffectPlayer to clip-relative time, combines its position matrix
 * with the given MVP, selects the filter and sets its visibility, progress and matrix. For
 * animations outside the effect category, draw can first run a LUT overlay and an alpha-scaled
 * copy through pooled framebuffers. The selected filter then draws into the caller's framebuffer.
 */
package app.compositor;

import android.content.Context;
import android.opengl.GLES20;

import app.gl.FrameBufferCache;
import app.gl.FrameBufferPool;
import app.gl.GlBuffers;
import app.gl.TextureFrameBuffer;
import app.util.MatrixUtil;

import com.jalralin.graphics.entity.AnimationParams;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoEffectUtils;

import app.config2.DefaultFilter;

import java.util.HashMap;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.AlphaScaleFilter;

import graphics.effect.EffectPlayer;

import app.filter.GLFilter;
import glfilter.LutFilter;

public class ClipRenderer extends GLFilter {
    public ClipRenderer(Context context) {
        super(context);
    }

    private VideoClip clipInfo;
    private final FrameBufferPool framePool = FrameBufferCache.getInstance(context);
    protected DefaultFilter currentFilter;
    private final Map<Integer, DefaultFilter> filterCache = new HashMap<>();

    private EffectPlayer processor;
    private AlphaScaleFilter transformFilter;
    private LutFilter overlayFilter;
    private TextureFrameBuffer overlayFrame;
    /**
     * Frame size from setOutputSize, passed to the filter's setFrameSize; it is separate from the
     * GL output size that getOutputWidth and getOutputHeight return.
     */
    private int outputWidth;
    private int outputHeight;
    private boolean enabled = true;

    /**
     * Draws the texture through the alpha filter into a pooled framebuffer of output size cleared
     * to transparent, using the player's current speed value as alpha. It then binds the default
     * framebuffer again and returns that frame's texture id.
     */
    private int applyTransform(int texture) {
        initTransformFilter();

        TextureFrameBuffer frame = framePool.get2(getOutputWidth(), getOutputHeight());

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frame.getFramebufferId());
        GLES20.glViewport(0, 0, getOutputWidth(), getOutputHeight());
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);

        transformFilter.setAlpha(processor.getCurrentSpeed());
        transformFilter.setOutputFrameBuffer(frame.getFramebufferId());
        transformFilter.onDraw(texture, GlBuffers.vertexBuffer, GlBuffers.textureBuffer);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        frame.recycle();
        return frame.getTextureId();
    }

    private void updateProcessor() {
        // The current effect's layer selects the type, or 0 when there is no current effect; an
        // effect-category transition overrides this with its category.
        int info = processor.getCurrentEffect() == null ? 0 : processor.getCurrentEffect().getLayer();
        if (clipInfo.getTransitionInfo().isEffectCategory()) {
            info = clipInfo.getTransitionInfo().category;
        }

        int type = VideoEffectUtils.mapFilterType(info);
        currentFilter = getOrCreateFilter(type);
        if (currentFilter != null) {
            currentFilter.setTransitionFlag(VideoEffectUtils.getTransitionFlag(info));
            currentFilter.setFrameSize(outputWidth, outputHeight);
            currentFilter.onOutputSizeChanged(getOutputWidth(), getOutputHeight());
        }
    }

    /**
     * When the player's current type is -1 the texture passes through untouched. Otherwise the LUT
     * result goes into a pooled frame kept in overlayFrame, so that frame stays held while
     * applyTransform reads it, and draw recycles it afterwards.
     */
    private int applyOverlay(int texture) {
        if (processor.getCurrentType() != -1) {
            initOverlayFilter();

            int lutId = processor.getCurrentType();
            overlayFilter.setLutId(lutId);
            overlayFilter.setTextureMatrix(processor.getCurrentTextureMatrix());
            overlayFilter.setFlip(false, true);

            TextureFrameBuffer frame = framePool.get2(getOutputWidth(), getOutputHeight());
            overlayFilter.draw(texture, frame.getFramebufferId());

            texture = frame.getTextureId();
            overlayFrame = frame;
        }

        return texture;
    }

    /**
     * Converts timeline time to clip time, clamped at 0: with a start offset of 2000, time 1500
     * gives 0 and time 2500 gives 500.
     */
    private long toClipTime(long time) {
        return Math.max(0, time - clipInfo.getStartOffset());
    }

    /**
     * The transition's startTime serves as the span: startTime 1000 with clip time 250 gives 0.25.
     * The result is not clamped, so clip time 1500 gives 1.5.
     */
    private float getProgress(long time) {
        if (clipInfo.getTransitionInfo().startTime == 0L) {
            return 0;
        }

        return (float) toClipTime(time) / clipInfo.getTransitionInfo().startTime;
    }

    private boolean hasClip() {
        return clipInfo != null
                && clipInfo.getTransitionInfo() != null
                && clipInfo.getTransitionInfo().hasAnyAnimation();
    }

    private void initTransformFilter() {
        if (transformFilter != null) {
            return;
        }

        transformFilter = new AlphaScaleFilter(context);
        transformFilter.init();
        transformFilter.onOutputSizeChanged(getOutputWidth(), getOutputHeight());
    }

    private void initOverlayFilter() {
        if (overlayFilter == null) {
            overlayFilter = new LutFilter(context);
            overlayFilter.init();
        }

        overlayFilter.onOutputSizeChanged(getOutputWidth(), getOutputHeight());
    }

    /**
     * This offset is not clamped, unlike toClipTime. The animation shows while it is
     * effect-category or has any effect and clip time is at most startTime. When an out effect
     * exists and less than its duration remains, it is forced visible: timeline 5000, duration 800
     * and clip time 4500 leave 500, so the result is true.
     */
    private boolean isVisibleAt(long time) {
        AnimationParams clip = clipInfo.getTransitionInfo();
        long timeMs = time - clipInfo.getStartOffset();
        boolean enabled = (clip.isEffectCategory() || clip.hasAnyEffect())
                && timeMs <= clipInfo.getTransitionInfo().startTime;
        return !clip.hasAnyOutEffect() || clipInfo.getTimelineDuration() - timeMs >= clipInfo.getTransitionInfo().duration ? enabled : true;
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);

        if (currentFilter != null) {
            currentFilter.onOutputSizeChanged(width, height);
        }
    }

    @Override
    public boolean draw(int texture, int framebuffer) {
        if (!hasClip() || currentFilter == null || !enabled)
            return false;

        AnimationParams clip = clipInfo.getTransitionInfo();
        // An effect-category animation with zero startTime is skipped, which matches getProgress
        // returning 0 for it.
        if (clip.isEffectCategory() && clip.startTime == 0L) {
            return false;
        }

        if (!clip.isEffectCategory()) {
            texture = applyOverlay(texture);

            if (processor.isEnabled()) {
                texture = applyTransform(texture);
            }

            if (overlayFrame != null) {
                overlayFrame.recycle();
                overlayFrame = null;
            }
        }

        // Visibility is checked only after the overlay and alpha passes, so those passes still run
        // when the filter is hidden.
        if (!currentFilter.isVisible()) {
            return false;
        }

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);

        currentFilter.setOutputFrameBuffer(framebuffer);
        currentFilter.onDraw(texture, GlBuffers.vertexBuffer, GlBuffers.textureBuffer);

        return true;
    }

    public DefaultFilter getOrCreateFilter(int type) {
        DefaultFilter effectFilter = filterCache.get(type);

        if (effectFilter != null) {
            return effectFilter;
        }

        // New filters are sized before init and stay cached until release destroys them.
        effectFilter = VideoEffectUtils.createFilter(context, type, 0);
        effectFilter.onOutputSizeChanged(getOutputWidth(), getOutputHeight());
        effectFilter.init();
        filterCache.put(type, effectFilter);
        return effectFilter;
    }

    @Override
    public void release() {
        super.release();

        for (DefaultFilter effectFilter : filterCache.values()) {
            if (effectFilter == null)
                continue;

            effectFilter.onDestroy();
        }
        filterCache.clear();

        if (overlayFilter != null) {
            overlayFilter.release();
            overlayFilter = null;
        }

        if (transformFilter != null) {
            transformFilter.destroy();
            transformFilter = null;
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Must run before drawWithTime reads processor.getCurrentPositionMatrix(). clipInfo must already be set.
     */
    public void updateAnimation(long time) {
        if (processor == null) {
            processor = new EffectPlayer(context);
        }

        processor.setItem(clipInfo.getTransitionInfo());
        processor.apply(mvpMatrix);
        processor.updateTime(toClipTime(time), clipInfo.getTimelineDuration());
    }

    public void setClip(VideoClip clipInfo) {
        this.clipInfo = clipInfo;
    }

    public void setOutputSize(int width, int height) {
        this.outputWidth = width;
        this.outputHeight = height;
    }

    public void drawWithTime(float[] mvpMatrix, long time) {
        setMvpMatrix(mvpMatrix);

        updateAnimation(time);

        // A new array is made each frame to hold the player's position matrix combined with the
        // MVP passed in.
        float[] finalMatrix = new float[16];
        MatrixUtil.multiplyAndStore(finalMatrix, processor.getCurrentPositionMatrix(), mvpMatrix);

        // Runs after updateAnimation so that the type comes from the player's state at this time.
        updateProcessor();
        if (currentFilter != null) {
            currentFilter.setVisible(isVisibleAt(time));
            currentFilter.setProgress(getProgress(time));
            currentFilter.setMvpMatrix(finalMatrix);
        }
    }
}
