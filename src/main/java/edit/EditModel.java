package edit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import app.draw.BrushPath;
import clip.ClipWindow.ClipRenderer;
import model.TransformState;

/**
 * The state behind PhotoEditView: the image, its place on the view's content (the view scrolls over
 * it), its scale and rotation, the crop window, and the strokes drawn on it.
 * <p>
 * Coordinates: touch points are view coordinates; adding the view's scroll gives content
 * coordinates, in which {@link #getFrame()} is the image's unrotated rect. The view's canvas is
 * rotated about the frame's centre. Strokes are kept in image pixels, so they follow crop, zoom
 * and export. Freehand and eraser strokes form the layer (an eraser stroke clears what lies under
 * it in the layer); rectangles, arrows and circles form the overlay above it.
 */
public class EditModel {

    private static final float MAX_ZOOM = 4f;
    private static final float CLIP_MARGIN_RATIO = 0.06f;
    private static final int MASK_ALPHA = 0x99;

    private Bitmap bitmap;
    private Bitmap originalBitmap;
    private final RectF frame = new RectF();
    private float scale = 1f;
    private float rotation;
    private int targetRotation;
    private EditMode mode = EditMode.NONE;

    private int viewWidth;
    private int viewHeight;
    private int contentWidth;
    private int contentHeight;
    private float lastScrollX;
    private float lastScrollY;

    private final List<BrushPath> layer = new ArrayList<>();
    private final List<BrushPath> overlay = new ArrayList<>();
    private final List<BrushPath> history = new ArrayList<>();

    private ClipRenderer clipRenderer;
    private boolean touching;
    private boolean scaling;
    private boolean animating;
    private boolean rotating;
    private float transformFraction = 1f;

    private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint layerEraserPaint = new Paint();
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint windowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EditModel() {
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        layerEraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        maskPaint.setColor(Color.BLACK);
        windowPaint.setStyle(Paint.Style.STROKE);
        windowPaint.setColor(Color.WHITE);
        windowPaint.setStrokeWidth(2f);
    }

    // ---- mode ----

    public EditMode getMode() {
        return mode;
    }

    public void setMode(EditMode mode) {
        this.mode = mode == null ? EditMode.NONE : mode;
    }

    public boolean isBrushEnabled() {
        return mode == EditMode.FREEHAND || mode == EditMode.RECT || mode == EditMode.ARROW || mode == EditMode.CIRCLE;
    }

    public boolean hasClipWindow() {
        return mode == EditMode.PAN && bitmap != null;
    }

    // ---- image ----

    public void setImageBitmap(Bitmap bitmap) {
        if (this.bitmap != null && this.bitmap != originalBitmap && this.bitmap != bitmap) {
            this.bitmap.recycle();
        }
        this.bitmap = bitmap;
        this.originalBitmap = bitmap;
        layer.clear();
        overlay.clear();
        history.clear();
        rotation = 0;
        targetRotation = 0;
        home();
    }

    public RectF getFrame() {
        return frame;
    }

    public float getScale() {
        return scale;
    }

    public float getRotation() {
        return rotation;
    }

    public void setScale(float scale) {
        if (bitmap == null || scale <= 0) {
            return;
        }
        this.scale = scale;
        float cx = frame.centerX();
        float cy = frame.centerY();
        float halfW = bitmap.getWidth() * scale / 2f;
        float halfH = bitmap.getHeight() * scale / 2f;
        frame.set(cx - halfW, cy - halfH, cx + halfW, cy + halfH);
    }

    public void setRotate(float rotate) {
        this.rotation = rotate;
    }

    public void rotate(int degrees) {
        targetRotation += degrees;
    }

    public void drawImage(Canvas canvas, boolean writeToBmp) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // On screen the image is filtered while it moves; the saved picture is drawn at its own pixels.
        imagePaint.setFilterBitmap(!writeToBmp || scale != 1f);
        canvas.drawBitmap(bitmap, null, frame, imagePaint);
    }

    // ---- strokes ----

    public void addPath(BrushPath path, float scrollX, float scrollY) {
        if (bitmap == null || scale <= 0) {
            return;
        }
        rememberScroll(scrollX, scrollY);
        // view -> content -> unrotated -> image pixels
        Matrix m = new Matrix();
        m.setTranslate(scrollX, scrollY);
        m.postRotate(-rotation, frame.centerX(), frame.centerY());
        m.postTranslate(-frame.left, -frame.top);
        m.postScale(1f / scale, 1f / scale);
        path.transform(m);
        path.setStrokeWidth(path.getStrokeWidth() / scale);

        if (path.getStyle() == EditMode.FREEHAND || path.getStyle() == EditMode.ERASER) {
            layer.add(path);
        } else {
            overlay.add(path);
        }
        history.add(path);
    }

    public boolean isLayerEmpty() {
        return layer.isEmpty();
    }

    public boolean isOverlayEmpty() {
        return overlay.isEmpty();
    }

    public boolean isHistoryEmpty() {
        return history.isEmpty();
    }

    /**
     * Opens the layer, draws the layer's strokes into it, then opens a second layer inside it that
     * erases what it holds from the first when restored: the stroke the view draws between this and
     * {@link #restoreLayer} (an eraser stroke in progress) clears the strokes under it.
     *
     * @return the save count to pass to restoreLayer
     */
    public int saveLayer(Canvas canvas) {
        int sc = canvas.saveLayer(null, null);
        canvas.clipRect(frame);
        drawStrokes(canvas, layer);
        canvas.saveLayer(null, layerEraserPaint);
        return sc;
    }

    public void restoreLayer(Canvas canvas, int saveCount) {
        canvas.restoreToCount(saveCount);
    }

    public void drawOverlay(Canvas canvas) {
        if (overlay.isEmpty()) {
            return;
        }
        canvas.save();
        canvas.clipRect(frame);
        drawStrokes(canvas, overlay);
        canvas.restore();
    }

    private void drawStrokes(Canvas canvas, List<BrushPath> paths) {
        canvas.save();
        canvas.translate(frame.left, frame.top);
        canvas.scale(scale, scale);
        for (BrushPath path : paths) {
            if (path.getStyle() == EditMode.ERASER) {
                path.drawOutline(canvas, eraserPaint);
            } else {
                path.applyStroke(canvas, strokePaint);
            }
        }
        canvas.restore();
    }

    public void undo() {
        if (history.isEmpty()) {
            return;
        }
        BrushPath last = history.remove(history.size() - 1);
        layer.remove(last);
        overlay.remove(last);
    }

    /** Removes every stroke. */
    public void clear() {
        layer.clear();
        overlay.clear();
        history.clear();
    }

    /** Back to the picture as loaded: no strokes, no crop, no rotation. */
    public void reset() {
        clear();
        if (bitmap != originalBitmap && bitmap != null) {
            bitmap.recycle();
        }
        bitmap = originalBitmap;
        rotation = 0;
        targetRotation = 0;
        home();
    }

    // ---- crop window ----

    public void setClipWindowRender(ClipRenderer render) {
        this.clipRenderer = render;
    }

    /** The aspect of the crop window, width to height; zero or less follows the image. */
    public void setContentSize(int width, int height) {
        this.contentWidth = width;
        this.contentHeight = height;
    }

    /** The crop window in view coordinates: the largest rect of the content's aspect in the view, less a margin. */
    private RectF getClipWindow() {
        RectF window = new RectF();
        if (bitmap == null || viewWidth <= 0 || viewHeight <= 0) {
            return window;
        }
        float aspectW = contentWidth;
        float aspectH = contentHeight;
        if (aspectW <= 0 || aspectH <= 0) {
            aspectW = rotatedWidth(1f);
            aspectH = rotatedHeight(1f);
        }
        float margin = Math.min(viewWidth, viewHeight) * CLIP_MARGIN_RATIO;
        float availW = viewWidth - 2 * margin;
        float availH = viewHeight - 2 * margin;
        float s = Math.min(availW / aspectW, availH / aspectH);
        float w = aspectW * s;
        float h = aspectH * s;
        window.set((viewWidth - w) / 2f, (viewHeight - h) / 2f, (viewWidth + w) / 2f, (viewHeight + h) / 2f);
        return window;
    }

    /** Draws the image's outline, so its edges show through the mask outside the crop window. */
    public void drawClipMask(Canvas canvas) {
        windowPaint.setAlpha(0x80);
        canvas.drawRect(frame, windowPaint);
        windowPaint.setAlpha(0xFF);
    }

    /** Dims the view outside the crop window and draws the window; the canvas is in view coordinates. */
    public void drawClipWindow(Canvas canvas) {
        RectF window = getClipWindow();
        if (window.isEmpty()) {
            return;
        }
        Path mask = new Path();
        mask.setFillType(Path.FillType.EVEN_ODD);
        mask.addRect(0, 0, viewWidth, viewHeight, Path.Direction.CW);
        mask.addRect(window, Path.Direction.CW);
        // After a rotation the mask fades back in with the animation.
        maskPaint.setAlpha(Math.round(MASK_ALPHA * (rotating ? transformFraction : 1f)));
        canvas.drawPath(mask, maskPaint);
        if (clipRenderer != null) {
            clipRenderer.onDraw(canvas, window);
        } else {
            canvas.drawRect(window, windowPaint);
        }
    }

    /**
     * Crops the image to what the crop window shows and keeps the strokes on their place in it.
     * Does nothing outside the crop mode.
     */
    public void commit() {
        if (!hasClipWindow()) {
            return;
        }
        RectF window = getClipWindow();
        window.offset(lastScrollX, lastScrollY);
        RectF crop = new RectF(window);
        Matrix m = new Matrix();
        m.setRotate(-rotation, frame.centerX(), frame.centerY());
        m.postTranslate(-frame.left, -frame.top);
        m.postScale(1f / scale, 1f / scale);
        m.mapRect(crop);
        int left = Math.max(0, Math.round(crop.left));
        int top = Math.max(0, Math.round(crop.top));
        int right = Math.min(bitmap.getWidth(), Math.round(crop.right));
        int bottom = Math.min(bitmap.getHeight(), Math.round(crop.bottom));
        if (right - left <= 0 || bottom - top <= 0
                || (left == 0 && top == 0 && right == bitmap.getWidth() && bottom == bitmap.getHeight())) {
            return;
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
        if (bitmap != originalBitmap) {
            bitmap.recycle();
        }
        bitmap = cropped;

        Matrix shift = new Matrix();
        shift.setTranslate(-left, -top);
        for (BrushPath path : history) {
            path.transform(shift);
        }
        // The cropped image takes the window's place, so nothing moves on screen.
        float halfW = cropped.getWidth() * scale / 2f;
        float halfH = cropped.getHeight() * scale / 2f;
        frame.set(window.centerX() - halfW, window.centerY() - halfH, window.centerX() + halfW, window.centerY() + halfH);
    }

    // ---- transform ----

    public void onLayoutSize(int width, int height) {
        boolean first = viewWidth <= 0 || viewHeight <= 0;
        viewWidth = width;
        viewHeight = height;
        if (first || frame.isEmpty()) {
            home();
        }
    }

    /** Fits the image in the middle of the view at the current scroll. */
    private void home() {
        if (bitmap == null || viewWidth <= 0 || viewHeight <= 0) {
            frame.setEmpty();
            return;
        }
        float s = minScale();
        float cx = lastScrollX + viewWidth / 2f;
        float cy = lastScrollY + viewHeight / 2f;
        frame.set(cx, cy, cx, cy);
        setScale(s);
    }

    private float rotatedWidth(float s) {
        return (Math.abs(targetRotation) % 180 == 90 ? bitmap.getHeight() : bitmap.getWidth()) * s;
    }

    private float rotatedHeight(float s) {
        return (Math.abs(targetRotation) % 180 == 90 ? bitmap.getWidth() : bitmap.getHeight()) * s;
    }

    /** The smallest scale at rest: the whole image in view, or the crop window covered in the crop mode. */
    private float minScale() {
        if (mode == EditMode.PAN) {
            RectF window = getClipWindow();
            return Math.max(window.width() / rotatedWidth(1f), window.height() / rotatedHeight(1f));
        }
        return Math.min(viewWidth / rotatedWidth(1f), viewHeight / rotatedHeight(1f));
    }

    private void rememberScroll(float scrollX, float scrollY) {
        lastScrollX = scrollX;
        lastScrollY = scrollY;
    }

    public TransformState getCurrentTransform(float scrollX, float scrollY) {
        rememberScroll(scrollX, scrollY);
        return new TransformState(scrollX, scrollY, scale, rotation);
    }

    /**
     * Where the image comes to rest: scale held between the smallest and MAX_ZOOM times it, the
     * rotation at its target, and the scroll kept so the image fills the view (or is centred when
     * smaller), or in the crop mode covers the crop window.
     */
    public TransformState getTargetTransform(float scrollX, float scrollY) {
        rememberScroll(scrollX, scrollY);
        if (bitmap == null || viewWidth <= 0 || viewHeight <= 0 || frame.isEmpty()) {
            return new TransformState(scrollX, scrollY, scale, rotation);
        }
        float min = minScale();
        float s = Math.max(min, Math.min(scale, min * MAX_ZOOM));
        float w = rotatedWidth(s);
        float h = rotatedHeight(s);
        float cx = frame.centerX();
        float cy = frame.centerY();
        float left = cx - w / 2f;
        float top = cy - h / 2f;
        float x;
        float y;
        if (mode == EditMode.PAN) {
            RectF window = getClipWindow();
            x = clamp(scrollX, left - window.left, left + w - window.right);
            y = clamp(scrollY, top - window.top, top + h - window.bottom);
        } else {
            x = w <= viewWidth ? cx - viewWidth / 2f : clamp(scrollX, left, left + w - viewWidth);
            y = h <= viewHeight ? cy - viewHeight / 2f : clamp(scrollY, top, top + h - viewHeight);
        }
        return new TransformState(x, y, s, targetRotation);
    }

    private static float clamp(float value, float min, float max) {
        if (min > max) {
            return (min + max) / 2f;
        }
        return Math.max(min, Math.min(max, value));
    }

    /** The resting transform, taken as the view's next state. */
    public TransformState fitTransform(float scrollX, float scrollY) {
        TransformState target = getTargetTransform(scrollX, scrollY);
        rememberScroll(target.x, target.y);
        return target;
    }

    /** The fingers have been up a while: whatever gesture was under way is over. */
    public void settle(float scrollX, float scrollY) {
        rememberScroll(scrollX, scrollY);
        touching = false;
        scaling = false;
    }

    /**
     * A drag of the image. Returns null to let the view scroll freely; while two fingers pinch it
     * holds the image still, and past the resting bounds it moves a third of the drag.
     */
    public TransformState scrollTransform(MotionEvent e, float scrollX, float scrollY, float dx, float dy) {
        rememberScroll(scrollX, scrollY);
        if (e != null && e.getPointerCount() > 1 || scaling) {
            return new TransformState(scrollX, scrollY, scale, rotation);
        }
        TransformState target = getTargetTransform(scrollX, scrollY);
        float nx = scrollX - dx;
        float ny = scrollY - dy;
        boolean dampX = scrollX != target.x && Math.abs(nx - target.x) > Math.abs(scrollX - target.x);
        boolean dampY = scrollY != target.y && Math.abs(ny - target.y) > Math.abs(scrollY - target.y);
        if (!dampX && !dampY) {
            return null;
        }
        return new TransformState(dampX ? scrollX - dx / 3f : nx, dampY ? scrollY - dy / 3f : ny, scale, rotation);
    }

    public void beginScale() {
        scaling = true;
    }

    public void scaleBy(float factor, float focusX, float focusY) {
        if (bitmap == null || factor <= 0) {
            return;
        }
        float min = minScale();
        float s = Math.max(min / 2f, Math.min(scale * factor, min * MAX_ZOOM * 2f));
        float f = s / scale;
        scale = s;
        frame.set(focusX + (frame.left - focusX) * f, focusY + (frame.top - focusY) * f,
                focusX + (frame.right - focusX) * f, focusY + (frame.bottom - focusY) * f);
    }

    public void endScale() {
        scaling = false;
    }

    public void onTouchDown(float x, float y) {
        touching = true;
    }

    public void onTouchUp(float scrollX, float scrollY) {
        touching = false;
        rememberScroll(scrollX, scrollY);
    }

    public void onTransformStart(boolean changed) {
        animating = changed;
        rotating = changed && rotation != targetRotation;
        transformFraction = changed ? 0f : 1f;
    }

    public void onTransformUpdate(float fraction) {
        transformFraction = fraction;
    }

    public void onTransformCancel(boolean changed) {
        animating = false;
        transformFraction = 1f;
    }

    /**
     * Ends an animation: whole turns are dropped from the rotation.
     *
     * @return true when the image is still off its resting place (a finger came down, or the
     * view changed size meanwhile) and should be put there at once
     */
    public boolean onTransformEnd(float scrollX, float scrollY, boolean changed) {
        animating = false;
        rotating = false;
        transformFraction = 1f;
        if (rotation == targetRotation) {
            targetRotation %= 360;
            rotation = targetRotation;
        }
        return changed && !touching
                && TransformState.hasChanged(getCurrentTransform(scrollX, scrollY), getTargetTransform(scrollX, scrollY));
    }

    public void release() {
        clear();
        if (bitmap != null && bitmap != originalBitmap) {
            bitmap.recycle();
        }
        bitmap = null;
        originalBitmap = null;
        frame.setEmpty();
    }
}
