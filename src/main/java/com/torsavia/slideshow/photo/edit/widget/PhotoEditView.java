/*
 * Shows an image being edited and turns touch input into panning, pinch zoom, rotation and brush
 * or eraser strokes, while an EditModel holds the image, geometry, committed paths and history.
 * Touches pass from onTouchEvent to dispatchTouch, which feeds the scale detector first and then
 * either the scroll gesture detector or the single-finger stroke handler, depending on the edit
 * mode. The view's scroll offset serves as the pan position and is handed to most model calls, so
 * scroll and model must move together. Mode changes, rotation, size changes and finger lifts call
 * refreshView, which animates from the model's current transform to its target in 180 ms, and
 * touch input is ignored while that runs. drawContent is shared by onDraw and the getBitmap
 * export.
 */
package com.torsavia.slideshow.photo.edit.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import animation3.RectAnimator;

import app.draw.BrushPath;
import app.draw.PathListener;
import app.draw.ShapePath;

import app.ui3.DensityUtils;

import edit.EditMode;
import model.TransformState;

import clip.ClipWindow.ClipRenderer;

import edit.EditModel;

/**
 * 图片的编辑 <br/>
 * 提供了单指移动，双指缩放，模式切换等功能
 */

public class PhotoEditView extends FrameLayout implements Runnable, ScaleGestureDetector.OnScaleGestureListener,
        ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

    /**
     * Converted from 7.5 dp to pixels once, when the class loads; it is also the starting
     * paintSize.
     */
    public static final float BASE_STROKE_WIDTH = DensityUtils.dpToPx(7.5f); // 画笔基准线宽

    private GestureDetector gestureDetector; // 手势检测
    private ScaleGestureDetector scaleDetector; // 缩放检测
    /**
     * Created lazily by animateTo and reused for every later animation.
     */
    private RectAnimator scrollAnimator; // 缩放平移动画
    /**
     * Optional; called only when a stroke that actually moved is committed.
     */
    private PathListener brushListener; // 画笔监听器


    /**
     * Holds everything except the stroke in progress and the scroll offset, which live in this
     * view.
     */
    private final EditModel editModel = new EditModel();
    /**
     * Draws the in-progress brush stroke; drawContent copies the colour from brushModel on every
     * frame.
     */
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 笔迹画笔
    /**
     * Used only for the live eraser stroke, which is drawn inside the model's saved layer.
     */
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 橡皮擦路径画笔
    /**
     * The single stroke being drawn by one finger; it is cleared by every finishStroke.
     */
    private final ShapePath brushModel = new ShapePath(); // 画笔模型
    /**
     * setPaintSize keeps this in step with both paints, and it is copied onto each stroke
     * snapshot.
     */
    private float paintSize = BASE_STROKE_WIDTH; // 当前画笔线条宽度


    /**
     * Set in dispatchTouch before the scale detector sees the event, so onScaleBegin and onScale
     * can reject one-finger events.
     */
    private int pointerCount = 0; // 屏幕上的手指数量，在事件分发之前设置


    public PhotoEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    private void initPaints(Context context) {
        // Brush style starts out matching the edit mode, and setMode keeps the two in step
        // afterwards.
        brushModel.setStyle(editModel.getMode());      // 画笔模式与编辑模式同步
        gestureDetector = new GestureDetector(context, new ScrollGestureListener());
        scaleDetector = new ScaleGestureDetector(context, this);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(paintSize);
        borderPaint.setColor(Color.RED);
        borderPaint.setStrokeCap(Paint.Cap.ROUND);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(paintSize);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * 重绘自身视图，取消当前动画，再从当前状态动画到目标状态
     */
    private void refreshView() {
        invalidate();
        // Cancelling first fires onAnimationCancel, so the model learns of the interrupted
        // transform before the new animation starts.
        cancelAnimation();
        animateTo(editModel.getCurrentTransform(getScrollX(), getScrollY()), editModel.getTargetTransform(getScrollX(), getScrollY()));
    }

    /**
     * 真正负责绘制视图内容的方法，视图和导出图像共用 <br/>
     *
     * @param canvas     绘制模型
     * @param writeToBmp true绘制目标位图 false绘制到视图
     */
    private void drawContent(Canvas canvas, boolean writeToBmp) {
        // This save is matched by the final restore; the clip-window branch restores and saves
        // again, so the count stays balanced.
        canvas.save();
        RectF drawR = editModel.getFrame();
        // The image, layer and overlay are drawn in a space rotated about the frame centre.
        canvas.rotate(editModel.getRotation(), drawR.centerX(), drawR.centerY());
        editModel.drawImage(canvas, writeToBmp);

        // A separate layer is opened only when there is layer content, overlay content or a live
        // eraser stroke, and the eraser stroke is drawn between saveLayer and restoreLayer so it
        // stays confined to that layer.
        if (!editModel.isLayerEmpty() || !editModel.isOverlayEmpty() || editModel.getMode() == EditMode.ERASER && !brushModel.isEmpty()) {
            // 保存
            int sc = editModel.saveLayer(canvas);
            // 橡皮擦画笔
            if (editModel.getMode() == EditMode.ERASER && !brushModel.isEmpty()) {
                drawPath(canvas, brushModel.getPath(), strokePaint);
            }
            // 回滚
            editModel.restoreLayer(canvas, sc);
        }

        editModel.drawOverlay(canvas);

        // 绘制画笔
        if (editModel.isBrushEnabled() && !brushModel.isEmpty()) {
            borderPaint.setColor(brushModel.getColor());
            drawBrushStrokes(canvas, brushModel, borderPaint);
        }

        // The mask is drawn rotated with the image; the canvas then returns to unrotated space and
        // is shifted by the scroll, so the clip window is placed in view coordinates.
        if (editModel.hasClipWindow()) {
            editModel.drawClipMask(canvas);
            // 回到旋转前，按滚动位置平移
            canvas.restore();
            canvas.save();
            canvas.translate(getScrollX(), getScrollY());
            editModel.drawClipWindow(canvas);
        }
        canvas.restore();
    }

    /**
     * 绘制当前笔迹，之前做过平移所以这里反平移和相对坐标系一致 <br/>
     *
     * @param canvas 画布
     * @param brush  笔迹
     * @param paint  画笔
     */
    private void drawBrushStrokes(Canvas canvas, ShapePath brush, Paint paint) {
        // 和屏幕适配，反平移回0点
        canvas.save();
        // The stroke was recorded in touch coordinates, so the rotation is undone and the scroll
        // added back to line it up with the scrolled canvas from onDraw.
        RectF drawR = editModel.getFrame();
        canvas.rotate(-editModel.getRotation(), drawR.centerX(), drawR.centerY());
        canvas.translate(getScrollX(), getScrollY());
        // The snapshot is given the current paintSize, so the preview width matches what
        // finishStroke commits.
        BrushPath path = brush.snapshot();
        path.setStrokeWidth(paintSize);
        path.draw(canvas, paint);
        // 回到之前状态
        canvas.restore();
    }

    /**
     * 拦截down事件，动画执行中或者当前处于PAN模式时拦截
     *
     * @param ev down 事件
     * @return 是否拦截后续事件
     */
    private boolean shouldInterceptDown(MotionEvent ev) {

        // 停止动画
        if (isAnimating()) {
            // A down that lands during an animation stops it and claims the gesture for this view
            // instead of its children.
            cancelAnimation();
            return true;
        }

        // In PAN mode every down is taken from the children.
        return editModel.getMode() == EditMode.PAN;
    }

    /**
     * 提交当前笔迹并重置画笔 <br/>
     *
     * @return 有笔迹则返回true 否则false
     */
    private boolean finishStroke() {
        // A stroke that never moved, such as a tap, is dropped and reported as unhandled.
        if (!brushModel.isMoved()) {
            brushModel.reset();
            return false;
        }
        BrushPath path = brushModel.snapshot();
        path.setStrokeWidth(paintSize);
        // The scroll offset goes with the path because the path was recorded in view coordinates.
        editModel.addPath(path, getScrollX(), getScrollY());
        // 重置画笔
        brushModel.reset();
        // 发送提交笔迹监听事件
        if (brushListener != null) {
            brushListener.onPathFinished();
        }
        // Redraw so the committed path replaces the preview.
        invalidate();
        return true;
    }

    /**
     * 图像滑动，模型给出变换时应用该变换，否则直接滚动 <br/>
     *
     * @param e  当前手指数据
     * @param dx 2点x的轴位移
     * @param dy 2点y的轴位移
     * @return 可以移动则返回true
     */
    private boolean onScrollMove(MotionEvent e, float dx, float dy) {
        // GestureDetector reports distance as previous minus current position, so -dx is the
        // finger's real movement: a finger moving 10 px right gives dx = -10. A non-null transform
        // from the model is applied; otherwise the view scrolls by dx, so its scroll x drops by
        // 10.
        TransformState transform = editModel.scrollTransform(e, getScrollX(), getScrollY(), -dx, -dy);
        if (transform != null) {
            applyTransform(transform);
            return true;
        }
        // Each step is rounded on its own: dx = 2.6 scrolls 3 px.
        return scrollToIfChanged(getScrollX() + Math.round(dx), getScrollY() + Math.round(dy));
    }

    /**
     * 将x y平移至新的位置，如果新的位置和原始位置不一致则返回true <br/>
     *
     * @param newX 平移后的x坐标
     * @param newY 平移后的y坐标
     * @return 有位移就返回true
     */
    private boolean scrollToIfChanged(int newX, int newY) {
        // Returns false when nothing moved, so applyTransform can force a redraw instead.
        if (getScrollX() != newX || getScrollY() != newY) {
            scrollTo(newX, newY);
            return true;
        }
        return false;
    }

    /**
     * 处理手指点击的位移事件 <br/>
     *
     * @param event 手指输入的数据
     * @return 手势检测器是否消费了事件
     */
    private boolean handleGesture(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * 画笔模式下的单指触摸处理
     */
    private boolean handleEditTouch(MotionEvent event) {
        // dispatchTouch sends only one-pointer events here, so pointer index 0 is the drawing
        // finger.
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // 开始绘制
                brushModel.start(event.getX(), event.getY());
                // The pointer id is kept so that a move from a different finger ends the stroke
                // rather than extending it.
                brushModel.setPointerId(event.getPointerId(0));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // True only when a moved stroke was committed.
                return finishStroke();
            case MotionEvent.ACTION_MOVE:
                // 继续绘制
                if (brushModel.isPointer(event.getPointerId(0))) {
                    // The width is refreshed on every move, so a size change made mid-stroke takes
                    // effect at once.
                    brushModel.setStrokeWidth(paintSize);
                    brushModel.onMove(event.getX(), event.getY());
                    invalidate();
                    return true;
                }
                // 非绘制中的手指，提交笔迹
                return finishStroke();
        }
        // 无操作
        return false;
    }

    /**
     * 开始动画，时长180毫秒
     */
    private void animateTo(TransformState from, TransformState to) {
        if (scrollAnimator == null) {
            // This view listens for both updates and lifecycle events, and those callbacks forward
            // each step to the model.
            scrollAnimator = new RectAnimator();
            scrollAnimator.addUpdateListener(this);
            scrollAnimator.addListener(this);
            scrollAnimator.setDuration(180);
        }
        // The same animator is reused with new endpoints on every call.
        scrollAnimator.setTransforms(from, to);
        scrollAnimator.start();
    }

    /**
     * 取消可能存在的动画
     */
    private void cancelAnimation() {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
    }

    /**
     * 应用参数到当前视图 1. 如果Scroll无效则强制重绘
     */
    private void applyTransform(TransformState transform) {
        // Scale and rotation are stored in the model, while the position becomes the view's
        // scroll, rounded to whole pixels.
        editModel.setScale(transform.scale);
        editModel.setRotate(transform.rotate);

        // A change to only scale or rotation does not move the scroll and so triggers no redraw on
        // its own, which is why one is forced here.
        if (!scrollToIfChanged(Math.round(transform.x), Math.round(transform.y))) {
            invalidate();
        }
    }

    /**
     * 撤销
     */
    public void undo() {
        editModel.undo();
        invalidate();
    }

    public void commitEdits() {
        editModel.commit();
    }

    public void saveState() {
        // The transform that fitTransform returns is ignored here; refreshView then animates
        // toward the model's target.
        editModel.fitTransform(getScrollX(), getScrollY());
        refreshView();
    }

    /**
     * 旋转90 角度，动画中不处理
     */
    public void rotate90() {
        // Ignored while animating, so a quick second tap cannot start a rotation during the first
        // one.
        if (isAnimating()) {
            return;
        }
        editModel.rotate(90);
        refreshView();
    }

    /**
     * 是否在动画中 <br/>
     * 未初始化返回false <br/>
     * 未动画返回false <br/>
     */
    boolean isAnimating() {
        return scrollAnimator != null && scrollAnimator.isRunning();
    }

    /**
     * 获取呈现内容的Bitmap，按内容的原始比例输出 <br/>
     *
     * @return 生成的图片，内容为空时返回null
     */
    public Bitmap getBitmap() {
        // The export undoes the display zoom with s = 1/scale, so at scale 2 a frame 1000 px wide
        // becomes a bitmap 500 px wide.
        final float s = 1.0f / editModel.getScale();
        RectF rect = new RectF(editModel.getFrame());

        Matrix m = new Matrix();
        // The bounds of the rotated frame give the output shape, so a 400×300 frame rotated 90°
        // yields 300×400.
        m.setRotate(editModel.getRotation(), rect.centerX(), rect.centerY());
        m.mapRect(rect);
        // 目标的大小
        m.setScale(s, s, rect.left, rect.top);
        m.mapRect(rect);
        // Empty when the frame has no width or height.
        if (rect.isEmpty()) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.round(rect.width()), Math.round(rect.height()), Bitmap.Config.ARGB_8888);


        Canvas canvas = new Canvas(bitmap);
        // 设置真实的大小
        canvas.translate(-rect.left, -rect.top);
        canvas.scale(s, s, rect.left, rect.top);
        // 实际绘制
        drawContent(canvas, true);

        return bitmap;
    }

    /**
     * 加载底图 <br/>
     */
    public void setImageBitmap(Bitmap rawBmp) {
        editModel.setImageBitmap(rawBmp);
        invalidate();
    }

    public void setClipWindowRender(ClipRenderer render) {
        editModel.setClipWindowRender(render);
    }

    public EditMode getMode() {
        return editModel.getMode();
    }

    /**
     * 设置编辑模式，画笔模式同步切换 <br/>
     *
     * @param editMode 编辑模式
     */
    public void setMode(EditMode editMode) {
        editModel.setMode(editMode);
        // The brush style follows the mode, so strokes drawn after this call use the new mode.
        brushModel.setStyle(editMode);
        refreshView();
    }

    /**
     * 绘制路径，反向旋转并反平移，使路径与手指坐标一致 <br/>
     *
     * @param canvas 绘制画布
     * @param path   笔迹
     * @param paint  绘制画笔
     */
    public void drawPath(Canvas canvas, Path path, Paint paint) {
        canvas.save();
        RectF drawR = editModel.getFrame();
        canvas.rotate(-editModel.getRotation(), drawR.centerX(), drawR.centerY());
        canvas.translate(getScrollX(), getScrollY());
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    public void resetView() {
        editModel.reset();
        invalidate();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Start, cancel and end each pass the animator's getChanged() value to the model.
        editModel.onTransformCancel(scrollAnimator.getChanged());
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // When the model reports that the end state needs correcting, its fitted transform is
        // applied at once, without animation.
        if (editModel.onTransformEnd(getScrollX(), getScrollY(), scrollAnimator.getChanged())) {
            applyTransform(editModel.fitTransform(getScrollX(), getScrollY()));
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
        editModel.onTransformStart(scrollAnimator.getChanged());
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The model gets the fraction before the animated state is applied.
        editModel.onTransformUpdate(animation.getAnimatedFraction());
        applyTransform((TransformState) animation.getAnimatedValue());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any pending delayed settle so run() cannot fire after the view leaves the window.
        removeCallbacks(this);
        editModel.release();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawContent(canvas, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Down events are taken from the children while animating or in PAN mode; otherwise
            // the default rule applies.
            return shouldInterceptDown(ev) || super.onInterceptTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The model gets the size only when the bounds actually change.
        if (changed) {
            editModel.onLayoutSize(right - left, bottom - top);
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Pinch scaling needs two or more fingers; the focus point is moved into scrolled content
        // coordinates by adding the scroll.
        if (pointerCount > 1) {
            editModel.scaleBy(detector.getScaleFactor(), getScrollX() + detector.getFocusX(), getScrollY() + detector.getFocusY());
            invalidate();
            return true;
        }
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        if (pointerCount > 1) {
            editModel.beginScale();
            return true;
        }
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        editModel.endScale();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch cancels any pending settle, and a lift schedules run() 200 ms later.
                removeCallbacks(this);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                postDelayed(this, 200);
                break;
        }

        return dispatchTouch(event);
    }

    boolean advanceAutoScroll() {
        // Returns false during an animation, so run() retries every 200 ms until it can settle the
        // model at the current scroll and animate to the target.
        if (isAnimating()) {
            return false;
        }
        editModel.settle(getScrollX(), getScrollY());
        refreshView();
        return true;
    }

    /**
     * 触摸事件分发方法 <br/>
     */
    boolean dispatchTouch(MotionEvent event) {
        // 动画中，不能进行任何事件响应
        if (isAnimating()) {
            return false;
        }

        // Must be set before the scale detector runs so its callbacks see this event's finger
        // count.
        pointerCount = event.getPointerCount();

        boolean handled = scaleDetector.onTouchEvent(event);

        // 根据模式不同，添加不同限制
        EditMode mode = editModel.getMode();
        // NONE and PAN use only scroll gestures; in drawing modes one finger draws, while a second
        // finger commits the stroke and the gesture turns into panning.
        if (mode == EditMode.NONE || mode == EditMode.PAN) {
            handled |= handleGesture(event);
        } else {
            if (pointerCount <= 1) {
                handled |= handleEditTouch(event);
            } else {
                finishStroke();
                handled |= handleGesture(event);
            }
        }

        // 通知模型按下与抬起
        switch (event.getActionMasked()) {
            // The model is told of down and up after gesture handling, and the up also starts the
            // animation toward the target.
            case MotionEvent.ACTION_DOWN:
                editModel.onTouchDown(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                editModel.onTouchUp(getScrollX(), getScrollY());
                refreshView();
                break;
        }
        return handled;
    }

    @Override
    public void run() {
        if (!advanceAutoScroll()) {
            postDelayed(this, 200);
        }
    }

    /**
     * 滑动手势处理
     */
    private class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Falls back to the default, so a fling adds no extra motion.
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down keeps the detector delivering the scroll events that follow.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return onScrollMove(e2, distanceX, distanceY);
        }
    }

    public void setPenColor(int color) {
        brushModel.setColor(color);
    }

    public void clearEdits() {
        editModel.clear();
        invalidate();
    }

    public boolean isEditing() {
        // True when there is history or layer content; overlay content alone does not count.
        return !editModel.isHistoryEmpty() || !editModel.isLayerEmpty();
    }

    public void setPaintSize(float shapeSize) {
        // Updates both paints and the width copied onto later stroke snapshots.
        this.paintSize = shapeSize;
        borderPaint.setStrokeWidth(shapeSize);
        strokePaint.setStrokeWidth(shapeSize);
    }

    public void setOnHandleBrushListener(PathListener listener) {
        this.brushListener = listener;
    }

    public void setViewSize(int width, int height) {
        // The new content size is followed by an animation to the model's updated target.
        editModel.setContentSize(width, height);
        refreshView();
    }
}
