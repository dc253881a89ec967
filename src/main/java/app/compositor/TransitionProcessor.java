/*
 * Renders the blend between two clip framebuffers during a transition. renderTransition reads the
 * transition type and overlap length from the incoming clip, lets applyTransition optionally
 * pre-process both frames with a bitmap-driven filter pass, then feeds the resulting texture pair
 * and timing into a TwoClipConverter that draws into the final framebuffer. setSize must run
 * first: it creates the FilterChain used by applyTransition and sizes any transition renderer that
 * already exists. The three transition renderers and the bitmap textures are created lazily and
 * freed by release or releaseFiltersForType.
 */
package app.compositor;

import android.content.Context;
import android.graphics.Bitmap;

import app.crop2.CropInfo;
import app.crop2.FilterProperty;
import app.effects2.EffectUtils;
import app.filter.render.FilterFactory;
import app.filter.render.FilterGroupRenderer;
import app.filter.render.MultiPassRenderer;
import app.filter.render.SingleFilterRenderer;
import app.gl.FrameBufferPool;
import app.gl.TextureFrameBuffer;
import app.util.ImageUtils;
import app.util.MatrixUtil;

import com.jalralin.instashot.videoengine.PipResIds;
import com.jalralin.instashot.videoengine.VideoClip;

import jp.co.cyberagent.android.gpuimage.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.entity.CropRect;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransitionProcessor {
    private Context context;
    /**
     * Created on the first setSize call; applyTransition uses it to render the transition bitmap
     * with crop and hue settings.
     */
    private FilterChain filterRenderer;

    private FilterGroupRenderer firstTransitionFilter;
    private SingleFilterRenderer secondTransitionFilter;
    private MultiPassRenderer thirdTransitionFilter;

    private FrameBufferPool bufferFactory;
    private TwoClipConverter twoClipConverter;

    private int outputWidth;
    private int outputHeight;
    /**
     * Cache from resource id to GL texture id, filled by loadBitmapTexture and emptied in release,
     * which deletes every cached texture.
     */
    private Map<Integer, Integer> bitmapTextureIds = new HashMap<>();

    public TransitionProcessor(Context context, FrameBufferPool bufferFactory) {
        this.context = context;
        this.bufferFactory = bufferFactory;
    }

    private int mapTransitionType(int type) {
        // Types 48 to 55 get their own resources in pairs or fours; every other type uses RES_1.
        int resId = PipResIds.RES_1;
        if (type >= 48 && type <= 51) {
            resId = PipResIds.RES_2;
        } else if (type == 52 || type == 53) {
            resId = PipResIds.RES_3;
        } else if (type == 54 || type == 55) {
            resId = PipResIds.RES_4;
        }
        return resId;
    }

    private TextureFrameBuffer[] applyTransition(TextureFrameBuffer fb0, TextureFrameBuffer fb1,
                                                 int transition, long durationUs, float progress) {
        // A negative index means the transition needs no extra filter pass, and the frames pass
        // straight through.
        int transFilterType = EffectUtils.mapKeyToIndex(transition);
        TextureFrameBuffer[] framebuffers = new TextureFrameBuffer[2];
        TextureFrameBuffer firstPass = null;
        TextureFrameBuffer sourceFb = null;
        TextureFrameBuffer targetFb = null;

        if (fb0 == null || fb1 == null)
            return null;

        try {
            if (transFilterType >= 0) {
                int textureId = loadBitmapTexture(mapTransitionType(transition));
                // If the bitmap cannot be loaded, null is returned and renderTransition draws
                // nothing for this frame.
                if (textureId == -1)
                    return null;

                // Microseconds to seconds: 1,500,000 us becomes 1.5 s.
                float durationSec = ((float) durationUs / 1000.0f) / 1000.0f;
                float localProgress = progress;
                List<EffectUtils.Particle> filterParams = EffectUtils.buildParticles(durationSec, durationSec, transFilterType, localProgress);

                // Index 8 uses the FilterGroupRenderer directly on both frames and skips the
                // FilterChain bitmap pass.
                if (transFilterType == 8) {
                    ensureThirdFilter();
                    // Past the halfway point the second clip's frame is chosen, so 0.6 picks fb1
                    // and 0.5 still picks fb0.
                    sourceFb = localProgress > 0.5f ? fb1 : fb0;
                    targetFb = firstTransitionFilter.render(transFilterType, fb0, fb1, localProgress, filterParams, textureId);
                } else {
                    // EffectUtils gives the twin entities; their values move over by serialized key
                    // (CP_1..CP_5 crop, FP_5 the 0-neutral adjustment).
                    CropRect cropRect = EffectUtils.createColorCurve(transFilterType, 0.0f);
                    CropInfo cropInfo = new CropInfo();
                    cropInfo.minX = cropRect.left;
                    cropInfo.minY = cropRect.top;
                    cropInfo.maxX = cropRect.right;
                    cropInfo.maxY = cropRect.bottom;
                    cropInfo.cropRatio = cropRect.aspect;
                    filterRenderer.setCropInfo(cropInfo);
                    FilterProperty stickerInfo = new FilterProperty();
                    stickerInfo.setHue(EffectUtils.createShift(transFilterType,
                            durationSec, durationSec, localProgress).getSaturation());
                    filterRenderer.setStickerInfo(stickerInfo);

                    // The bitmap texture is rendered through the FilterChain with identity
                    // matrices; the resulting texture is what the transition renderers receive.
                    firstPass = filterRenderer.render(textureId, MatrixUtil.identityMatrix, MatrixUtil.identityMatrix);
                    // Indices up to 3 go to the SingleFilterRenderer; larger ones go to the
                    // MultiPassRenderer.
                    if (transFilterType <= 3) {
                        ensureFirstFilter();
                        sourceFb = localProgress > 0.5f ? fb1 : fb0;
                        targetFb = secondTransitionFilter.render(transFilterType, fb0, fb1, localProgress, filterParams, firstPass.getTextureId());
                    } else {
                        ensureSecondFilter();
                        // This filter's output comes first in the result
                        targetFb = localProgress > 0.5f ? fb1 : fb0;
                        sourceFb = thirdTransitionFilter.render(transFilterType, fb0, fb1, localProgress, filterParams, firstPass.getTextureId());
                    }
                    // The first pass is recycled only after the transition filter has rendered
                    try {
                        firstPass.recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                sourceFb = fb0;
                targetFb = fb1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        framebuffers[0] = sourceFb;
        framebuffers[1] = targetFb;
        return framebuffers;
    }

    private int loadBitmapTexture(int resId) {
        // A cached -1 counts as a miss, so loading is tried again on the next call.
        Integer resolved = bitmapTextureIds.get(resId);
        if (resolved != null && resolved != -1) {
            return resolved.intValue();
        } else {
            int textureId = -1;
            Bitmap bmp = ImageUtils.decodeResource(context.getResources(), resId);
            if (bmp != null) {
                // Passing -1 as the existing texture id makes OpenGlUtils create a new texture.
                textureId = OpenGlUtils.loadTexture(bmp, textureId);
                bitmapTextureIds.put(resId, Integer.valueOf(textureId));
            }

            return textureId != -1 ? textureId : -1;
        }
    }

    /**
     * Each ensure method creates its renderer only once and only when a FrameBufferPool was given,
     * sizing it to the current output size.
     */
    private void ensureFirstFilter() {
        if (bufferFactory == null) {
            return;
        }
        if (secondTransitionFilter == null) {
            secondTransitionFilter = new SingleFilterRenderer(context, bufferFactory);
            secondTransitionFilter.setSize(outputWidth, outputHeight);
        }
    }

    private void ensureSecondFilter() {
        if (bufferFactory == null) {
            return;
        }
        if (thirdTransitionFilter == null) {
            thirdTransitionFilter = new MultiPassRenderer(context, bufferFactory);
            thirdTransitionFilter.setSize(outputWidth, outputHeight);
        }
    }

    private void ensureThirdFilter() {
        if (bufferFactory == null) {
            return;
        }
        if (firstTransitionFilter == null) {
            firstTransitionFilter = new FilterGroupRenderer(context, bufferFactory);
            firstTransitionFilter.setSize(outputWidth, outputHeight);
        }
    }

    private void releaseFirstFilter() {
        if (secondTransitionFilter != null) {
            secondTransitionFilter.release();
        }
        secondTransitionFilter = null;
    }

    private void releaseSecondFilter() {
        if (thirdTransitionFilter != null) {
            thirdTransitionFilter.release();
        }
        thirdTransitionFilter = null;
    }

    private void releaseThirdFilter() {
        if (firstTransitionFilter != null) {
            firstTransitionFilter.release();
        }
        firstTransitionFilter = null;
    }

    public void renderTransition(TextureFrameBuffer finalFb,
                                 TextureFrameBuffer fb0, TextureFrameBuffer fb1, ClipSnapshot cp) {
        if (twoClipConverter == null) {
            twoClipConverter = new TwoClipConverter(context);
            twoClipConverter.init();
        }

        // ClipSnapshot's speed field serves as the transition progress both for applyTransition
        // and for easing.
        VideoClip vc1 = cp.inFilter.getClip();
        int transition = vc1.getOverlapInfo().getRepeatCount();
        long curDuration = vc1.getOverlapInfo().getValidDurationUs();
        // A zero-length overlap means there is no transition, so nothing is drawn into finalFb.
        if (curDuration == 0)
            return;
        try {
            // A new transition filter is created only when the type changes; if creation throws,
            // the transition filter is cleared so frames go nowhere.
            if (twoClipConverter.getTransitionType() != transition) {
                twoClipConverter.setTransitionType(transition);
                twoClipConverter.setTransitionFilter(FilterFactory.create(context, transition));
            }
        } catch (Exception e) {
            e.printStackTrace();
            twoClipConverter.setTransitionFilter(null);
        }
        TextureFrameBuffer[] fbPair = applyTransition(fb0, fb1, transition, curDuration, cp.speed);
        // Both textures are needed by the converter, so a missing one skips the frame.
        if (fbPair == null || fbPair.length < 2 || fbPair[0] == null || fbPair[1] == null)
            return;

        long timelineDuration = vc1.getTimelineDuration();
        // Start of the overlap: timeline 5,000,000 us, offset 0 and overlap 1,000,000 us give
        // 4,000,000 us, passed to setDuration as 4.0 s.
        long clipStartTime = timelineDuration + vc1.getStartOffset() - curDuration;
        twoClipConverter.setTextures(fbPair[0].getTextureId(), fbPair[1].getTextureId());
        twoClipConverter.onOutputSizeChanged(outputWidth, outputHeight);
        twoClipConverter.setDuration(((float) clipStartTime / 1000.0f) / 1000.0f);
        // The overlap length in seconds goes to setProgress, while the eased progress goes to
        // setEasingProgress.
        twoClipConverter.setProgress(((float) curDuration / 1000.0f) / 1000.0f);
        float easingProgress = EasingFunctions.applyEasing(transition, cp.speed);
        twoClipConverter.setEasingProgress(easingProgress);
        try {
            twoClipConverter.dispatchFrame(finalFb.getFramebufferId(), false);
            // Recycling sits inside the try, so the pair is returned to the pool only after
            // dispatchFrame has returned without throwing.
            fbPair[0].recycle();
            fbPair[1].recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        if (twoClipConverter != null) {
            twoClipConverter.release();
            twoClipConverter = null;
        }
        if (filterRenderer != null) {
            filterRenderer.release();
        }

        releaseFirstFilter();
        releaseThirdFilter();
        releaseSecondFilter();

        for (Map.Entry<Integer, Integer> entry : bitmapTextureIds.entrySet()) {
            OpenGlUtils.deleteTexture(entry.getValue().intValue());
        }
        bitmapTextureIds.clear();
    }

    public void releaseFiltersForType(int type) {
        // 48 to 51 free secondTransitionFilter, 52 to 55 free thirdTransitionFilter, and any other
        // type frees both; all of these except 56 and 57 also free firstTransitionFilter.
        if (type >= 48 && type <= 51) {
            releaseFirstFilter();
        } else if (type >= 52 && type <= 55) {
            releaseSecondFilter();
        } else if (type == 56 || type == 57) {
            releaseSecondFilter();
            releaseFirstFilter();
            return;
        } else {
            releaseSecondFilter();
            releaseFirstFilter();
        }
        releaseThirdFilter();
    }

    public void setSize(int width, int height) {
        // Work happens only when the size changes; repeated calls with the same size cost nothing.
        if (width != outputWidth || height != outputHeight) {
            outputHeight = height;
            outputWidth = width;
            if (filterRenderer == null) {
                filterRenderer = new FilterChain(context);
                filterRenderer.init(width, height, 0, CropInfo.DEFAULT, null, false);
            }

            // The output width and height are also handed to EffectUtils, which builds the
            // particle and crop values used in applyTransition.
            EffectUtils.setCurrentFrame(width);
            EffectUtils.setTotalFrames(height);

            filterRenderer.resize(width, height);
            // Renderers created later get the stored size in their ensure method, so only existing
            // ones need resizing here.
            if (firstTransitionFilter != null) {
                firstTransitionFilter.setSize(outputWidth, outputHeight);
            }
            if (secondTransitionFilter != null) {
                secondTransitionFilter.setSize(outputWidth, outputHeight);
            }
            if (thirdTransitionFilter != null) {
                thirdTransitionFilter.setSize(outputWidth, outputHeight);
            }
        }
    }
}
