/*
 * A bordered canvas item showing media from a list of source paths, sized by the first frame its
 * frame producer reports. setImageSource drives setup: it stores the paths, gets the producer
 * lazily from a factory chosen by hwAcceleration, takes the frame size as width2/height2, resets
 * and centers the matrix, rebuilds the point arrays and then signals the transform change. Fields
 * tagged with SerializedName keys are persisted through Gson, while transient ones (producer,
 * keyframe handler, paints) are skipped by Gson and rebuilt by the constructor or on demand.
 * refreshLayout drops the producer so the next getRenderer builds a fresh one, and clone
 * deep-copies the matrix, path list and point arrays.
 */
package com.jalralin.graphicproc.graphicsitems;

import slideshow.videomaker.music.photoslideshow.R;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;

import app.frame2.FrameProducer;
import app.frame2.ImageProducerFactory;
import app.frame2.ProducerFactory;
import app.prefs2.PrefsFacade;
import app.util.AppLog;
import app.util.DensityUtils;
import app.util.FileUtils;
import app.util.FileUtils2;
import app.util.GeometryUtils;
import app.geometry.Size2;
import keyframe.ImageKeyframeHandler;
import strings.StringDecoder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImageItem extends BorderedGraphicItem {
    private static final transient String TAG = StringDecoder.decode("", "");

    /**
     * clone gives each copy its own Matrix, so edits to a copy never reach this one.
     */
    @SerializedName("AI_6")
    private Matrix imageMatrix = new Matrix();

    /**
     * Content corners in unscaled item space as x,y pairs, clockwise from the top-left, with the
     * center at indices 8 and 9; filled by updatePoints.
     */
    @SerializedName("AI_7")
    private float[] localPoints2 = new float[10];

    /**
     * Indices 0–3 are read as two points whose distance, divided by width2, gives the ratio used
     * by the default scale getters; clone copies it by value.
     */
    @SerializedName("AI_8")
    private float[] boundPoints = new float[10];

    @SerializedName("AI_9")
    private float cornerRadius = 14.285714F;

    /**
     * Only read when getRenderer builds a producer, so changing it affects an existing item only
     * after refreshLayout has cleared renderer2.
     */
    @SerializedName("AI_10")
    private boolean hwAcceleration = true;

    /**
     * Unscaled frame width from the producer; syncToItem also copies it and height2 into clipInfo.
     */
    @SerializedName("AI_1")
    private float width2;

    @SerializedName("AI_2")
    private float height2;

    /**
     * Null until setImageSource receives a non-empty list, which is why the count and source
     * checks test for null first.
     */
    @SerializedName("AI_3")
    private List<String> imagePaths;

    @SerializedName("AI_4")
    private String sourcePath;

    /**
     * Built lazily by getController; clone sets it to null so a copy builds its own handler bound
     * to the copy.
     */
    private transient ImageKeyframeHandler layerHelper;

    private transient FrameProducer<?> renderer2;

    private transient Paint borderPaint2;

    private transient Paint strokePaint;

    private transient Paint erasePaint;

    // Frames per second of an animated source; a lottie producer sets its composition's rate.
    private transient float frameRate = 25f;

    public ImageItem(Context context) {
        super(context);
        // Flag value 3 combines anti-aliasing (1) and bitmap filtering (2); strokePaint below uses
        // anti-aliasing only.
        this.borderPaint2 = new Paint(3);
        this.borderPaint2.setColor(this.context.getResources().getColor(R.color.item_border_color));
        this.borderPaint2.setStyle(Paint.Style.STROKE);
        this.strokePaint = new Paint(1);
        this.strokePaint.setColor(this.context.getResources().getColor(R.color.item_border_color));
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.erasePaint = new Paint(3);
        this.erasePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // DST_OUT makes whatever this paint draws remove destination pixels instead of painting
        // over them.
        this.erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        this.erasePaint.setFilterBitmap(true);
        this.color = Color.parseColor(StringDecoder.decode("", ""));
        // syncToItem later writes the frame size into this object, so it must be loaded before
        // setImageSource runs.
        this.clipInfo = PrefsFacade.readEntity(context);
    }

    // Places the item near the center with a small random offset, then applies the scale.
    private void centerImage() {
        // Offsets are divided by scale because the later postScale multiplies them back; e.g.
        // layoutWidth 1080, width2 500 and offset 0 give tx 290, putting the content center at
        // 540, which scaling about 540 leaves in place.
        int offsetX = DensityUtils.dpToPx(this.context, GeometryUtils.randomInt(-50, 50));
        int offsetY = DensityUtils.dpToPx(this.context, GeometryUtils.randomInt(-20, 20));
        float tx = (this.layoutWidth - this.width2) / 2.0F - (int)(offsetX / this.scale);
        // A video source sits at two fifths of the free vertical space rather than half, so it is
        // placed higher.
        float ty = hasVideoSource()
                ? (this.layoutHeight - this.height2) * 2.0F / 5.0F - (int)(offsetY / this.scale)
                : (this.layoutHeight - this.height2) / 2.0F - (int)(offsetY / this.scale);
        // Translating before scaling about the layout center keeps the item centered; in the other
        // order the translation would not be scaled.
        this.matrix.postTranslate(tx, ty);
        this.matrix.postScale((float)this.scale, (float)this.scale, this.layoutWidth / 2.0F, this.layoutHeight / 2.0F);
    }

    private void syncToItem() {
        this.clipInfo.scaleX = this.width2;
        this.clipInfo.scaleY = this.height2;
    }

    private void resetState() {}

    public int getImagePathCount() {
        return (this.imagePaths != null) ? this.imagePaths.size() : 0;
    }

    public List<String> getImagePaths() {
        return this.imagePaths;
    }

    /**
     * Returns null when no prefix matches; the first three prefixes are parsed as a Uri directly,
     * the fourth goes through FileUtils. A null path throws on startsWith.
     */
    private Uri toUri(String path) {
        Uri result = null;
        if (path.startsWith(StringDecoder.decode("", "")) ||
                path.startsWith(StringDecoder.decode("", "")) ||
                path.startsWith(StringDecoder.decode("", ""))) {
            result = Uri.parse(path);
        } else if (path.startsWith(StringDecoder.decode("", ""))) {
            result = FileUtils.pathToUri(path);
        }
        return result;
    }

    public FrameProducer<?> getRenderer() {
        // The factory is chosen only here, at creation time.
        if (this.renderer2 == null) {
            this.renderer2 = (this.hwAcceleration ? new ImageProducerFactory() : new ProducerFactory()).createProducer(this.context, this);
        }

        return this.renderer2;
    }

    public float getCornerRadius() {
        return this.cornerRadius;
    }

    @Override
    public ImageKeyframeHandler getController() {
        if (this.layerHelper == null)
            this.layerHelper = new ImageKeyframeHandler(this);
        return this.layerHelper;
    }

    public boolean isSticky() {
        return false;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        resetState();
    }

    // Only the first path is checked; a failure moves on to the next one.
    public boolean hasVideoSource() {
        if (this.imagePaths != null && this.imagePaths.size() > 0) {
            Iterator<String> iterator = this.imagePaths.iterator();
            while (iterator.hasNext()) {
                String imageSourcePath = iterator.next();
                try {
                    return FileUtils2.hasSignature(this.context, toUri(imageSourcePath));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        // Also reached when the list is null or empty, or when every path throws.
        return false;
    }

    public boolean hasAnimatedSource() {
        if (this.imagePaths != null && this.imagePaths.size() > 0) {
            Iterator<String> iterator = this.imagePaths.iterator();
            while (iterator.hasNext()) {
                String s = iterator.next();
                // Matches on the path's ending only, case-sensitively; the first matching path
                // returns true.
                if (s.endsWith(StringDecoder.decode("", "")))
                    return true;
            }
        }

        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        onInteractionEnd();
        clearFlags();
    }

    private void clearFlags() {}

    @Override
    public void drawOverlay(Canvas canvas) {
        // The outline is drawn only for the selected item.
        if (!this.selected)
            return;
        // save/restore keeps the concatenated matrix and draw filter from affecting later drawing
        // on the same canvas.
        canvas.save();
        this.tempMatrix.reset();
        this.tempMatrix.set(this.matrix);
        // Zoom is applied about the item center held at indices 8 and 9.
        this.tempMatrix.preScale(this.zoom, this.zoom, this.originalPoints[8], this.originalPoints[9]);
        canvas.concat(this.tempMatrix);
        Paint tempPaint = this.strokePaint;
        canvas.setDrawFilter(this.drawFilter);
        // Dividing by scale keeps the on-screen width steady: strokeWidth 4 at scale 0.5 becomes 8
        // in item space, which the matrix shrinks back to 4.
        tempPaint.setStrokeWidth((float)(this.strokeWidth / this.scale));
        // The rectangle spans the top-left corner (indices 0,1) to the bottom-right corner
        // (indices 4,5); the corner radius is scaled the same way as the stroke.
        canvas.drawRoundRect(new RectF(this.originalPoints[0], this.originalPoints[1], this.originalPoints[4], this.originalPoints[5]), (float)(this.margin / this.scale), (float)(this.margin / this.scale), tempPaint);
        canvas.restore();
    }

    public void setHwAcceleration(boolean hwAcceleration) {
        this.hwAcceleration = hwAcceleration;
    }

    @Override
    public void setMatrixValues(float[] matrixValues) {
        super.setMatrixValues(matrixValues);
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public boolean setImageSource(String sourcePath, List<String> imagePaths) {
        // The do-while(false) lets either failing check break out to one shared error log and a
        // false result.
        do {
            if (imagePaths == null || imagePaths.size() <= 0)
                break;
            // Paths are stored before the frame size is known, so a false return because of a
            // missing size still leaves the new paths in place.
            this.imagePaths = imagePaths;
            this.sourcePath = sourcePath;
            Size2 intSize = getRenderer().getFrameSize();
            if (intSize != null && intSize.getWidth() > 0 && intSize.getHeight() > 0) {
                this.scale = computeScale(intSize);
                this.width2 = (intSize.getWidth());
                this.height2 = (intSize.getHeight());
                // Padding is moved into item space and truncated, e.g. 20 at scale 0.5 becomes 40,
                // which the matrix shows as 20.
                this.padding = (int)(this.padding / this.scale);
                // Reset first so centerImage's post-translations start from identity; updatePoints
                // must follow because it maps points through this matrix.
                this.matrix.reset();
                centerImage();
                updatePoints();
                onTransformChanged();
                return true;
            }
        } while (false);
        AppLog.error(TAG, StringDecoder.decode("", ""));
        return false;
    }

    @Override
    public void onInteractionEnd() {
        super.onInteractionEnd();
    }

    public float getImageWidth() {
        return this.width2;
    }

    public float getImageHeight() {
        return this.height2;
    }

    private double computeScale(Size2 intSize) {
        return this.getAlpha() != 1.0 ? this.getAlpha() : this.layerOrder * 0.25 / (double)Math.max(intSize.getWidth(), intSize.getHeight());
    }

    // Rebuilds the bordered bounds and the content bounds, keeping the current center.
    private void updatePoints() {
        // The previous bordered size; it is zero on the first call, which skips the recentering
        // step below.
        float width1 = this.originalPoints[2] - this.originalPoints[0];
        float height1 = this.originalPoints[5] - this.originalPoints[1];
        // The border extends past the content by padding plus strokeWidth on every side; e.g.
        // width2 100, padding 10, strokeWidth 2 give originalPoints[0] = -12 and a bordered width
        // of 124.
        float width = this.width2 + (float)((this.padding + this.strokeWidth) * 2);
        float height = this.height2 + (float)((this.padding + this.strokeWidth) * 2);
        this.originalPoints[0] = -(this.padding + this.strokeWidth);
        this.originalPoints[1] = -(this.padding + this.strokeWidth);
        this.originalPoints[2] = this.originalPoints[0] + width;
        this.originalPoints[3] = -(this.padding + this.strokeWidth);
        this.originalPoints[4] = this.originalPoints[0] + width;
        this.originalPoints[5] = this.originalPoints[1] + height;
        this.originalPoints[6] = -(this.padding + this.strokeWidth);
        this.originalPoints[7] = this.originalPoints[1] + height;
        this.originalPoints[8] = this.originalPoints[0] + width / 2.0F;
        this.originalPoints[9] = this.originalPoints[1] + height / 2.0F;
        this.localPoints2[0] = 0.0F;
        this.localPoints2[1] = 0.0F;
        this.localPoints2[2] = this.width2;
        this.localPoints2[3] = 0.0F;
        this.localPoints2[4] = this.width2;
        this.localPoints2[5] = this.height2;
        this.localPoints2[6] = 0.0F;
        this.localPoints2[7] = this.height2;
        this.localPoints2[8] = this.width2 / 2.0F;
        this.localPoints2[9] = this.height2 / 2.0F;
        if (width1 != 0.0F && height1 != 0.0F)
            this.matrix.preTranslate((width1 - width) / 2.0F, (height1 - height) / 2.0F);
        // currentPoints receives the bordered corners and center mapped into layout coordinates.
        this.matrix.mapPoints(this.currentPoints, this.originalPoints);
        syncToItem();
    }

    @Override
    public float getDefaultScaleX() {
        float aspectRatio = GeometryUtils.distance(this.boundPoints[0], this.boundPoints[1], this.boundPoints[2], this.boundPoints[3]) / this.width2;
        return this.height2 * aspectRatio / this.layoutHeight;
    }

    @Override
    public float getDefaultScaleY() {
        float aspectRatio = GeometryUtils.distance(this.boundPoints[0], this.boundPoints[1], this.boundPoints[2], this.boundPoints[3]) / this.width2;
        return this.width2 * aspectRatio / this.layoutHeight;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        ImageItem clone = (ImageItem)super.clone();
        // Copied into a new object because super.clone would otherwise leave both items pointing
        // at one Matrix.
        clone.imageMatrix = new Matrix();
        clone.imageMatrix.set(this.imageMatrix);
        // A fresh list, so adding or removing paths on the copy leaves the original unchanged; a
        // null source list yields an empty one.
        clone.imagePaths = new ArrayList<>();
        if (this.imagePaths != null)
            clone.imagePaths.addAll(this.imagePaths);
        clone.layerHelper = null;
        clone.localPoints2 = new float[10];
        System.arraycopy(this.localPoints2, 0, clone.localPoints2, 0, 10);
        clone.boundPoints = new float[10];
        System.arraycopy(this.boundPoints, 0, clone.boundPoints, 0, 10);
        return clone;
    }

    @Override
    public long getDurationOffset() {
        // Builds the producer if none exists yet; the value is its duration in microseconds.
        return getRenderer().getDurationUs();
    }

    @Override
    public void releaseRenderer() {
        super.releaseRenderer();
        clearFlags();
    }

    @Override
    public void applyDefaultOffset() {
        super.applyDefaultOffset();
        // Points are rebuilt after the superclass change so currentPoints match the new matrix
        // before listeners are told.
        updatePoints();
        onTransformChanged();
    }

    @Override
    public void setOpacity(float opacity) {
        super.setOpacity(opacity);
    }

    public float getHeight2() {
        return this.height2;
    }

    public float getWidth2() {
        return this.width2;
    }

    @Override
    public void refreshLayout() {
        super.refreshLayout();
        // The producer's resources are released before the reference is dropped; the next
        // getRenderer creates a new one with the current hwAcceleration.
        if (this.renderer2 != null) {
            this.renderer2.releaseResources();
            this.renderer2 = null;
        }
    }

    public String getSourcePath() {
        return this.sourcePath;
    }

    public float[] getBoundPoints() {
        return this.boundPoints;
    }

    public float getFrameRate() {
        return this.frameRate;
    }

    public void setFrameRate(float frameRate) {
        this.frameRate = frameRate;
    }
}
