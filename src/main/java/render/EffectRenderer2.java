/*
 * Blends the outgoing and incoming frames of a clip transition on the GPU and hands the pair to a
 * PreviewRenderer, which draws the transition into the output framebuffer. render reads the effect
 * code and effective time from the clip's overlap info and calls blendTextures. blendTextures
 * picks a pass from the index EffectUtils maps the code to: overlay for indices up to 3, mix for
 * 8, mask otherwise. The two resulting framebuffers, the timing and the eased progress then go to
 * the preview. The passes are built lazily and sized from the width and height that setSize
 * stores, and setSize also creates the filter chain blendTextures uses, so it comes before the
 * first render.
 */
package render;

import android.content.Context;
import android.graphics.Bitmap;

import app.effects2.EffectUtils;
import app.filter.render.FilterFactory;
import app.effects2.GroupFilterRenderer;
import app.effects2.MultiPassRenderer;
import app.effects2.SingleFilterRenderer;
import app.image.FrameBuffer;
import app.image.TextureCache;
import app.gpu.transition.TransitionFilter;
import app.util.BitmapUtils;
import app.util.MatrixUtils;

import com.jalralin.instashot.videoengine.ResourceIdSet;
import com.jalralin.instashot.videoengine.VideoClip2;

import jp.co.cyberagent.android.gpuimage.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.entity.CropRect;

import strings.StringDecoder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EffectRenderer2 {

    private static final String TAG = StringDecoder.decode("", "");

    private Context context;
    /**
     * Handed to every lazily built pass; while it is null the ensure methods build nothing.
     */
    private TextureCache source;
    private FilterChain filterChain;
    private SingleFilterRenderer overlayFilter;
    private GroupFilterRenderer mixFilter;
    private MultiPassRenderer maskFilter;
    /**
     * Maps a drawable resource id to the GL texture id loadTexture made from it; release deletes
     * every entry.
     */
    private Map<Integer, Integer> textureCache = new HashMap<>();
    /**
     * Set only through setSize and 0 until then; new passes take these sizes when created.
     */
    private int width;
    private int height;
    private PreviewRenderer preview;

    public EffectRenderer2(Context context, TextureCache source) {
        this.context = context;
        this.source = source;
    }

    // 将效果代码映射为纹理资源ID
    private int mapCodeToType(int objectCode) {
        // Example: code 50 gives the first id, 53 the second, 55 the third, and 60 or any other
        // code outside 48–55 the fourth.
        int type;
        if (48 <= objectCode
            && objectCode <= 51) {
            type = ResourceIdSet.firstResourceId;
        } else if (objectCode == 52
            || objectCode == 53) {
            type = ResourceIdSet.secondResourceId;
        } else if (objectCode == 54
            || objectCode == 55) {
            type = ResourceIdSet.thirdResourceId;
        } else {
            type = ResourceIdSet.fourthResourceId;
        }
        return type;
    }

    /**
     * Returns slot 0 and slot 1 as the two textures for the preview. Returns null when either
     * input is null or the overlay texture cannot be loaded. An exception yields a partly filled
     * array, which render skips because it needs both slots non-null.
     */
    private FrameBuffer[] blendTextures(FrameBuffer source, FrameBuffer target, int objectCode, long objectTime, float progress) {
        int effectType = EffectUtils.mapKeyToIndex(objectCode);
        FrameBuffer[] result = new FrameBuffer[2];

        if (source == null || target == null) {
            return null;
        }

        if (effectType < 0) {
            // no effect for this code: both frames pass through unchanged
            result[0] = source;
            result[1] = target;
            return result;
        }

        // the mask pass puts its output first, the overlay and mix passes put theirs second
        FrameBuffer filterTexture = null;
        FrameBuffer sourceTexture = null;
        FrameBuffer targetTexture = null;
        int overlayTexture;
        List<EffectUtils.Particle> particles;
        try {
            overlayTexture = loadTexture(mapCodeToType(objectCode));
            if (overlayTexture == -1) {
                return null;
            }

            // Microseconds to seconds, e.g. 1,500,000 becomes 1.5; the same value is passed as
            // both time arguments.
            float postTime = objectTime / 1000.0f / 1000.0f;
            particles = EffectUtils.buildParticles(postTime, postTime, effectType, progress);
            // Index 8 skips the filter chain and feeds the raw overlay texture to the mix pass.
            // Every other index first runs the overlay texture through the chain with a colour
            // curve and a shift.
            if (effectType != 8) {
                filterChain.setFilterEntity(EffectUtils.createColorCurve(effectType, 0));
                filterChain.updateStickerOverlay(EffectUtils.createShift(effectType, postTime, postTime, progress));

                filterTexture = filterChain.render(overlayTexture, MatrixUtils.identityMatrix,
                    MatrixUtils.identityMatrix);

                if (effectType <= 3) {
                    ensureOverlayFilter();
                    // Picks the frame that dominates at this point: progress 0.7 picks target,
                    // while exactly 0.5 still picks source because the test is strict.
                    sourceTexture = progress > 0.5f ? target : source;
                } else {
                    ensureMaskFilter();
                    targetTexture = progress > 0.5f ? target : source;
                    // The mask pass already runs in the first stage, so for mask indices the
                    // second stage below does nothing and targetTexture keeps the frame chosen
                    // above.
                    sourceTexture = maskFilter.render(effectType, source, target, progress, particles, filterTexture.getTextureId());
                }
            } else {
                ensureMixFilter();
                sourceTexture = progress > 0.5f ? target : source;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result[1] = targetTexture;
            return result;
        }

        // Second stage fills targetTexture for the overlay and mix indices, using the filtered
        // texture for overlay and the raw overlay texture for mix.
        try {
            if (effectType == 8) {
                targetTexture = mixFilter.render(effectType, source, target, progress, particles, overlayTexture);
            } else if (effectType <= 3) {
                targetTexture = overlayFilter.render(effectType, source, target, progress, particles, filterTexture.getTextureId());
            }
        } catch (Exception e) {
            e.printStackTrace();
            result[0] = sourceTexture;
            return result;
        }

        // The filtered texture is only an intermediate input for the passes, so it is freed once
        // they have drawn; for index 8 it stays null.
        if (filterTexture != null) {
            try {
                filterTexture.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        result[0] = sourceTexture;
        result[1] = targetTexture;
        return result;
    }

    /**
     * A cached -1 counts as a miss, so decoding is tried again. When the bitmap fails to decode,
     * nothing is cached and the result is -1.
     */
    private int loadTexture(int type) {
        Integer textureId;
        textureId = textureCache.get(type);
        if (textureId != null && textureId != -1) {
            return textureId;
        }

        Bitmap bitmap = BitmapUtils.decodeResource(context.getResources(), type);
        if (null != bitmap) {
            textureId = OpenGlUtils.loadTexture(bitmap, -1);
            textureCache.put(type, textureId);
        }

        return textureId != null ? textureId : -1;
    }

    /**
     * Built once with the current size; later size changes reach it through setSize.
     */
    private void ensureOverlayFilter() {
        if (source == null) {
            return;
        }
        if (overlayFilter == null) {
            overlayFilter = new SingleFilterRenderer(context, source);
            overlayFilter.setSize(width, height);
        }
    }

    private void ensureMaskFilter() {
        if (source == null) {
            return;
        }
        if (maskFilter == null) {
            maskFilter = new MultiPassRenderer(context, source);
            maskFilter.setSize(width, height);
        }
    }

    private void ensureMixFilter() {
        if (source == null) {
            return;
        }
        if (mixFilter == null) {
            mixFilter = new GroupFilterRenderer(context, source);
            mixFilter.setSize(width, height);
        }
    }

    /**
     * Nulling the field lets the next ensure call build a fresh pass.
     */
    private void releaseOverlayFilter() {
        if (overlayFilter != null) {
            overlayFilter.release();
        }
        overlayFilter = null;
    }

    private void releaseMaskFilter() {
        if (maskFilter != null) {
            maskFilter.release();
        }
        maskFilter = null;
    }

    private void releaseMixFilter() {
        if (mixFilter != null) {
            mixFilter.release();
        }
        mixFilter = null;
    }

    /**
     * renderer.alpha serves as transition progress for both blending and easing; the preview is
     * created and initialised on the first call only.
     */
    public void render(FrameBuffer output, FrameBuffer source, FrameBuffer backBuffer, ClipState renderer) {
        if (preview == null) {
            preview = new PreviewRenderer(context);
            preview.init();
        }

        VideoClip2 tClip = renderer.sourceFilter.getClip();
        int objectCode = tClip.getOverlapInfo().getRepeatCount();
        long objectTime = tClip.getOverlapInfo().getEffectiveTimeUs();
        // A zero effective time means there is no transition to draw, and output is left
        // untouched.
        if (objectTime == 0) {
            return;
        }

        try {
            // The transition filter is rebuilt only when the effect code changes. If creating it
            // throws, the preview holds no filter and its setters become no-ops until the code
            // changes again.
            if (preview.getMode() != objectCode) {
                preview.setMode(objectCode);
                TransitionFilter previewInfo = FilterFactory.create(context, objectCode);
                preview.setTransitionFilter(previewInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            preview.setTransitionFilter(null);
        }

        FrameBuffer[] result = blendTextures(source, backBuffer, objectCode, objectTime, renderer.alpha);
        if (result != null && result.length >= 2 && result[0] != null && result[1] != null) {
            // Example: duration 5,000,000 plus offset 0 minus effective time 1,000,000 gives
            // 4,000,000, passed on as 4.0 seconds.
            long startTime = tClip.getTimelineDuration() + tClip.getMediaTimeOffset() - objectTime;
            preview.setViewport(result[0].getTextureId(), result[1].getTextureId());
            preview.onOutputSizeChanged(width, height);
            preview.setDuration(startTime / 1000.0f / 1000.0f);
            preview.setProgress(objectTime / 1000.0f / 1000.0f);
            preview.setEasingProgress(EasingCurves.applyEasing(objectCode, renderer.alpha));
            try {
                // Both blended framebuffers are freed only after the preview has drawn them into
                // the output framebuffer.
                preview.sendUpdate(output.getFramebufferId(), false);
                result[0].release();
                result[1].release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Frees the preview, the filter chain, all three passes and every cached GL texture, so it
     * belongs on the GL thread that created them.
     */
    public void release() {
        if (preview != null) {
            preview.release();
            preview = null;
        }
        if (filterChain != null) {
            filterChain.release();
        }
        releaseOverlayFilter();
        releaseMixFilter();
        releaseMaskFilter();

        for (Map.Entry<Integer, Integer> entry : textureCache.entrySet()) {
            OpenGlUtils.deleteTexture(entry.getValue());
        }
        textureCache.clear();
    }

    /**
     * Example: code 50 frees the overlay and mix passes, 53 frees mask and mix, 56 or 57 frees
     * mask and overlay, and any other code frees all three.
     */
    public void releaseForCode(int objectCode) {
        if (48 <= objectCode
            && objectCode <= 51) {
            releaseOverlayFilter();
        } else if (52 <= objectCode
            && objectCode <= 55) {
            releaseMaskFilter();
        } else if (objectCode == 56
            || objectCode == 57) {
            // these codes keep the mix filter
            releaseMaskFilter();
            releaseOverlayFilter();
            return;
        } else {
            releaseMaskFilter();
            releaseOverlayFilter();
        }
        releaseMixFilter();
    }

    public void setSize(int width, int height) {
        // An unchanged size returns early, so nothing is resized or re-created.
        if (width == this.width && height == this.height) return;

        this.height = height;
        this.width = width;

        // The chain is created on the first size change only, with the default crop rect.
        if (filterChain == null) {
            filterChain = new FilterChain(context);
            filterChain.init(width, height, 0, CropRect.DEFAULT, null, false);
        }

        // EffectUtils gets the width and height through these two setters before the existing
        // passes are resized.
        EffectUtils.setCurrentFrame(width);
        EffectUtils.setTotalFrames(height);
        filterChain.setOutputSize(width, height);
        if (mixFilter != null) {
            mixFilter.setSize(this.width, this.height);
        }
        if (overlayFilter != null) {
            overlayFilter.setSize(this.width, this.height);
        }
        if (maskFilter != null) {
            maskFilter.setSize(this.width, this.height);
        }
    }
}
