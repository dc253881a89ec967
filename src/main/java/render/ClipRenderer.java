/*
 * Renders the animation or transition effect of one video clip. Each frame, drawFrame sets the MVP
 * matrix and advances an EffectPlayer timeline to the clip-relative time. It then picks a cached
 * filter by effect type and pushes progress, visibility, the matrix, and the start time and
 * duration into it. draw then may run a LUT adjustment and an alpha-scale pass into pooled
 * framebuffers before the current filter draws into the target framebuffer. setClip must come
 * before drawFrame, and drawFrame before draw, because both read clip, timeline and currentFilter.
 */
package render;

import android.content.Context;
import android.opengl.GLES20;

import app.config2.DefaultFilter;
import app.config2.NativeFilter;
import app.image.FrameBuffer;
import app.image.LruTextureCache;
import app.image.QuadBuffers;
import app.image.TextureCache;
import app.util.MatrixUtils;
import com.jalralin.graphics.entity.AnimationParams;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.VideoEffectUtils;
import graphics.effect.EffectPlayer;
import glfilter.LutFilter;
import app.filter.GLFilter;
import java.util.HashMap;
import java.util.Map;
import jp.co.cyberagent.android.gpuimage.AlphaScaleFilter;

public class ClipRenderer extends GLFilter {
    /**
     * Keyed by the filter id from VideoEffectUtils.getFilterId, so each id builds its filter once;
     * the entries are destroyed and cleared in release.
     */
    private final Map<Integer, DefaultFilter> filterCache = new HashMap<>();
    private final TextureCache offscreenPool;
    protected DefaultFilter currentFilter;
    private VideoClip2 clip;
    private EffectPlayer timeline;
    private LutFilter secondaryRenderer;
    /**
     * Holds the pooled framebuffer from applyAdjustment until draw has run the transition pass on
     * its texture, then draw releases it and sets the field back to null.
     */
    private FrameBuffer adjustmentFrame;
    private boolean enabled = true;
    /**
     * Passed to the filter's setOutputSize, apart from width and height, which go to
     * onOutputSizeChanged.
     */
    private int outputWidth, outputHeight;
    private AlphaScaleFilter transitionFilter;

    public ClipRenderer(Context c) {
        super(c);
        offscreenPool = LruTextureCache.getInstance(context);
    }

    /**
     * Draws the texture through the alpha-scale filter into a pooled width x height framebuffer
     * cleared to transparent, and returns that framebuffer's texture id.
     */
    private int renderTransition(int texture) {
        ensureTransitionFilter();
        FrameBuffer framebuffer = offscreenPool.get2(width, height);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer.getFramebufferId());
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // The alpha is 1 while the current effect is a filter; otherwise it is the timeline speed
        // with a floor of 0.15, so 0.05 becomes 0.15 and 0.8 stays 0.8.
        float speed = timeline.isCurrentEffectFilter() ? 1f : timeline.getCurrentSpeed();
        if (speed < 0.15f) speed = 0.15f;
        transitionFilter.setAlpha(speed);
        transitionFilter.setOutputFrameBuffer(framebuffer.getFramebufferId());
        transitionFilter.onDraw(texture, QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);

        // restore
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        framebuffer.release(); // release

        return framebuffer.getTextureId();
    }

    /**
     * The type starts as the current effect's type, or 0 when there is none; a special category
     * replaces it with the category.
     */
    private void updateCurrentFilter() {
        int type = timeline.getCurrentEffect() == null ? 0 : timeline.getCurrentEffect().getType();
        if (clip.getTransitionInfo().isSpecialCategory()) {
            type = clip.getTransitionInfo().category;
        }
        // If either animation type is 100 or more, the in phase uses inAnimationType and the out
        // phase uses outAnimationType, overriding the category; for example, in 105 during the in
        // phase gives type 105.
        if (clip.getTransitionInfo().inAnimationType >= 100
                || clip.getTransitionInfo().outAnimationType >= 100) {
            if (timeline.isInPhase()) {
                type = clip.getTransitionInfo().inAnimationType;
            } else if (timeline.isOutPhase()) {
                type = clip.getTransitionInfo().outAnimationType;
            }
        }

        currentFilter = getOrCreateFilter(VideoEffectUtils.getFilterId(type));
        if (currentFilter != null) {
            if (currentFilter instanceof NativeFilter) {
                ((NativeFilter) currentFilter).setEffectType(type);
            }
            // The effect value and both sizes are set again on every frame, because a cached
            // filter may last have been set up for a different type.
            currentFilter.setEffectValue(VideoEffectUtils.getEffectValue(type));
            currentFilter.setOutputSize(outputWidth, outputHeight);
            currentFilter.onOutputSizeChanged(width, height);
        }
    }

    /**
     * Runs only when the timeline's current type is not -1. It draws through the LUT filter with a
     * vertical flip into a pooled framebuffer and returns that framebuffer's texture; otherwise it
     * returns the input texture unchanged.
     */
    private int applyAdjustment(int texture) {
        if (timeline.getCurrentType() != -1) {
            ensureSecondaryRenderer();
            int type = timeline.getCurrentType();
            secondaryRenderer.setLutId(type);
            secondaryRenderer.setLutIntensity(timeline.getCurrentTypeValue());
            secondaryRenderer.setFlip(false, true);
            FrameBuffer fbo = offscreenPool.get2(width, height);
            secondaryRenderer.onDrawFrame(texture, fbo.getFramebufferId());

            texture = fbo.getTextureId();
            adjustmentFrame = fbo;
        }
        return texture;
    }


    /**
     * Media offset 3,000,000 and timestamp 2,000,000 give -1,000,000, which is clamped to 0.
     */
    private long toClipTime(long timestamp) {
        // 转换为相对时间
        final long offset = clip.getMediaTimeOffset();
        final long clipTime = timestamp - offset;
        return Math.max(0, clipTime);
    }

    //片尾过渡的进度
    private float getTransitionProgress(long timestampUs) {
        // Progress runs from 0 at timelineDuration - duration and is not clamped above: with
        // duration 500,000, timeline 3,000,000 and clip time 2,750,000, it gives (2,750,000 -
        // 2,500,000) / 500,000 = 0.5. Zero duration gives 0.
        long transitionDuration = clip.getTransitionInfo().duration;
        if (transitionDuration == 0) {
            return 0;
        }
        long transitionStart = clip.getTimelineDuration() - transitionDuration;
        long clipTime = toClipTime(timestampUs) - transitionStart;

        if (clipTime < 0) {
            return 0f;
        }
        float offset = (float) clipTime / (float) transitionDuration;
        return offset;
    }

    /**
     * Clip time divided by the transition startTime, with no clamp: startTime 1,000,000 and clip
     * time 250,000 give 0.25, and later times go past 1. A startTime of 0 gives 0.
     */
    private float getProgress(long timestampUs) {
        float offset = 0f;
        long e = clip.getTransitionInfo().startTime;
        if (e != 0) {
            offset = (float) (toClipTime(timestampUs)) / (float) e;
        }
        return offset;
    }

    /**
     * Gives the initial value for a new filter. Only ids of 100 or more return the in or out
     * animation type for the current phase; every other case returns 0.
     */
    private int getIntensity(int clipEffectIndex) {
        if (clipEffectIndex >= 100) {
            if (timeline.isInPhase()) {
                return clip.getTransitionInfo().inAnimationType;
            } else if (timeline.isOutPhase()) {
                return clip.getTransitionInfo().outAnimationType;
            }
        }
        return 0;
    }

    //片段是否带有动画
    private boolean hasClip() {
        return clip != null && clip.getTransitionInfo() != null && clip.getTransitionInfo().hasAnimation();
    }

    /**
     * Created once, and the size is set only at creation; ensureSecondaryRenderer, by contrast,
     * sets the size again on every call.
     */
    private void ensureTransitionFilter() {
        if (transitionFilter == null) {
            transitionFilter = new AlphaScaleFilter(context);
            transitionFilter.init();
            transitionFilter.onOutputSizeChanged(width, height);
        }
    }

    private void ensureSecondaryRenderer() {
        if(secondaryRenderer == null) {
            secondaryRenderer = new LutFilter(context);
            secondaryRenderer.onInit();
        }
        secondaryRenderer.onOutputSizeChanged(width, height);
    }

    /**
     * enter holds while clip time is at or below startTime; exit holds while the remaining time is
     * at least the out duration. With no out effect, or before the out window, the result is
     * visible && enter; inside the out window it is true.
     */
    private boolean isClipVisible(long timestamp) {
        AnimationParams animationInfo = clip.getTransitionInfo();
        long offset = clip.getMediaTimeOffset();
        // Unlike toClipTime, this value is not clamped at 0.
        long clipTimeUs = timestamp - offset;

        boolean visible = animationInfo.isSpecialCategory() || animationInfo.hasAnyEffect();
        boolean enter = clipTimeUs <= clip.getTransitionInfo().startTime;
        boolean exit = clip.getTimelineDuration() - clipTimeUs >= clip.getTransitionInfo().duration;

        return !animationInfo.hasAnyOutEffect() || exit ? visible && enter : true;
    }

    @Override
    public boolean draw(int texture, int frameBuffer) {
        // Returns false, drawing nothing, when there is no animation, when drawFrame has not
        // chosen a filter, or when the renderer is disabled.
        if(!hasClip() || currentFilter == null || !enabled) return false;
        AnimationParams animationInfo = clip.getTransitionInfo();
        // A special category with a zero startTime draws nothing.
        if (animationInfo.isSpecialCategory() && animationInfo.startTime == 0L) return false;
        if(!animationInfo.isSpecialCategory()) {
            // The adjustment and transition passes run only for clips that are not a special
            // category.
            texture = applyAdjustment(texture);
            if (timeline.isFadeInPlaying()) {
                // 淡入 淡出特效
                texture = renderTransition(texture);
            }
            if (adjustmentFrame != null) {
                adjustmentFrame.release();
                adjustmentFrame = null;
            }
        }
        if(!currentFilter.isReady()) return false;
        // The target framebuffer is bound and also handed to the filter before onDraw.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        currentFilter.setOutputFrameBuffer(frameBuffer);
        currentFilter.onDraw(texture, QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);
        return true;
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        if(currentFilter != null) {
            currentFilter.onOutputSizeChanged(width, height);
        }
    }

    /**
     * On the first request for an id, this creates the filter with the value from getIntensity,
     * sizes it, initializes it and caches it; later calls return the cached instance.
     */
    public DefaultFilter getOrCreateFilter(int type) {
        DefaultFilter filter = filterCache.get(type);
        if(filter == null) {
            int value = getIntensity(type);
            filter = VideoEffectUtils.createFilter(context, type, value);
            filter.onOutputSizeChanged(width, height);
            filter.init();
            filterCache.put(type, filter);
        }
        return filter;
    }

    @Override
    public void release() {
        super.release();
        // After release, the maps and lazy fields are empty or null, so the next use recreates
        // every filter.
        for(DefaultFilter filter : filterCache.values()) {
            if(filter != null) filter.onDestroy();
        }
        filterCache.clear();

        if (secondaryRenderer != null) {
            secondaryRenderer.release();
            secondaryRenderer = null;
        }

        if (transitionFilter != null) {
            transitionFilter.destroy();
            transitionFilter = null;
        }
    }

    public void setEnabled(boolean v) {
        enabled = v;
    }

    /**
     * The EffectPlayer is created on the first call. Every call feeds it the clip's transition
     * info, this renderer's transformMatrix, and the clamped clip time with the clip's timeline
     * duration, so setClip must have run first.
     */
    public void updateTimeline(long time) {
        if(timeline == null) {
            timeline = new EffectPlayer(context);
        }
        timeline.setClipInfo(clip.getTransitionInfo());
        timeline.applyMatrix(transformMatrix);
        timeline.updateTime(toClipTime(time), clip.getTimelineDuration());
    }

    public void setClip(VideoClip2 clip) {
        this.clip = clip;
    }
    public void setOutputSize(int w, int h) {
        outputWidth = w;
        outputHeight = h;
    }

    public void drawFrame(float[] mvpMatrix, long timeUs) {
        super.setMvpMatrix(mvpMatrix);

        // The timeline must be updated before its texture matrix is read and before
        // updateCurrentFilter reads the phase and current effect.
        updateTimeline(timeUs);

        //为了处理特效，计算一个新的矩阵
        float[] compositeMatrix = new float[16];
        // Combines the timeline's per-frame texture matrix with transformMatrix into a fresh
        // array, which then becomes the filter's MVP matrix.
        MatrixUtils.multiply(compositeMatrix, timeline.getCurrentTextureMatrix(), transformMatrix);

        updateCurrentFilter();

        DefaultFilter filter = currentFilter;
        if (filter == null) return;

        filter.setVisible(isClipVisible(timeUs));

        if(currentFilter instanceof NativeFilter) {
            ((NativeFilter) currentFilter).setTransitionProgress(getTransitionProgress(timeUs));
        }

        currentFilter.setProgress(getProgress(timeUs));
        currentFilter.setMvpMatrix(compositeMatrix);

        // Times are stored in microseconds and passed in seconds: 1,500,000 becomes 1.5.
        currentFilter.setStartTime(clip.getTransitionInfo().startTime / 1000000f);
        currentFilter.setDuration(clip.getTransitionInfo().duration / 1000000f);
    }
}
