/*
 * Wraps a per-category animation filter so that it can run as one stage of a filter chain.
 * updateForTime picks the filter for the current item's category, creating, initializing and
 * caching it on first use, then sets its visibility, progress and matrix for the given time. draw
 * renders the input texture into the given framebuffer only when an animated item is set, a filter
 * is chosen and ready, and the wrapper is enabled. setItem must come before updateForTime, which
 * reads item fields with no null check. release destroys every cached filter.
 */
package render;

import android.content.Context;
import android.opengl.GLES20;

import app.config2.DefaultFilter;
import app.image.QuadBuffers;
import app.util.MatrixUtils;
import app.filter.GLFilter;

import com.jalralin.graphics.entity.AnimationParams;
import com.jalralin.instashot.videoengine.VideoEffectUtils;

import java.util.HashMap;
import java.util.Map;

public class AnimationFilter extends GLFilter {
    /**
     * Keyed by mapped filter type, so categories that map to the same type share one initialized
     * filter until release.
     */
    private final Map<Integer, DefaultFilter> filterCache = new HashMap<>();
    protected DefaultFilter filter;
    private boolean enabled = true;
    private AnimationParams item;
    private int width;
    private int height;

    public AnimationFilter(Context context) {
        super(context);
    }

    @Override
    public boolean draw(int textureId, int outputFbo) {
        if (!hasItem() || filter == null || !enabled) {
            return false;
        }
        if (!filter.isReady()) {
            return false;
        }
        // A special-category item with a zero startTime is skipped, because its progress would
        // stay at 0.
        if (item.isSpecialCategory() && item.startTime == 0) {
            return false;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFbo);
        filter.setOutputFrameBuffer(outputFbo);
        filter.onDraw(textureId, QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);
        return true;
    }

    @Override
    public void onOutputSizeChanged(int outputWidth, int outputHeight) {
        super.onOutputSizeChanged(outputWidth, outputHeight);
        if (filter != null) {
            filter.onOutputSizeChanged(outputWidth, outputHeight);
        }
    }

    public DefaultFilter getFilter(int filterType) {
        DefaultFilter filter = filterCache.get(filterType);
        if (filter == null) {
            filter = VideoEffectUtils.createFilter(context, filterType, 0);
            // Sized with this wrapper's output size from the superclass before init, not with the
            // frame size given to setSize.
            filter.onOutputSizeChanged(super.width, super.height);
            filter.init();
            filterCache.put(filterType, filter);
        }
        return filter;
    }

    public void setItem(AnimationParams item) {
        this.item = item;
    }

    public void updateForTime(long currentTime) {
        float[] mvp = MatrixUtils.identityMatrix;
        setMvpMatrix(mvp);
        updateCurrentFilter();
        if (filter != null) {
            // Clamps time into [0, startTime]. For example, startTime 500 and currentTime 700 give
            // elapsed 500 and progress 1, but visible is false because 700 > 500.
            long elapsedTime = Math.min(Math.max(0, currentTime), item.startTime);
            filter.setVisible(currentTime >= 0 && currentTime <= item.startTime);
            filter.setProgress(getProgress(elapsedTime));
            filter.setMvpMatrix(mvp);
        }
    }

    private void updateCurrentFilter() {
        int category = item.category;
        // Reassigns the active filter every frame, so a change of item category takes effect on
        // the next updateForTime.
        filter = getFilter(VideoEffectUtils.mapFilterType(category));
        if (filter != null) {
            filter.setTransitionFlag(VideoEffectUtils.getTransitionFlag(category));
            filter.setFrameSize(width, height);
            filter.onOutputSizeChanged(super.width, super.height);
        }
    }

    private float getProgress(long elapsedTime) {
        // Guards the division below; a zero startTime yields progress 0 rather than NaN.
        if (item.startTime == 0) {
            return 0.0f;
        } else {
            return (float) elapsedTime / (float) item.startTime;
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private boolean hasItem() {
        return item != null && item.hasAnyAnimation();
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void release() {
        super.release();
        for (DefaultFilter filter : filterCache.values()) {
            if (filter != null) {
                filter.onDestroy();
            }
        }
        filterCache.clear();
    }
}
