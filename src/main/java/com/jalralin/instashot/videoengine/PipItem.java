/*
 * Represents a picture-in-picture layer: a video clip shown in a movable, rotatable, bordered
 * frame on the preview canvas. The item keeps two forms of its geometry in step. One is an
 * android.graphics.Matrix that maps the original corner points to screen points for touch handling
 * and overlay drawing. The other is an OpenGL 4x4 matrix that onTransformChanged rebuilds and
 * copies into cachedValues for rendering. Timing calls are mirrored onto the VideoClip, whose
 * values the getters return, and size-changing edits capture the scaled size, change the clip,
 * then call refreshLayout so the mask renderer can be rescaled by the ratio.
 */
package com.jalralin.instashot.videoengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.Matrix;
import android.util.SizeF;

import app.graphicsconfig.GraphicsConfigStore;
import graphics.effect.EffectPlayer;
import app.crop2.CropInfo;
import frame.FrameData;
import app.gl.ImageUtils;
import app.effects.state.KeyframeData;
import app.effects.state.KeyframeLayout;
import app.effects.state.PropertyUtils;
import app.graphics.BaseMaskItem;
import app.edit.EditErrorReporter;
import com.google.gson.annotations.SerializedName;
import app.util.DimensionUtils;
import app.util.GeometryUtil;
import app.util.MatrixUtil;

import com.jalralin.graphicproc.graphicsitems.BorderedGraphicItem;
import com.jalralin.graphics.entity.AnimationParams;
import com.jalralin.graphics.entity.TimelineItem;
import com.jalralin.instashot.player.CurveSpeedNode;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.mvp.presenter.GsonFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PipItem extends BorderedGraphicItem {
    /**
     * Owns the timing, crop, flip, speed and transition data; most getters and setters of this
     * item delegate to it rather than to base class fields.
     */
    @SerializedName("PCI_0")
    protected VideoClip clip = new VideoClip();

    @SerializedName("PCI_1")
    protected float borderRatio = 0;

    @SerializedName("PCI_2")
    protected PipMaskParams maskParams = new PipMaskParams();

    @SerializedName("PCI_3")
    protected int pipIndex;

    /**
     * Both shift the animation clock in setTime: startOffset is added to the incoming time, and
     * both are added to the duration given to the effect player.
     */
    protected long startOffset, endOffset;
    private final transient Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private transient BaseMaskItem renderer;
    /**
     * Scratch buffer for onTransformChanged; the finished matrix is copied into cachedValues, so
     * the half-built one stays out of it.
     */
    private final float[] transformMatrix = new float[16];

    public PipItem(Context context) {
        super(context);
        // The stroke style makes the paint outline the frame instead of filling it.
        borderPaint.setColor(this.context.getResources().getColor(PipColorIds.BORDER_COLOR));
        borderPaint.setStyle(Paint.Style.STROKE);

        color = Color.parseColor("#313131");
        padding = DimensionUtils.dpToPx(this.context, 12.0F);
        // Seeds the clip's transition info, which getClipInfo returns, with the default sticker
        // animation from the graphics config store.
        getClipInfo().copyFrom(GraphicsConfigStore.newStickerAnimation(context));
    }

    private void prepareClip(VideoClip newClip) {
        // The helper is built on clip before copyFields replaces its contents, and it is used
        // after the copy to set bounds and the trim range.
        ClipRangeHelper rangeHelper = new ClipRangeHelper(clip);
        clip.copyFields(newClip, true);
        clip.setOrientation(7);
        clip.setGradientColors(new int[]{Color.WHITE, Color.WHITE});

        // set initial range
        long trimStart = clip.getStartTime();
        long trimEnd = clip.getEndTime();
        // Still images get a fixed 5-second trim end: TimeUnit turns 5 s into 5,000,000 µs. Their
        // media duration and scaleX are set to one large constant.
        if (clip.isImage()) {
            ClipState mediaInfo = clip.getMediaInfo();
            mediaInfo.setDuration(9999.900390625);
            mediaInfo.setScaleX(9999.900390625);
            trimEnd = TimeUnit.SECONDS.toMicros(5);
        }
        // Bounds are initialised first, then the trim range read from the start and end times
        // above is applied.
        rangeHelper.initClipBounds();
        rangeHelper.setTrimRange(trimStart, trimEnd);
    }

    private void ensureRenderer(boolean shouldUpdate) {
        // Rebuilds only when no renderer exists or its type no longer equals maskParams.type, and
        // it posts the old renderer's texture release first. shouldUpdate re-runs setTime with the
        // current time so the new renderer gets fresh animation values; copyFrom and clone pass
        // false.
        if (renderer == null || renderer.getType() != maskParams.type) {
            if (renderer != null) {
                renderer.postReleaseTexture();
            }
            this.renderer = BaseMaskItem.createMaskItem(context, this);
            if (shouldUpdate) {
                setTime(time);
            }
        }
    }

    private transient PipPropertyProvider propertyProvider;

    /**
     * Gives the factors by which the border enlarges the frame: x = 1 + 2b/aspect and y = 1 + 2b.
     * With b = 0.1 and crop aspect 2 this is (1.1, 1.2).
     */
    private PointF pointForScale(float boolFactor) {
        return new PointF(1.0F + boolFactor * 2.0F / clip.getCropAspect(), 1.0F + 2.0F * boolFactor);
    }

    /**
     * Does nothing when the size is unchanged. Otherwise the frame center (currentPoints 8 and 9)
     * is scaled into the new canvas: center (540, 960) on 1080x1920 becomes (360, 640) on
     * 720x1280. The layout size is stored before updateBaseMatrix because that reads
     * getLayoutWidth and getLayoutHeight.
     */
    public void setCanvasSize(int width, int height) {
        if (width != layoutWidth || height != layoutHeight) {
            int oldW = layoutWidth;
            int oldH = layoutHeight;

            float pointX = currentPoints[8];
            float pointY = currentPoints[9];
            float xFactor = width * pointX / layoutWidth;
            float yFactor = height * pointY / layoutHeight;

            layoutWidth = width;
            layoutHeight = height;

            updateBaseMatrix();
            applyTransform(xFactor, yFactor);
            onTransformChanged();
            // The mask renderer and the frame data are realigned from the old size, which is why
            // it was saved before the fields changed.
            if (getRenderer().isTypeValid()) {
                getRenderer().alignToViewport(oldW, oldH);
            }
            FrameData.adjustAfterCanvasResize(this, oldW, oldH);
        }
    }

    /**
     * Normalize to keep scale the same in view matrix
     */
    private void normalizeMatrix() {
        // Sets the clip's model matrix to the inverse of the pointForScale factors; factors (1.1,
        // 1.2) give a scale of about (0.909, 0.833).
        PointF pointF = pointForScale(getBorderRatio());
        float[] normalMatrix = clip.getModelMatrix();
        MatrixUtil.setIdentity(normalMatrix);
        MatrixUtil.scale(normalMatrix, 1.0F / pointF.x, 1.0F / pointF.y, 1.0F);
    }

    @Override
    public void setSourceStart(long sourceStart) {
        // Keeps the clip's start offset equal to the base class sourceStart, which setTime and
        // toVideoClipProperty read.
        super.setSourceStart(sourceStart);
        clip.setStartOffset(sourceStart);
    }

    @Override
    public PipPropertyProvider getController() {
        // Created on first use and cached; clone resets it to null so the copy builds its own
        // provider bound to itself.
        if (propertyProvider == null) {
            propertyProvider = new PipPropertyProvider(this);
        }
        return propertyProvider;
    }

    public BaseMaskItem getRenderer() {
        // Every access goes through ensureRenderer, so a mask type changed since the last call
        // yields a new renderer here.
        ensureRenderer(true);
        return renderer;
    }

    public void applyDefaultMask() {
        // Only type -1 removes the mask properties from the item's keyframes; any other type
        // leaves them in place.
        if (maskParams.type == -1) {
            KeyframeLayout.removePipMaskProps(this);
        }
    }

    public PipMaskParams getMaskParams() {
        return maskParams;
    }

    public VideoClip getClip() {
        return clip;
    }

    /** The clip as the player's surfaces read it: VideoClip2 reads the same MCI_ keys, so it is carried over through JSON. */
    public VideoClip2 getBaseClip() {
        // Each call serialises and parses the clip, so the result is a separate object and changes
        // to it do not reach this item.
        return clip == null ? null : GsonFactory.createGson(context).fromJson(
                GsonFactory.createGson(context).toJson(clip), VideoClip2.class);
    }

    @Override
    public RectF getBounds() {
        // Maps the padded rectangle through the current matrix; under rotation the result is the
        // axis-aligned box around the rotated frame.
        RectF initCropRect = getPaddedBounds();
        RectF visualCropRect = new RectF();
        matrix.mapRect(visualCropRect, initCropRect);
        return visualCropRect;
    }

    public boolean isKeepOriginPitch() {
        return clip.isKeepOriginPitch();
    }

    public boolean isFlipped() {
        return clip.isFlipped();
    }

    public boolean hasSpeedPoints() {
        return clip.hasSpeedPoints();
    }

    public boolean isFreezeFrame() {
        // A frame counts as frozen exactly when the clip is a still image.
        return clip.isImage();
    }

    /**
     * The border adds 2·b·h to both dimensions: width w·(1 + 2b·h/w) = w + 2bh and height h·(1 +
     * 2b) = h + 2bh. For a base of 1000x500 and b = 0.1 that is 1100x600, a ratio of about 1.83.
     */
    public float getAspectRatio() {
        SizeF scaledSize = getBaseSize();
        float scaleX = 1 + 2 * getBorderRatio() * scaledSize.getHeight() / scaledSize.getWidth();
        float scaleY = 1 + 2 * getBorderRatio();

        float currentWidth = scaledSize.getWidth() * scaleX;
        float currentHeight = scaledSize.getHeight() * scaleY;
        return currentWidth / currentHeight;
    }

    /**
     * Fills pos with x,y pairs for the four corners (top-left, top-right, bottom-right,
     * bottom-left) and then the center of the bordered frame, centred in the layout, before the
     * item matrix is applied. Sizes are truncated to int first; pos needs at least 10 entries, and
     * every pair in it gets shifted.
     */
    public void computeCornerPoints(float[] pos) {
        SizeF scaledSize = getBaseSize();
        float scaleX = 1 + 2 * getBorderRatio() * scaledSize.getHeight() / scaledSize.getWidth();
        float scaleY = 1 + 2 * getBorderRatio();

        int itemWidth = (int) (scaledSize.getWidth() * scaleX);
        int itemHeight = (int) (scaledSize.getHeight() * scaleY);

        int padding = 0;
        float paddedWidth = itemWidth + 2 * padding;
        float paddedHeight = itemHeight + 2 * padding;

        float vDiffX = (getLayoutWidth() - itemWidth) / 2f;
        float vDiffY = (getLayoutHeight() - itemHeight) / 2f;

        pos[0] = -padding;
        pos[1] = -padding;
        pos[2] = pos[0] + paddedWidth;
        pos[3] = -padding;
        pos[4] = pos[0] + paddedWidth;
        pos[5] = pos[1] + paddedHeight;
        pos[6] = -padding;
        pos[7] = pos[1] + paddedHeight;
        pos[8] = pos[0] + paddedWidth / 2f;
        pos[9] = pos[1] + paddedHeight / 2f;

        for (int i = 0; i < pos.length / 2; i++) {
            pos[i * 2] += vDiffX;
            pos[i * 2 + 1] += vDiffY;
        }
    }

    /**
     * Same point layout as computeCornerPoints, but for the size without the border, returned in a
     * new array.
     */
    public float[] getBaseCornerPoints() {
        float[] pos = new float[10];
        SizeF scaledSize = getBaseSize();
        int itemWidth = (int) scaledSize.getWidth();
        int itemHeight = (int) scaledSize.getHeight();
        int padding = 0;
        float paddedWidth = itemWidth + 2 * padding;
        float paddedHeight = itemHeight + 2 * padding;

        float vDiffX = (getLayoutWidth() - itemWidth) / 2f;
        float vDiffY = (getLayoutHeight() - itemHeight) / 2f;

        pos[0] = -padding;
        pos[1] = -padding;
        pos[2] = pos[0] + paddedWidth;
        pos[3] = -padding;
        pos[4] = pos[0] + paddedWidth;
        pos[5] = pos[1] + paddedHeight;
        pos[6] = -padding;
        pos[7] = pos[1] + paddedHeight;
        pos[8] = pos[0] + paddedWidth / 2f;
        pos[9] = pos[1] + paddedHeight / 2f;

        for (int i = 0; i < pos.length / 2; i++) {
            pos[i * 2] += vDiffX;
            pos[i * 2 + 1] += vDiffY;
        }

        return pos;
    }

    public String getMediaPath() {
        return clip.getMediaInfo().getFilePath();
    }

    public VideoClipProperty toVideoClipProperty() {
        // Links the player property back to this item through mData and sets startTimeInVideo to
        // sourceStart.
        VideoClipProperty clipProperty = getClip().toClipProperty();
        clipProperty.mData = this;
        clipProperty.startTimeInVideo = sourceStart;
        return clipProperty;
    }

    public ClipState getMediaInfo() {
        return clip.getMediaInfo();
    }


    /**
     * prepareClip must run first. The start offset, times and trim bounds are then taken from the
     * incoming clip, and the layout size is stored before updateBaseMatrix reads it.
     */
    public void setupFromClip(VideoClip videoClip, int baseWidth, int baseHeight, int order) {
        prepareClip(videoClip);
        sourceStart = videoClip.getStartOffset();
        startTime = videoClip.getStartTime();
        endTime = videoClip.getEndTime();
        lowerBound = videoClip.getTrimStart();
        upperBound = videoClip.getTrimEnd();
        this.layoutWidth = baseWidth;
        this.layoutHeight = baseHeight;
        this.layerOrder = order;
        // The item starts at half size. Dividing padding by the same 0.5 doubles it, so padding
        // times scale keeps the on-screen value the constructor set.
        final double defaultScale = 0.5;
        this.scale = defaultScale;
        this.padding /= defaultScale;
        pipIndex = videoClip.audioMode;

        MatrixUtil.setIdentity(clip.getModelMatrix());

        updateBaseMatrix();
        matrix.reset();
        // The matrix is rebuilt as a pure scale about the layout center, where updateBaseMatrix
        // placed the original points.
        matrix.postScale((float) scale, (float) scale, layoutWidth / 2f, layoutHeight / 2f);
        onTransformChanged();
    }

    public int getPipIndex() {
        return pipIndex;
    }

    public float getBorderRatio() {
        return borderRatio;
    }

    public List<CurveSpeedNode> getClipEffects() {
        return clip.getSpeedPoints();
    }

    public void applyClipUpdate(VideoClip clipValue) {
        // The scaled size is read before the clip changes so refreshLayout can rescale the mask by
        // new size over old. Trim bounds are synced before setRange because setRange clamps the
        // end to the clip's trim end.
        SizeF scaledSize = getScaledSize();
        clip.copyTimingFrom(clipValue);
        setLowerBound(clip.getTrimStart());
        setUpperBound(clip.getTrimEnd());
        setRange(clip.getStartTime(), clip.getEndTime());
        FrameData.adjustAfterContentResize(this);
        refreshLayout(scaledSize);
    }

    public void resetClip() {
        clip.clearSpeedPoints();
    }

    @Override
    public void copyFrom(TimelineItem item) {
        super.copyFrom(item);
        // The source must be a PipItem; any other TimelineItem fails this cast with
        // ClassCastException.
        PipItem pipItem = (PipItem) item;

        borderRatio = pipItem.borderRatio;
        pipIndex = pipItem.pipIndex;
        maskParams.copyFrom(pipItem.maskParams);

        clip.copyFields(pipItem.clip, true);
        // The renderer is checked again because the mask type may have changed with maskParams;
        // the time is not refreshed here.
        ensureRenderer(false);
    }

    @Override
    public AnimationParams getClipInfo() {
        return clip.getTransitionInfo();
    }

    public EffectPlayer getTimelineAnimator() {
        return super.renderer;
    }

    public void setClipFlag(boolean flag) {
        clip.setKeepOriginPitch(flag);
    }

    public void setPipIndex(int index) {
        this.pipIndex = index;
    }

    public void setBorderRatio(float borderRatio) {
        SizeF scaledSize = getScaledSize();
        this.borderRatio = borderRatio;

        FrameData.adjustAfterContentResize(this);
        refreshLayout(scaledSize);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        PipItem pipItem = (PipItem) super.clone();
        // Mask parameters and the clip are copied so the clone can be edited apart from this item.
        // The provider and renderer are dropped so the clone gets its own, bound to itself.
        pipItem.maskParams = this.maskParams.copy();
        pipItem.clip = new VideoClip(this.clip);
        pipItem.propertyProvider = null;
        pipItem.renderer = null;
        pipItem.ensureRenderer(false);
        return pipItem;
    }

    @Override
    public long getDuration() {
        return clip.getTimelineDuration();
    }

    public void setMediaSource(CropInfo cropInfo) {
        // An equal crop returns early and skips the layout refresh; otherwise the same capture,
        // change and refresh order as applyClipUpdate is kept.
        if (clip.cropInfo.equals(cropInfo)) {
            return;
        }

        SizeF scaledSize = getScaledSize();
        clip.setCropInfo(cropInfo);

        FrameData.adjustAfterContentResize(this);
        refreshLayout(scaledSize);
    }

    public void setClipEffects(List<CurveSpeedNode> list) {
        clip.setSpeedPoints(list);
    }

    public void applyMaskToProperties() {
        // The live matrix is saved here and restored after the loop, so the item ends in the pose
        // it had before the call. For each keyframe still lacking PROP_PIP_MASK_DST_POS, the
        // keyframe's matrix is applied, and the frame corners and renderer item points are mapped
        // through it. Both are stored under the two DST keys before that keyframe's mask is reset.
        final float[] previousValues = new float[9];
        matrix.getValues(previousValues);
        for (Map.Entry<Long, KeyframeData> itemEntry : keyframes.entrySet()) {
            KeyframeData keyframeData = itemEntry.getValue();
            if (keyframeData.getProperties().containsKey("PROP_PIP_MASK_DST_POS")) {
                continue; // already exists
            }
            android.graphics.Matrix matrixProperty = PropertyUtils.getMatrixProperty(keyframeData.getProperties(), "matrix");
            float[] matrixValues = new float[9];
            matrixProperty.getValues(matrixValues);
            setMatrixValues(matrixValues);
            onTransformChanged();


            float[] viewCurrentPoints = new float[10];
            computeCornerPoints(viewCurrentPoints);
            float[] currentPoints = new float[10];
            matrix.mapPoints(currentPoints, viewCurrentPoints);
            float[] itemPoints = new float[10];
            matrix.mapPoints(itemPoints, getRenderer().getItemPoints());

            // save current positions
            PropertyUtils.putFloatArrayProperty(keyframeData.getProperties(), "PROP_PIP_MASK_DST_POS", itemPoints);
            PropertyUtils.putFloatArrayProperty(keyframeData.getProperties(), "PROP_PIP_MASK_DST_PIP", currentPoints);

            KeyframeLayout.resetPipMask(keyframeData);
        }

        setMatrixValues(previousValues);
        onTransformChanged();
    }

    @Override
    public boolean isHFlip() {
        return clip.flipped;
    }

    @Override
    public float getSpeed() {
        return clip.getPlaybackSpeed();
    }

    public void setSpeed(float speed) {
        clip.setSpeed(speed);
    }

    @Override
    public void setEndTime(long end) {
        // Clamped to the clip's trim end: a request for 8,000,000 with trim end 6,000,000 becomes
        // 6,000,000. The start is kept from the clip.
        end = Math.min(end, clip.getTrimEnd());
        setRange(clip.getStartTime(), end);
    }

    @Override
    public void setStartTime(long start) {
        // Raised to at least the clip's trim start; the end is kept from the clip.
        start = Math.max(start, clip.getTrimStart());
        setRange(start, clip.getEndTime());
    }

    @Override
    public void setRange(long startTime, long endTime) {
        // The end is clamped again because callers may reach setRange directly. The base range is
        // set first, then the clip's own range through the helper, and then reportInvalidEdit is
        // called with this item.
        endTime = Math.min(endTime, clip.getTrimEnd());

        super.setRange(startTime, endTime);

        ClipRangeHelper rangeHelper = new ClipRangeHelper(clip);
        rangeHelper.setTrimRange(startTime, endTime);
        EditErrorReporter.reportInvalidEdit("PipUpdateClipTime", this);
    }

    @Override
    public long getEndTime() {
        return clip.getEndTime();
    }

    public void setMaskType(int type) {
        // The center is read from the current renderer before the type changes, because the next
        // getRenderer call builds a renderer for the new type, which is then moved to that center.
        // Leaving type -1 resets the other mask parameters first.
        float[] center = null;
        if (getRenderer().isTypeValid()) {
            center = getRenderer().getCenter();
        }

        if (maskParams.type == -1) {
            maskParams.reset();
        }
        maskParams.type = type;

        if (center != null) {
            getRenderer().moveByOffset(center[0], center[1]);
        }
    }

    @Override
    public long getStartTime() {
        return clip.getStartTime();
    }

    /**
     * Writes the corners and center of the bordered frame into the array from getOriginalPoints.
     * The frame is expanded outward by padding plus stroke width and centred in the layout. For a
     * base of 1000x500, no border, padding 24 and stroke 2 in a 1080-wide layout: item width 1000,
     * padded width 1052, shift 40, so x runs from 14 to 1066 with the center at 540.
     */
    public void updateBaseMatrix() {
        float viewCurrentPoints[] = getOriginalPoints();
        SizeF scaledSize = getBaseSize();
        int borderWidth = getStrokeWidth();
        int padding = getPadding();
        float scaleX = 1 + 2 * borderRatio * scaledSize.getHeight() / scaledSize.getWidth();
        float scaleY = 1 + 2 * borderRatio;

        int itemWidth = (int) (scaledSize.getWidth() * scaleX);
        int itemHeight = (int) (scaledSize.getHeight() * scaleY);
        float paddedWidth = itemWidth + 2 * (padding + borderWidth);
        float paddedHeight = itemHeight + 2 * (padding + borderWidth);

        float vDiffX = (getLayoutWidth() - itemWidth) / 2f;
        float vDiffY = (getLayoutHeight() - itemHeight) / 2f;

        viewCurrentPoints[0] = -(padding + borderWidth);
        viewCurrentPoints[1] = -(padding + borderWidth);
        viewCurrentPoints[2] = viewCurrentPoints[0] + paddedWidth;
        viewCurrentPoints[3] = -(padding + borderWidth);
        viewCurrentPoints[4] = viewCurrentPoints[0] + paddedWidth;
        viewCurrentPoints[5] = viewCurrentPoints[1] + paddedHeight;
        viewCurrentPoints[6] = -(padding + borderWidth);
        viewCurrentPoints[7] = viewCurrentPoints[1] + paddedHeight;
        viewCurrentPoints[8] = viewCurrentPoints[0] + paddedWidth / 2f;
        viewCurrentPoints[9] = viewCurrentPoints[1] + paddedHeight / 2f;

        for (int i = 0; i < viewCurrentPoints.length / 2; i++) {
            viewCurrentPoints[i * 2] += vDiffX;
            viewCurrentPoints[i * 2 + 1] += vDiffY;
        }
    }

    @Override
    public long getLowerBound() {
        return clip.getTrimStart();
    }

    @Override
    public long getUpperBound() {
        return clip.getTrimEnd();
    }


    /**
     * Sets the clip orientation, undoes the current rotation about the frame center, moves that
     * center to the layout center, then scales by calcFitScale for the step.
     */
    public void setRotationStep(int step) {
        clip.setOrientation(step);

        PointF center = new PointF(getCenterX(), getCenterY());
        rotate(-getRotation(), center.x, center.y);
        translate(layoutWidth / 2f - center.x, layoutHeight / 2f - center.y);
        scale(calcFitScale(step), getCenterX(), getCenterY());
    }

    /**
     * Measures the mapped frame's width (top-left to top-right) and height (top-right to
     * bottom-right) against the layout plus 2 px. Step 1 takes the smaller ratio so the frame fits
     * inside; step 2 takes the larger so it covers; any other step returns 1. With a 1080x1920
     * layout and a mapped 540x540 frame the ratios are about 2.0 and 3.56, so step 1 returns about
     * 2.0.
     */
    private float calcFitScale(int rotationStep) {
        // Map 4 corners of original points to the viewsport
        float[] origin = new float[10];
        float[] pts = new float[10];
        computeCornerPoints(origin);
        matrix.mapPoints(pts, origin);
        float widthMapped = GeometryUtil.distance(pts[0], pts[1], pts[2], pts[3]);
        float heightMapped = GeometryUtil.distance(pts[2], pts[3], pts[4], pts[5]);
        float scaleForWH = (layoutWidth + 2) / widthMapped;
        float scaleForHW = (layoutHeight + 2) / heightMapped;
        if (rotationStep == 1) {
            return Math.min(scaleForWH, scaleForHW);
        } else if (rotationStep == 2) {
            return Math.max(scaleForWH, scaleForHW);
        } else {
            return 1.0f;
        }
    }


    /**
     * Builds an OpenGL matrix in which half the longer layout side equals 1. The translation is
     * the center's offset from the layout center times 2 over that side, with y negated because
     * canvas y grows downward. For a 1080x1920 layout and center x 810, the x translation is
     * 270·2/1920 = 0.28125. Unlike onTransformChanged, the scale leaves out the border factors.
     */
    public float[] buildMvpMatrix() {
        float[] matrix4x4 = new float[16];
        MatrixUtil.setIdentity(matrix4x4);

        int maxLen = Math.max(layoutWidth, layoutHeight);

        float translationX = (getCenterX() - layoutWidth / 2.0F) * 2.0F;
        float translationY = -(getCenterY() - layoutHeight / 2.0F) * 2.0F;

        Matrix.translateM(matrix4x4, 0,
                translationX / (float) maxLen,
                translationY / (float) maxLen, 0.0F);
        Matrix.rotateM(matrix4x4, 0, -getRotation(), 0.0F, 0.0F, 1.0F);
        SizeF mSize = getBaseSize();
        Matrix.scaleM(matrix4x4, 0,
                (float) ((this.scale * (double) mSize.getWidth()) / (double) maxLen),
                (float) ((this.scale * (double) mSize.getHeight()) / (double) maxLen), 1.0F);
        Matrix.scaleM(matrix4x4, 0, hflip ? -1.0f : 1.0f, vflip ? -1.0f : 1.0f, 1.0f);
        return matrix4x4;
    }

    @Override
    public void setHFlip(boolean flip) {
        // The flag is stored on the clip, which isHFlip reads. Every call also applies a
        // horizontal mirror to the clip's view matrix and crop.
        clip.flipped = flip;
        MatrixUtil.scale(clip.viewMatrix, -1.0F, 1.0F, 1.0F);
        clip.cropInfo.flipHorizontal();
    }

    public void refreshLayout(SizeF prevScaled) {
        // Rebuilds the original points for the current size, rebuilds the matrix around the
        // current center, then resets the model matrix. Only a renderer with a valid type is
        // rescaled, by new over old scaled size per axis; 1100 over 1000 gives 1.1.
        updateBaseMatrix();
        applyTransform(getCenterX(), getCenterY());
        onTransformChanged();
        normalizeMatrix();
        if (getRenderer().isTypeValid()) {
            SizeF currentScaled = getScaledSize();
            float scaleX = currentScaled.getWidth() / prevScaled.getWidth();
            float scaleY = currentScaled.getHeight() / prevScaled.getHeight();
            getRenderer().scaleAroundCenter(scaleX, scaleY);
        }
    }

    @Override
    public void releaseRenderer() {
        super.releaseRenderer();
        getRenderer().postReleaseTexture();
    }


    public void applyTransform(float centerX, float centerY) {
        // Flip, uniform scale and rotation are applied in that order about the layout center, and
        // the final translation moves that center to (centerX, centerY). Because the original
        // points are centred in the layout, the frame center lands on the given point.
        matrix.reset();


        matrix.postScale(
                hflip ? -1.0f : 1.0f,
                vflip ? -1.0f : 1.0f,
                layoutWidth / 2.0F,
                layoutHeight / 2.0F);
        matrix.postScale((float) scale, (float) scale, layoutWidth / 2.0F, layoutHeight / 2.0F);
        matrix.postRotate(getRotation(), layoutWidth / 2.0F, layoutHeight / 2.0F);
        matrix.postTranslate(centerX - (float) layoutWidth / 2.0F, centerY - (float) layoutHeight / 2.0F);
    }

    public SizeF getScaledSize() {
        // This is the base size enlarged by the border and truncated to whole pixels, the size
        // refreshLayout compares before and after an edit.
        SizeF size = getBaseSize();
        float scaleX = 1 + 2 * borderRatio * size.getHeight() / size.getWidth();
        float scaleY = 1 + 2 * borderRatio;

        int itemWidth = (int) (size.getWidth() * scaleX);
        int itemHeight = (int) (size.getHeight() * scaleY);
        return new SizeF(itemWidth, itemHeight);
    }

    public SizeF getBaseSize() {
        // Computed by ImageUtils.fitSize from the layout size and the clip's crop aspect; the
        // other size and point methods here start from it.
        float aspect = clip.getCropAspect();
        return ImageUtils.fitSize(getLayoutWidth(), getLayoutHeight(), aspect);
    }

    @Override
    public void setUpperBound(long upperBound) {
        // Stored in the base class and mirrored to the clip, whose trim end getUpperBound returns.
        super.setUpperBound(upperBound);
        clip.setTrimEnd(upperBound);
    }

    @Override
    public void setLowerBound(long lowerBound) {
        // Stored in the base class and mirrored to the clip, whose trim start getLowerBound
        // returns.
        super.setLowerBound(lowerBound);
        clip.setTrimStart(lowerBound);
    }

    @Override
    public void setTime(long time) {
        // The time is shifted by startOffset before the base class sees it. The effect player is
        // created on first use, the transition scales are set to 2 on each call, and the player
        // gets cachedValues and the time relative to sourceStart. Time 3,000,000 with startOffset
        // 0 and sourceStart 1,000,000 passes 2,000,000, over the duration plus both offsets.
        time += startOffset;
        super.setTime(time);
        // update animator
        if (super.renderer == null) {
            super.renderer = new EffectPlayer(context);

        }
        getClipInfo().scaleX = 2.0F;
        getClipInfo().scaleY = 2.0F;
        super.renderer.setItem(getClipInfo());
        super.renderer.apply(cachedValues);
        super.renderer.updateTime(time - sourceStart, getDuration() + startOffset + endOffset);
    }

    @Override
    public void draw(final Canvas canvas) {
    }

    /**
     * Draws the selection border while the item is selected.
     */
    @Override
    public void drawOverlay(Canvas canvas) {
        if (selected) {
            canvas.save();
            tempMatrix.reset();
            tempMatrix.set(matrix);

            // Zoom is applied about the original center point, so the border grows around the
            // frame's middle.
            tempMatrix.preScale(zoom, zoom, originalPoints[8], originalPoints[9]);
            canvas.concat(tempMatrix);

            canvas.setDrawFilter(drawFilter);
            // Stroke width and corner radius are divided by scale so they keep their on-screen
            // size after the matrix scales them; stroke 4 at scale 0.5 is drawn as 8 in item
            // space. The rectangle runs from the top-left to the bottom-right original point.
            borderPaint.setStrokeWidth((float) (strokeWidth / scale));
            RectF bounds = new RectF(originalPoints[0], originalPoints[1], originalPoints[4], originalPoints[5]);

            canvas.drawRoundRect(bounds, (float) (margin / scale),
                    (float) (margin / scale), this.borderPaint);
            canvas.restore();
        }
    }

    @Override
    public void onTransformChanged() {
        // Maps the original points to currentPoints, then builds the same 4x4 matrix as
        // buildMvpMatrix but with the border factors 1 + 2b/aspect and 1 + 2b applied to the
        // scale.
        matrix.mapPoints(currentPoints, originalPoints);

        // NOTE: Update the cached MatrixValue
        MatrixUtil.setIdentity(transformMatrix);
        int maxLen = Math.max(layoutWidth, layoutHeight);

        float translationX = (getCenterX() - layoutWidth / 2.0F) * 2.0F;
        float translationY = -(getCenterY() - layoutHeight / 2.0F) * 2.0F;

        Matrix.translateM(transformMatrix, 0,
                translationX / (float) maxLen,
                translationY / (float) maxLen, 0.0F);
        Matrix.rotateM(transformMatrix, 0, -getRotation(), 0.0F, 0.0F, 1.0F);
        SizeF mSize = getBaseSize();
        Matrix.scaleM(transformMatrix, 0,
                (float) ((this.scale * (double) mSize.getWidth()) / (double) maxLen)
                        * (1 + 2 * borderRatio / clip.getCropAspect()),
                (float) ((this.scale * (double) mSize.getHeight()) / (double) maxLen)
                        * (1 + 2 * borderRatio), 1.0F);
        Matrix.scaleM(transformMatrix, 0, hflip ? -1.0f : 1.0f, vflip ? -1.0f : 1.0f, 1.0f);
        // The copy runs while holding this item's lock, so a reader that locks the item gets all
        // 16 values from one update.
        synchronized (this) {
            System.arraycopy(transformMatrix, 0, cachedValues, 0, transformMatrix.length);
        }
    }
}
