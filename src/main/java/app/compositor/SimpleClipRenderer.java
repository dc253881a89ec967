/*
 * Draws a single animation effect from an AnimationParams, using a DefaultFilter chosen by the
 * animation's category and cached per mapped type. updateTime runs after setClip and before draw:
 * it selects the filter, sets its visibility and progress for a time measured from the animation's
 * start, and gives it an identity MVP. draw then renders through that filter into the caller's
 * framebuffer only when an animation exists, the renderer is enabled and the filter is visible.
 */
package app.compositor;

import android.content.Context;
import android.opengl.GLES20;

import app.gl.GlBuffers;
import app.util.MatrixUtil;

import com.jalralin.graphics.entity.AnimationParams;
import com.jalralin.instashot.videoengine.VideoEffectUtils;

import app.config2.DefaultFilter;

import java.util.HashMap;
import java.util.Map;

import app.filter.GLFilter;

public class SimpleClipRenderer extends GLFilter {
    public SimpleClipRenderer(Context context) {
        super(context);
    }

    private AnimationParams clip;
    private final Map<Integer, DefaultFilter> filterCache = new HashMap<>();

    protected DefaultFilter currentFilter;
    /**
     * Frame size from setSize, passed to setFrameSize; it is separate from the GL output size.
     */
    private int width;
    private int height;
    private boolean enabled = true;

    private void applyCurrentFilter() {
        int info = clip.category;
        int type = VideoEffectUtils.mapFilterType(info);
        currentFilter = getOrCreateFilter(type);
        if (currentFilter != null) {
            currentFilter.setTransitionFlag(VideoEffectUtils.getTransitionFlag(info));
            currentFilter.setFrameSize(width, height);
            currentFilter.onOutputSizeChanged(getOutputWidth(), getOutputHeight());
        }
    }

    private float getProgress(long time) {
        if (clip.startTime == 0L) {
            return 0;
        }

        // startTime serves as the span, e.g. startTime 1000 and time 250 give 0.25.
        return (float) time / clip.startTime;
    }

    private boolean hasClip() {
        return clip != null && clip.hasAnyAnimation();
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

        if (!currentFilter.isVisible()) {
            return false;
        }

        // An effect-category clip with zero startTime is skipped, which matches getProgress
        // returning 0 for it.
        if (clip.isEffectCategory() && clip.startTime == 0L) {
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

    public void setClip(AnimationParams clip) {
        this.clip = clip;
    }

    public void updateTime(long time) {
        float[] identityMatrix = MatrixUtil.identityMatrix;
        setMvpMatrix(identityMatrix);

        applyCurrentFilter();
        if (currentFilter != null) {
            // Time is clamped to 0..startTime for progress only, while visibility uses the raw
            // time. With startTime 1000, time 1500 gives progress 1 but hides the filter, and time
            // -200 gives progress 0 and also hides it.
            long clampedTime = Math.min(Math.max(0, time), clip.startTime);
            currentFilter.setVisible(0 <= time && time <= clip.startTime);
            currentFilter.setProgress(getProgress(clampedTime));

            currentFilter.setMvpMatrix(identityMatrix);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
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
    }
}
