/*
 * Draws the graphic items held by the shared ItemManager, then the selected item's border, corner
 * handles and rotation crosshair, and turns touch input into selecting, dragging, handle
 * rotate/scale, pinch scaling and taps. Each result is reported through an ItemListenerDispatcher.
 * onTouch sends every event to the watermark helper first, then the system gesture detector, then
 * per-action logic, and at the end to the scale detector. onDraw rebuilds the handle hit
 * rectangles that the next ACTION_DOWN tests, so touch handling depends on the last drawn frame.
 * Fields such as transforming, touchMode, lastTouchPoint, lastAngle and lastDistance carry state
 * from down through move to up. ItemGestureController computes every translate, scale and rotate
 * amount.
 */
package com.jalralin.graphicproc.graphicsitems;

import slideshow.videomaker.music.photoslideshow.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.MotionEventCompat;

import alrevia.ItemFlags;
import alrevia.WaterMarkTouchHelper;
import app.graphic.edit.GestureHandler;
import alrevia.CrosshairGuideDrawer;
import alrevia.ItemFrameDecorator;
import app.graphic.edit.ItemGestureController;
import app.graphic.edit.ItemScaleAnimator;
import alrevia.ItemCtrlPointHandler;
import alrevia.AlreViaHelper;
import alrevia.ItemTextUtils;
import app.prefs2.ResIds;
import app.util.AppLog;
import app.util.ImageUtils;
import app.util.DensityUtils;
import app.util.GeometryUtils;
import app.gesture.TouchEventListener;
import gesture.GestureDetectorFactory;
import gesture.ScaleDetector;
import gesture.TouchGestureDetector;
import strings.StringDecoder;

import java.lang.ref.WeakReference;

public class ItemView extends View implements View.OnTouchListener, TouchEventListener, GestureHandler.GestureListener {

    /**
     * Log tag passed to AppLog in onItemLongPressed.
     */
    private final String TAG = StringDecoder.decode("", "");

    /**
     * Created with this view and a ScaleListener. It is fed at the end of onTouch, and also
     * directly on a down that the control-point helper claims.
     */
    private TouchGestureDetector scaleDetector; // manual gesture
    private GestureDetectorCompat gestureDetector; // system gesture
    private GestureHandler gestureHandler; // custom gesture

    /**
     * Obtained through ItemManager.getInstance. A selected index of -1 means nothing is selected.
     */
    private ItemManager itemManager; // maintains all graphic items

    /**
     * Posted by scheduleLongPress. removeLongPressCallback nulls it, so markLongPress does nothing
     * if the runnable runs after being cancelled.
     */
    private Runnable longPressRunnable;
    /**
     * Set on ACTION_DOWN and again 500 ms after a pointer goes up. While it is true, onScroll
     * moves the main clip.
     */
    private boolean longPressArmed = false;

    /**
     * When set, onTouch passes events to View.onTouchEvent after the watermark check only.
     */
    private boolean locked; // disable all touch events but super

    private boolean frozen = false; // disable all processes about GraphicItem above

    /**
     * Gets the first look at each event when the watermark is shown and clickable.
     */
    private WaterMarkTouchHelper editTouchHandler;
    /**
     * Paints extra handles through the main item's CanvasDrawable. It can claim down, move and up
     * events before the item logic sees them.
     */
    private AlreViaHelper oesRenderer;

    /**
     * Set when a down hits the top-right handle. Later moves are swallowed, and the up reports a
     * screen point through dispatchMove.
     */
    private boolean draggingHandle = false; // indicate user dragging handle
    private CanvasDrawable canvasDrawer;

    /**
     * Draws its own control points for the selected item and can claim down, move and scroll
     * before the corner handles do.
     */
    private ItemCtrlPointHandler itemTouchHelper; // manage touch event

    /**
     * Hit rectangles of the four corner handles, rebuilt by each draw and left empty when a handle
     * is not drawn, so contains() then fails. Top-left (0) dispatches a single tap, top-right (1)
     * starts the edit drag, bottom-right (2) starts rotate/scale, bottom-left (3) dispatches a
     * long press.
     */
    private RectF rectCorner0 = new RectF();
    private RectF rectCorner1 = new RectF();
    private RectF rectCorner2 = new RectF();

    private RectF rectCorner3 = new RectF();
    /**
     * 1 when the last down landed on an item, which lets moveItem drag it; 0 otherwise.
     */
    private int touchMode;

    // down x-Position
    private int downX;
    // down y-Position;
    private int downY;

    // responding icon bitmap
    private Bitmap bitmapCorner0, bitmapCorner1, bitmapCorner2, bitmapCorner3;

    // item selected when the touch went down
    private GraphicItem downItem;

    // target item =selected item
    private GraphicItem targetItem;
    /**
     * Drawn and treated as visible even when inactive or not touchable. Set through
     * setForcedRenderItem.
     */
    private GraphicItem forcedItem;

    /**
     * Reused by drawTopRightHandle for the edit button scale, so no Matrix is allocated per frame.
     */
    private final Matrix matrix = new Matrix();

    private ItemFrameDecorator borderDrawer;

    /**
     * Set when the bottom-left handle is pressed. It stops ACTION_MOVE from moving the item for
     * the rest of the gesture.
     */
    private boolean pendingHandleTouch;

    /**
     * Scales only the drawn edit button around its centre. Its hit rectangle stays at the unscaled
     * bitmap size.
     */
    private float editBtnScale = 1;

    private CrosshairGuideDrawer indicatorRenderer;

    // Last distance
    private float lastDistance = 1.0f;
    // Rotation
    private float lastAngle = 0.0f;

    /**
     * Set when a down hits the bottom-right handle. Single-finger moves then rotate and scale
     * instead of dragging, and dispatchToScaleDetector is skipped until the up.
     */
    private boolean transforming = false;

    private boolean twoFingerGesture; // Indicates if a two-finger gesture is active

    /**
     * When true, a down never changes the selection, and a double tap dispatches a replace.
     */
    private boolean lockSelection = false;
    // Needs to be brought to the front on the next move?
    private boolean needsReorder;


    /**
     * Set when a down selects an item and reset to 0 on up. Moves within 200 ms of it are ignored.
     */
    private long touchDownTime = 0;
    /**
     * Time of the last down that selected an item. A new down within 200 ms counts as a quick
     * second tap.
     */
    private long lastTapTime = 0; // Tap time
    /**
     * Starts at (-1,-1). It is seeded on down and advanced by each drag step, so moveItem works
     * with per-move deltas.
     */
    private PointF lastTouchPoint = new PointF(-1.0f, -1.0f);
    /**
     * Set when a down re-hits the same item after at least 200 ms. The up then dispatches
     * dispatchDoubleTap instead of scheduling a merge.
     */
    private boolean tapHandled = false;

    /**
     * Bit 2 is set once a move strays more than 20 px from the down point; bit 1 is set on up. A
     * value of exactly 1 therefore means a tap without a real move.
     */
    private int actionFlags = 0;

    private boolean showEdit = false;

    private boolean watermarkEnabled = false;

    private boolean clickableWatermark = true;

    /**
     * Receives every event this view reports. The control-point helper and the scale animator are
     * handed the same dispatcher.
     */
    private ItemListenerDispatcher listenerDispatcher = new ItemListenerDispatcher();
    private ItemGestureController gestureController; // Rotation/Scaling Calculator

    // Whether to draw bounds
    private boolean allowRenderBounds = true;
    // Whether to display response icon
    private boolean showResponsePointer = true;
    // Minimum dimension (in pixels)
    private int minSizePx;

    /**
     * Set by onScaleEnd so the following up skips the focus-change dispatch.
     */
    private boolean skipSelect = false;

    /**
     * Posted 200 ms after a single-action up. A double tap or a quick second down removes it, so
     * it reaches listeners only when no second tap follows. It reads downItem and targetItem when
     * it runs, not when it is posted.
     */
    private Runnable mergeRunnable = new Runnable() {
        @Override
        public void run() {
            listenerDispatcher.dispatchMerge(ItemView.this, downItem, targetItem);
        }
    };

    public ItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The order matters: the scale detector must exist before initTouchState feeds it. The
     * TypedArray is recycled only after the layer-type string has been read.
     */
    public ItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemView, defStyleAttr, defStyleRes);

        // Chooses a hardware or software layer from the itemLayerType style attribute.
        setupLayerType(context, a.getString(R.styleable.ItemView_itemLayerType));

        setOnTouchListener(this);

        itemManager = ItemManager.getInstance(context.getApplicationContext());

        // A WeakReference, so the application-wide manager does not keep this view from being
        // collected.
        itemManager.itemViewRef = new WeakReference<>(this);

        // Initialize the scale detector
        scaleDetector = GestureDetectorFactory.createWithListener(context, this, new ScaleListener());

        // Initialize the gesture detector
        gestureDetector = new GestureDetectorCompat(context, new GestureListener());

        // Needs scaleDetector, created just above.
        initTouchState();

        // Initialize touch handler
        editTouchHandler = WaterMarkTouchHelper.create(context.getApplicationContext(), this);

        // Initialize OES renderer
        oesRenderer = AlreViaHelper.create(context.getApplicationContext());

        // Initialize gesture handler
        gestureHandler = GestureHandler.create(context.getApplicationContext(), this, this);

        // Initialize item touch helper
        itemTouchHelper = new ItemCtrlPointHandler(context.getApplicationContext(), this, listenerDispatcher);

        // Load border handle bitmaps
        bitmapCorner0 = ImageUtils.decodeResource(getResources(), ResIds.handleTopLeft);
        // If any handle bitmap fails to load, hasAllBitmaps is false and no border or handles are
        // drawn at all.
        bitmapCorner2 = ImageUtils.decodeResource(getResources(), ResIds.handleBottomRight);
        bitmapCorner1 = ImageUtils.decodeResource(getResources(), ResIds.handleTopRight);
        bitmapCorner3 = ImageUtils.decodeResource(getResources(), ResIds.handleBottomLeft);

        borderDrawer = new ItemFrameDecorator(context, this);

        // Initialize gesture controller
        gestureController = new ItemGestureController(DensityUtils.dpToPx(context, 5.0f), DensityUtils.dpToPx(context, 10.0f));

        // Initialize indicator renderer
        int diameter = DensityUtils.dpToPx(context, 1.0f);
        int indicColor = androidx.core.content.ContextCompat.getColor(context, R.color.item_handle_color);
        indicatorRenderer = CrosshairGuideDrawer.create(context, diameter, indicColor);
        
        // Minimum size threshold
        minSizePx = DensityUtils.dpToPx(context, 12.0f);

        a.recycle();
    }

    /**
     * Border and handles are drawn only when all four bitmaps exist, and the item is non-null,
     * active or forced, bordered and touchable. A null item fails at isVisibleOrForced before any
     * cast.
     */
    private boolean canEditBorder(GraphicItem item) {
        return hasAllBitmaps() &&
                isVisibleOrForced(item) &&
                item instanceof BorderedGraphicItem &&
                item.isTouchable();
    }

    /**
     * Returns the new absolute rotation. The change in the touch angle around the item centre
     * since the last move is passed to the controller. A change larger than 300 is taken as
     * crossing the 0/360 seam. For example, lastAngle 350 and angle 10 give a delta of 340, which
     * becomes -(360-340) = -20. lastAngle is updated for the next move.
     */
    private float calcRotateAngle(float mX, float mY, GraphicItem item) {
        // Compute rotation angle
        PointF centerPoint = item.getCenter();

        float angle = GeometryUtils.angleOf(new PointF(mX, mY), centerPoint);
        float deltaAngle = lastAngle - angle;
        if (Math.abs(deltaAngle) > 300.0f) {
            float sign = -deltaAngle / Math.abs(deltaAngle);
            deltaAngle = sign * (360.0f - Math.abs(deltaAngle));
        }

        // Call controller to compute new rotation
        float newRotation = gestureController.computeRotation(item.getRotation(), deltaAngle);
        lastAngle = angle;

        return newRotation;
    }

    /**
     * Returns a relative scale from the ratio of the current to the previous touch distance from
     * the item centre. For example, 100 then 120 gives m = 1.2, which goes to computeScale. The
     * handle down sets lastDistance to 0, so the first move only records the distance and returns
     * 1. Shrinking is refused once the width or diagonal is under 10. lastDistance is always
     * updated.
     */
    private float calcScaleFactor(float mX, float mY, GraphicItem item) {
        float scale = 1.0f;
        // Compute distance
        PointF centerPoint = item.getCenter();
        float distance = GeometryUtils.distance(mX, mY, centerPoint.x, centerPoint.y);

        if (lastDistance != 0.0f) {
            // Pass distance to controller for scaling
            float m = distance / lastDistance;

            RectF localRect = item.getRectBounds();
            RectF boundingRect = item.getBounds();

            // Delegate computation to gesture controller
            float maxDimension = gestureController.computeScale(m, localRect, boundingRect);

            // Don't shrink an item that is already too small
            if (!(m < 1.0f && (item.getCurrentWidth() < 10.0f || item.getDiagonal() < 10.0f))) {
                scale = maxDimension;
            }
        }
        
        lastDistance = distance;
        return scale;
    }

    /**
     * Pinch and scale input is used only with a selected item while the view is not frozen.
     */
    private boolean canHandleGesture(GraphicItem item) {
        return item != null && !isFrozen() && scaleDetector != null;
    }

    /**
     * The current selection is cleared first, so a miss leaves nothing selected. The scan runs
     * from the last item down. Because drawItems paints in list order, the topmost drawn item
     * wins. ImageItem3 items and inactive, untouchable or hidden items are never picked.
     */
    private boolean selectItemAt(float x, float y) {
        if (hasSelectedItem()) {
            itemManager.getSelectedItem().setSelected(false);
            itemManager.setSelectedIndex(-1);
        }

        for (int i = itemManager.getItemCount() - 1; i >= 0; i--) {
            GraphicItem item = itemManager.getItemAt(i);
            if (item.isActive() && item.isTouchable() && item.isVisible2() && item.containsPoint(x, y) && !(item instanceof ImageItem3)) {
                itemManager.selectItem(item);
                return true;
            }
        }

        return false;
    }

    /**
     * Clears the arming now and arms it again 500 ms later, unless removeLongPressCallback runs
     * first.
     */
    private void scheduleLongPress() {
        longPressArmed = false;
        longPressRunnable = () -> markLongPress();
        postDelayed(longPressRunnable, 500L);
    }

    /**
     * Runs on each drawn item but creates the drawer only once, after a main item exists. The
     * drawer paints oesRenderer's handles as part of that item's draw.
     */
    private void ensureCanvasDrawer() {
        if (canvasDrawer != null || itemManager.getMainItem() == null) {
            return;
        }
        
        canvasDrawer = new CanvasDrawable() {
            @Override
            public void draw(Canvas canvas) {
                oesRenderer.drawHandles(canvas);
            }
        };
        
        itemManager.getMainItem().setCanvasDrawer(canvasDrawer);
    }

    /**
     * The field is nulled before the callback is removed. A runnable already running then finds it
     * null in markLongPress and does not arm.
     */
    private void removeLongPressCallback() {
        Runnable runnable = this.longPressRunnable;
        this.longPressRunnable = null;
        removeCallbacks(runnable);
        longPressArmed = false;
    }

    /**
     * Skipped while a handle rotate/scale is active. This is the second time onTouch feeds the
     * same event to scaleDetector.
     */
    private boolean dispatchToScaleDetector(MotionEvent event, boolean handled) {
        if (!transforming && scaleDetector != null && scaleDetector.onTouchEvent(event)) {
            handled = true;
        }

        return handled;
    }

    /**
     * The frame decorator always draws. The crosshair appears only while the controller reports
     * rotation. For a group it is drawn for the group's selected shape, and only when that shape's
     * fit mode is 1. Its size is 0.4 of the smaller of diagonal and width; for example, width 200
     * and diagonal 300 give 80.
     */
    private void drawIndicator(Canvas canvas, GraphicItem item) {
        borderDrawer.draw(canvas);
        
        if (gestureController.isRotationActive() && item != null) {
            if (item instanceof ItemGroup) {
                ShapeGraphicItem shape = ((ItemGroup) item).getSelectedItem();
                item = shape;
                if (item == null || shape.getFitMode() != 1) {
                    return;
                }
            }

            float mCenterX = item.getCenterX();
            float mCenterY = item.getCenterY();
            float m1 = Math.min(item.getDiagonal(), item.getCurrentWidth()) * 0.4f;
            indicatorRenderer.drawCross(canvas, mCenterX, mCenterY, m1);
        }
    }

    /**
     * Draw the handle at the top-left corner
     */
    private void drawTopLeftHandle(Canvas canvas, GraphicItem item) {
        // Emptied first so that a handle which is not drawn cannot be hit.
        rectCorner0.setEmpty();
        if(!showResponsePointer) return;
        if (item.getCurrentWidth() == 0 || item.getDiagonal() == 0) {return;}

        // currentPoints holds the corners as x,y pairs, and the bitmap is centred on the corner.
        // For example, corner (100,50) with a 40x40 bitmap is drawn at (80,30) with a hit
        // rectangle of (80,30,120,70). Indices 2-3, 4-5 and 6-7 are used the same way by the other
        // handles.
        float cx = item.currentPoints[0] - bitmapCorner0.getWidth() / 2f;
        float cy = item.currentPoints[1] - bitmapCorner0.getHeight() / 2f;
        canvas.drawBitmap(bitmapCorner0, cx, cy, null);
        rectCorner0.set(cx, cy, cx + bitmapCorner0.getWidth(), cy + bitmapCorner0.getHeight());
    }

    /**
     * Draw the handle at the top-right corner (Edit button)
     */
    private void drawTopRightHandle(Canvas canvas, GraphicItem item) {
        rectCorner1.setEmpty();
        // The edit button also needs showEdit.
        if (!showEdit || !showResponsePointer) return;
        if (item.getCurrentWidth() == 0 || item.getDiagonal() == 0) return;

        float cx = item.currentPoints[2] - (float) this.bitmapCorner1.getWidth() / 2;
        float cy = item.currentPoints[3] - (float) this.bitmapCorner1.getHeight() / 2;
        canvas.save();
        // The hit rectangle is set before scaling, so a touch is tested against the unscaled
        // button.
        this.rectCorner1.set(cx,
                cy,
                cx + this.bitmapCorner1.getWidth(),
                cy + this.bitmapCorner1.getHeight());
        // Scaling about the rectangle centre keeps the button centred on its corner at any
        // editBtnScale.
        matrix.reset();
        matrix.preScale(editBtnScale,
                editBtnScale, rectCorner1.centerX(),
                rectCorner1.centerY());
        canvas.concat(matrix);
        canvas.drawBitmap(this.bitmapCorner1, cx, cy, null);
        canvas.restore();

    }

    /**
     * Draw all items stored in the list
     */
    private void drawItems(Canvas canvas) {
        // Items are drawn in list order, so later items cover earlier ones. Untouchable items
        // (unless forced), colour items while the watermark is off, and inactive bordered items
        // (unless forced) are skipped.
        for (GraphicItem item : itemManager.getItems()) {
            if (isHiddenItem(item) || isHiddenColor(item)) {
                continue;
            }

            if (item instanceof BorderedGraphicItem && !isVisibleOrForced(item)) {
                continue;
            }

            item.draw(canvas);
            ensureCanvasDrawer();
        }
    }


    /**
     * Draw the handle at the bottom-left corner
     */
    private void drawBottomLeftHandle(Canvas canvas, GraphicItem item) {
        // Empty the rectangle
        rectCorner3.setEmpty();

        if (!showResponsePointer) return;
        // TextItem and ImageItem4 get no bottom-left handle. Its rectangle stays empty, so a press
        // there falls through to the other checks.
        if (item instanceof TextItem || item instanceof ImageItem4) return;
        if (item.getCurrentWidth() == 0 || item.getDiagonal() == 0) return;

        float cx = item.currentPoints[6] - (float) this.bitmapCorner3.getWidth() / 2;
        float cy = item.currentPoints[7] - (float) this.bitmapCorner3.getHeight() / 2;

        canvas.drawBitmap(this.bitmapCorner3, cx, cy, null);
        this.rectCorner3.set(cx,
                cy,
                cx + this.bitmapCorner3.getWidth(),
                cy + this.bitmapCorner3.getHeight());
    }

    private void drawItem(Canvas canvas, GraphicItem item) {
        // The handles are drawn top-right, top-left, bottom-right, bottom-left, then the
        // control-point helper draws last, on top.
        if (canEditBorder(item)) {
            // Draw the selection border
            if (allowRenderBounds) {
                item.drawOverlay(canvas);
            }
            drawTopRightHandle(canvas, item);
            drawTopLeftHandle(canvas, item);
            drawBottomRightHandle(canvas, item);
            drawBottomLeftHandle(canvas, item);
            itemTouchHelper.draw(canvas, item);
        }
    }

    private void drawBottomRightHandle(Canvas canvas, GraphicItem item) {
        rectCorner2.setEmpty();
        if(!showResponsePointer) return;
        if (item.getCurrentWidth() == 0 || item.getDiagonal() == 0) {return;}

        float cx = item.currentPoints[4] - (float) this.bitmapCorner2.getWidth() / 2;
        float cy = item.currentPoints[5] - (float) this.bitmapCorner2.getHeight() / 2;
        canvas.drawBitmap(this.bitmapCorner2, cx, cy, null);
        rectCorner2.set(cx, cy,
                cx + this.bitmapCorner2.getWidth(),
                cy + this.bitmapCorner2.getHeight());

    }


    /**
     * Feeds one synthetic ACTION_UP at (0,0) to the scale detector before any real input arrives.
     */
    private void initTouchState() {
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);

        scaleDetector.onTouchEvent(event);
    }

    private boolean isVisibleOrForced(GraphicItem item) {
        return item != null && (item.isActive() || item == forcedItem);
    }

    /**
     * Builds a screen point from the touch's raw coordinates moved by the offset from the touch to
     * the handle centre, then raised by half the handle height. For example, centre (200,100),
     * height 40, touch (190,105) and raw (390,505) give (400,480).
     */
    private PointF computeDragPoint(RectF rectF, MotionEvent event) {
        PointF p1 = new PointF(rectF.centerX(), rectF.centerY());
        PointF p2 = new PointF(event.getX(), event.getY());
        float distance = rectF.height() / 2;
        float dx = p1.x - p2.x;
        float dy = p1.y - p2.y;
        float x = event.getRawX() + dx;
        float y = event.getRawY() + dy - distance;
        return new PointF(x, y);
    }

    /**
     * The forced item is never hidden. Otherwise untouchable items are hidden.
     */
    private boolean isHiddenItem(GraphicItem item) {
        if (item == forcedItem) {
            return false;
        } else {
            return !item.isTouchable();
        }
    }

    private boolean isHiddenColor(GraphicItem item) {
        return !watermarkEnabled && ItemTypes.isColor(item);
    }

    /**
     * Both a valid index and a non-null item are required.
     */
    private boolean hasSelectedItem() {
        return itemManager != null && itemManager.getSelectedIndex() != -1
                && itemManager.getSelectedItem() != null;
    }

    /**
     * True only when the up bit is set without the move bit.
     */
    private boolean isSingleAction() {
        return actionFlags == 1;
    }

    private void markLongPress() {
        if (longPressRunnable != null) {
            longPressArmed = true;
        }
    }

    /**
     * Sends the controller's current flags to listeners, plus a flag that holds for a bordered
     * item that is not a media overlay, or for a group with at most one child (then its selected
     * shape is used). The flag also requires the rotation, cast to int, to be a multiple of 90.
     * For example, 180.7 becomes 180 and passes, 45 fails, and -90 passes.
     */
    private void refreshHostState() {
        GraphicItem item = itemManager.getSelectedItem();
        ItemFlags state = gestureController.buildState();
        
        boolean isRotate = false;

        if (item instanceof BorderedGraphicItem) {
            isRotate = !ItemTypes.isMediaOverlay(item);
        } else if (item instanceof ItemGroup) {
            ItemGroup group = (ItemGroup) item;

            if (group.getItemCount() <= 1) {
                isRotate = true;
                item = group.getSelectedItem();
            }
        }

        if (item != null) {
            int angleMod = (int) item.getRotation() % 90;
            isRotate = isRotate && (angleMod == 0);
        }
        
        listenerDispatcher.dispatchHostUpdate(state, isRotate);
    }


    /**
     * Scale of the main clip, or 1.0 when there is none. It drives the 5.0 pinch cap and the 0.1
     * floor.
     */
    private float getSelectedImageItemCurrentScale() {
        GraphicItem item = itemManager.getMainClip();
        if (item == null)
            return 1.0f;
        return item.getPointScale();
    }

    private boolean hasAllBitmaps() {
        return bitmapCorner0 != null &&
                bitmapCorner2 != null &&
                bitmapCorner1 != null &&
                bitmapCorner3 != null;
    }


    /**
     * Uses the detector's scale factor as the rotation input to the controller. A group's shape
     * gets m, while a bordered item gets -m. Returns false for a group with no selected or a
     * pinned shape, and true without change for other item types.
     */
    private class ScaleListener extends ScaleDetector.SimpleScaleListener {
        @Override
        public boolean onScale(ScaleDetector detector) {
            float m = detector.getScaleFactor();
            GraphicItem item = itemManager.getSelectedItem();

            if (item instanceof ItemGroup) {
                ItemGroup group = (ItemGroup) item;
                ShapeGraphicItem shape = group.getSelectedItem();

                if (shape == null) {
                    return false;
                }

                if (shape.isPinned()) {
                    return false;
                }

                float newRotation = gestureController.computeRotation(shape.getRotation(), m);
                shape.rotate(newRotation, shape.getCenterX(), shape.getCenterY());

            } else if (item instanceof BorderedGraphicItem) {

                float newRotation = gestureController.computeRotation(item.getRotation(), -m);
                item.rotate(newRotation, item.getCenterX(), item.getCenterY());
            } else {
                return true;
            }

            postInvalidateOnAnimation();
            return true;
        }
    }

    /**
     * onDown returns true so the detector keeps tracking and can report double taps.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Cancels the merge scheduled by the first tap so a double tap never also fires it.
            removeCallbacks(mergeRunnable);

            if (lockSelection) {
                listenerDispatcher.dispatchReplace(ItemView.this, downItem, targetItem);
            }
            return true;
        }
    }

    /**
     * Only the boolean from HwAccelerationSupportLoader is used; false falls back to a software
     * layer.
     */
    private void setupLayerType(Context context, String layerType) {
        HwAccelerationSupportLoader detector = new HwAccelerationSupportLoader();
        boolean isSupported = detector.isSupported(context, layerType);
        
        if (isSupported) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // 处理添加水印后的点击事件
        if (watermarkEnabled && clickableWatermark && editTouchHandler.onTouchEvent(event, listenerDispatcher)) {
            return true;
        }

        if (locked) {
            return super.onTouchEvent(event);
        }
        
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Fed every event before the switch, so double taps are detected even when a branch
        // returns early.
        gestureDetector.onTouchEvent(event);

        boolean handled = false;

        switch (MotionEventCompat.getActionMasked(event)) {
            // Resets the per-gesture flags. A down that a handle consumes returns before the
            // selection logic, which keeps the current selection.
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                skipSelect = false;

                gestureHandler.onTouchDown(event);
                longPressArmed = true;
                draggingHandle = false;

                needsReorder = true;
                pendingHandleTouch = false;
                actionFlags |= 0;

                // 选中元素
                if (hasSelectedItem()) {
                    // The handles are tested in a fixed order: control-point helper, bottom-right,
                    // top-left, bottom-left, top-right, then oesRenderer. The rectangles come from
                    // the last onDraw.
                    GraphicItem item = itemManager.getSelectedItem();

                    if (isVisibleOrForced(item)) {
                        if (itemTouchHelper.onDown(event, item)) {
                            scaleDetector.onTouchEvent(event);
                            return true;
                        }

                        // Starts rotate/scale. lastDistance 0 makes the first move only record a
                        // distance, and lastAngle is seeded so the first rotation delta is
                        // measured from this point.
                        if (rectCorner2.contains(event.getX(), event.getY())) {
                            transforming = true;
                            // Initialization rotation/scaling
                            lastDistance = 0;
                            PointF point1 = new PointF(event.getX(), event.getY());
                            lastAngle = GeometryUtils.angleOf(point1, item.getCenter());
                            return true;
                        }

                        if (rectCorner0.contains(event.getX(), event.getY())) {
                            gestureHandler.cancelLongPress();
                            listenerDispatcher.dispatchSingleTap(this, item);
                            return true;
                        }

                        // Dispatches a long press at once. pendingHandleTouch blocks dragging for
                        // the rest of this gesture.
                        if (rectCorner3.contains(event.getX(), event.getY())) {
                            pendingHandleTouch = true;
                            listenerDispatcher.dispatchLongPress(ItemView.this, item);
                            return true;
                        }

                        if (rectCorner1.contains(event.getX(), event.getY())) {
                            draggingHandle = true;
                            return true;
                        }
                        // Writes the shared static GraphicItemConstants.STATE_ACTIVE, so every
                        // reader of that field sees the change.
                        if (oesRenderer.onTouchDown(event)) {
                            GraphicItemConstants.STATE_ACTIVE = 0;
                            gestureHandler.cancelLongPress();
                            return true;
                        }
                    }
                }

                // Remembers the previous selection before selectItemAt replaces it. Replace, swap
                // and merge are reported with both items.
                downItem = itemManager.getSelectedItem();
                ShapeGraphicItem mainParagraph = itemManager.getMainClip();

                if (!lockSelection) {
                    if (selectItemAt(event.getX(), event.getY())) {
                        touchMode = 1;

                        targetItem = itemManager.getSelectedItem();
                        ShapeGraphicItem clip2 = itemManager.getMainClip();

                        // A second down within 200 ms of a selecting down, on a target that
                        // contains the previous point, dispatches a replace and cancels the merge.
                        // For example, downs at 0 ms and 150 ms replace, while a down at 300 ms on
                        // the same item and clip sets tapHandled.
                        if (System.currentTimeMillis() - lastTapTime < 200 && targetItem.containsPoint(lastTouchPoint.x, lastTouchPoint.y)) {
                            removeCallbacks(mergeRunnable);
                            listenerDispatcher.dispatchReplace(ItemView.this, downItem, targetItem);
                        } else if (downItem == targetItem && mainParagraph == clip2 && System.currentTimeMillis() - lastTapTime >= 200) {
                            tapHandled = true;
                        }

                        touchDownTime =System.currentTimeMillis();
                        lastTapTime = System.currentTimeMillis();
                        lastTouchPoint.set(event.getX(), event.getY());
                    } else {
                        touchMode = 0;
                        targetItem = null;
                        gestureHandler.cancelLongPress();
                        listenerDispatcher.dispatchDeselect(ItemView.this, downItem);
                    }
                } else {
                    // With selection locked, no new target is picked. Dragging is allowed only
                    // when the down falls inside the existing selection, and touchDownTime is not
                    // updated, so the 200 ms move delay does not apply.
                    targetItem = null;

                    if (downItem != null && downItem.containsPoint(event.getX(), event.getY())) {
                        touchMode = 1;
                        lastTouchPoint.set(event.getX(), event.getY());
                    } else {
                        touchMode = 0;
                    }
                }

                // Reached by every down that no handle consumed, including misses, where
                // targetItem is null.
                listenerDispatcher.dispatchSwap(ItemView.this, downItem, targetItem);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger stops the long-press arming until scheduleLongPress re-arms it.
                removeLongPressCallback();
                gestureHandler.onPointerDown(event);
                break;
            case MotionEvent.ACTION_MOVE: {
                if (oesRenderer.onTouchMove(event)) {
                    onUpdate();
                    gestureHandler.cancelLongPress();
                    postInvalidateOnAnimation();
                    return true;
                }

                // Handle dragging on the border
                if (draggingHandle) {
                    return true;
                }

                // A move to exactly the last recorded point is dropped.
                if (lastTouchPoint.x == event.getX() && lastTouchPoint.y == event.getY()) {
                    return true;
                }

                // 移动,旋转,缩放
                if (hasSelectedItem()) {
                    long now = System.currentTimeMillis();
                    // Moves within 200 ms of the selecting down, or after a bottom-left handle
                    // press, leave the item where it is. The event is still reported as handled.
                    if ((now - touchDownTime) > 200 && !pendingHandleTouch) {
                        tapHandled = false;

                        GraphicItem item = itemManager.getSelectedItem();

                        if (MotionEventCompat.getPointerCount(event) == 2) {
                            twoFingerGesture = true;
                        }

                        moveItem(event, item);
                    }
                    handled = true;
                }

                // 20 px of travel from the down point in either axis marks the gesture as a move.
                // That stops the up from counting as a tap and cancels the long press.
                if (Math.abs(downX - x) > 20 || Math.abs(downY - y) > 20) {
                    actionFlags |= 2;
                    gestureHandler.cancelLongPress();
                }

                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                // Re-arms long-press scrolling 500 ms after a finger lifts.
                scheduleLongPress();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                GraphicItem item;
                // Clears the frame decorator's edge state on every up or cancel.
                setAttachState(null);
                if (oesRenderer.onTouchUp(event)) {
                    gestureHandler.cancelLongPress();
                    item = itemManager.getSelectedItem();
                    listenerDispatcher.dispatchFocusChange(view, item);
                    return true;
                }

                // When the gesture handler consumes the up, the flags are reset and none of the
                // tap or clamp logic below runs.
                if (gestureHandler.onTouchUp(event)) {
                    actionFlags = 0;
                    return true;
                }

                GraphicItem selectedItem = itemManager.getSelectedItem();
                itemTouchHelper.onUp(selectedItem);
                touchDownTime = 0;
                // After this, actionFlags is exactly 1 only if no move passed the 20 px slop.
                actionFlags |= 1;

                // After a real move, the selected item is clamped. Listeners get a focus change,
                // skipped right after a pinch via skipSelect, or a visibility event when a handle
                // transform was active.
                if (!isSingleAction()) {
                    item = itemManager.getSelectedItem();
                    clampItemBounds(item);
                    if (!transforming) {
                        if (!skipSelect) {
                            listenerDispatcher.dispatchFocusChange(view, item);
                        }
                    } else {
                        listenerDispatcher.dispatchVisibility(view, item);
                    }
                }

                transforming = false;

                // tapHandled wins over the single-tap merge. The merge is delayed 200 ms so a
                // following double tap can cancel it.
                if (tapHandled) {
                    item = itemManager.getSelectedItem();
                    listenerDispatcher.dispatchDoubleTap(view, item);
                } else if (isSingleAction()) {
                    removeCallbacks(mergeRunnable);
                    postDelayed(mergeRunnable, 200L);
                }

                skipSelect = false;
                tapHandled = false;
                gestureHandler.disableSelectionMode();

                // Ends an edit-handle drag with a screen point, returning before the controller
                // reset and reorder below.
                if (draggingHandle) {
                    item = itemManager.getSelectedItem();
                    PointF dragPoint = computeDragPoint(rectCorner1, event);
                    listenerDispatcher.dispatchMove(this, item, dragPoint);
                    return true;
                }

                gestureController.reset();

                // A plain tap on the selected item moves it to the front of the list.
                if (actionFlags == 1) {
                    item = itemManager.getSelectedItem();
                    itemManager.bringItemToFront(item);
                }

                actionFlags = 0;
                twoFingerGesture = false;
                // May post an animation that brings a group's main clip back up to a scale of 0.1.
                handled = applyImageScaleLimit(view, false);

                // 松手时 检测是否超出了最小尺寸
                clampItemBounds(itemManager.getSelectedItem());

                postInvalidateOnAnimation();
                onUpdate();
                break;
            }
        }

        // Both calls may feed the same event to scaleDetector, the second only when no handle
        // transform is active.
        handled = forwardToScaleDetector(event, handled);
        handled = dispatchToScaleDetector(event, handled);
        
        // While an item is selected the event is always reported as consumed, so the view keeps
        // receiving the rest of the gesture.
        return itemManager.getSelectedItem() == null ? handled : true;
    }

    /**
     * Applies only to a selected group. When the main clip's scale is below 0.1, an
     * ItemScaleAnimator is posted from that scale to 0.1, centred on the group's selected shape.
     */
    private boolean applyImageScaleLimit(View mainView2, boolean handled) {
        // Prevent the image from shrinking too small
        if (itemManager.getSelectedItem() != null) {
            if (itemManager.getSelectedItem() instanceof ItemGroup) {
                if (getSelectedImageItemCurrentScale() < 0.1f) {
                    RectF rectF = ((ItemGroup) (itemManager.getSelectedItem())).getSelectedItem().getBounds();
                    if (rectF != null) {
                        mainView2.post(new ItemScaleAnimator(this, getSelectedImageItemCurrentScale(), 0.1f, rectF.centerX(), rectF.centerY(), listenerDispatcher));
                        handled = true;
                    }
                }
            }
        }
        return handled;
    }

    /**
     * Feeds the detector and reports the event as handled whenever a selected item exists and the
     * view is not frozen.
     */
    private boolean forwardToScaleDetector(MotionEvent event, boolean handled) {
        GraphicItem item = itemManager.getSelectedItem();

        if (canHandleGesture(item)) {
            scaleDetector.onTouchEvent(event);
            return true;
        }

        return handled;
    }

    /**
     * The controller limits the move using the shape's own bounds against its outer bounds. The
     * host state, a rotate event and a release event are then sent.
     */
    private void moveShape(ShapeGraphicItem shape, float distanceX, float distanceY) {
        RectF src = shape.getShape().getBoundsRect();
        RectF dst  = shape.getBounds();
        
        // Call the controller and compute position based on src and dst
        PointF offset = gestureController.computePosition(distanceX, distanceY, src, dst);
        shape.translate(offset.x, offset.y);

        refreshHostState();
        listenerDispatcher.dispatchRotate(this, shape);
        onUpdate();
    }

    /**
     * Move the item position
     */
    private void moveItem(MotionEvent event, GraphicItem item) {
        if (item instanceof ItemGroup || (isFrozen() && !ItemTypes.isPhoto(item))) {
            return;
        }

        // Drag
        if (itemTouchHelper.isActive(item)) {
            return;
        }

        PointF centerPoint = item.getCenter();

        if (transforming && !twoFingerGesture) {
            float scaleX = calcScaleFactor(event.getX(), event.getY(), item);
            float rotationAngle = calcRotateAngle(event.getX(), event.getY(), item);

            // The new angle is stored with setDegree and applied around the current centre. The
            // scale uses the centre read before the rotation.
            item.setDegree(rotationAngle);
            item.rotate(rotationAngle, item.getCenterX(), item.getCenterY());
            item.scale(scaleX, centerPoint.x, centerPoint.y);

            refreshHostState();

            listenerDispatcher.dispatchEnter(this, item);
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (touchMode == 1) {
            // The drag delta is measured from the last recorded point, which is then advanced, so
            // each move applies only its own step.
            if (!twoFingerGesture && lastTouchPoint != null) {
                float dx = event.getX() - lastTouchPoint.x;
                float dy = event.getY() - lastTouchPoint.y;
                lastTouchPoint.set(event.getX(), event.getY());

                moveBorderedItem((BorderedGraphicItem) item, dx, dy);
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
    }

    /**
     * TextItem uses its inset bounds as the outer limit. The first drag step of each gesture
     * brings the item to the front once, because needsReorder is set on every down.
     */
    private void moveBorderedItem(BorderedGraphicItem borderItem, float distanceX, float distanceY) {
        RectF src = borderItem.getRectBounds();
        RectF dst = borderItem.getBounds();
        
        if (borderItem instanceof TextItem) {
            dst = ItemTextUtils.getInsetBounds((TextItem) borderItem);
        }

        // Call controller to compute the offset
        PointF offset = gestureController.computePosition(distanceX, distanceY, src, dst);
        borderItem.translate(offset.x, offset.y);

        // Bring to the front
        if (needsReorder) {
            itemManager.bringItemToFront(borderItem);
            needsReorder = false;
        }

        listenerDispatcher.dispatchRotate(this, borderItem);
        refreshHostState();
    }

    /**
     * The callback becomes the dispatcher's host.
     */
    public void setOnAttachStateChangedListener(ItemLoadCallback callback) {
        listenerDispatcher.setItemHost(callback);
    }

    public void addActionListener(ItemActionListener listener) {
        listenerDispatcher.addListener(listener);
    }

    public void removeActionListener(ItemActionListener listener) {
        listenerDispatcher.removeListener(listener);
    }

    public boolean isFrozen() {
        return frozen;
    }

    /**
     * Forwards the gesture handler's update to listeners as a release event.
     */
    @Override
    public void onUpdate() {
        listenerDispatcher.dispatchRelease();
    }

    // Whether the point hits one of the handles
    public boolean containsPoint(float x, float y) {
        return rectCorner0.contains(x, y) ||
                rectCorner1.contains(x, y) ||
                rectCorner2.contains(x, y) ||
                itemTouchHelper.containsPoint(x, y);
    }

    /**
     * Does nothing for a pinned shape inside a group; otherwise repaints and sends a visibility
     * event for the selection.
     */
    @Override
    public void onScaleBegin(app.gesture.ScaleDetector scaleEvent) {
        if (hasSelectedItem()) {
            GraphicItem item = itemManager.getSelectedItem();
            
            if (item instanceof ItemGroup) {
                ItemGroup group = (ItemGroup) item;
                ShapeGraphicItem shape = group.getSelectedItem();

                if (shape.isPinned()) {
                    return;
                }
            }
            
            ViewCompat.postInvalidateOnAnimation(this);
            listenerDispatcher.dispatchVisibility(this, item);
        }
    }

    @Override
    public void onScaleEnd(app.gesture.ScaleDetector scaleEvent) {
        // Makes the next up skip its focus-change dispatch.
        skipSelect = true;
    }

    /**
     * Growth is allowed only while the relevant scale is below 5.0, and shrinking is always
     * allowed. For example, at scale 5.2 a factor of 1.1 is ignored and 0.9 is applied. Groups
     * scale their selected shape, and not while frozen. Bordered items use their own point scale
     * and TextItem's inset bounds. Host state and enter events go out even when no scaling
     * happened.
     */
    @Override
    public void onScale(MotionEvent event, float scaleFactor, float startX, float startY) {
        if (hasSelectedItem()) {
            GraphicItem item = itemManager.getSelectedItem();

            if (item instanceof ItemGroup) {
                ItemGroup group = (ItemGroup) item;
                ShapeGraphicItem shape = group.getSelectedItem();

                if (shape.isPinned()) {
                    return;
                }

                if (!frozen && (getSelectedImageItemCurrentScale() < 5.0f || scaleFactor < 1.0f)) {
                    // Call controller for scaling calculation
                    RectF src = shape.getShape().getBoundsRect();
                    RectF dst = shape.getBounds();
                    float newScaleX = gestureController.computeScale(scaleFactor, src, dst);
                    shape.scale(newScaleX, shape.getCenterX(), shape.getCenterY());
                }
            } else if (item instanceof BorderedGraphicItem) {
                if (item.getPointScale() < 5.0f || scaleFactor < 1.0f) {
                    RectF src = item.getRectBounds();
                    RectF dst = item.getBounds();
                    
                    if (item instanceof TextItem) {
                        dst = ItemTextUtils.getInsetBounds((TextItem) item);
                    }
                    
                    // delegate the controller to compute the newScale
                    float newScale = gestureController.computeScale(scaleFactor, src, dst);
                    item.scale(newScale, item.getCenterX(), item.getCenterY());
                }
            }

            refreshHostState();
            ViewCompat.postInvalidateOnAnimation(this);
            listenerDispatcher.dispatchEnter(this, item);
        }
    }

    @Override
    public void onSingleTap(MotionEvent motionEvent) {

    }

    /**
     * Turns off oesRenderer and gives long-press haptic feedback even if the system setting
     * disables it. The item is then reported through dispatchRemove.
     */
    @Override
    public void onItemSelected(GraphicItem item) {
        if (oesRenderer != null) {
            oesRenderer.setEnabled(false);
        }
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        listenerDispatcher.dispatchRemove(item);
    }

    @Override
    public void onFling(MotionEvent ev, float lastTouchX, float lastTouchY, float lastDeltaX, float lastDeltaY) {

    }

    // 滚动
    @Override
    public void onScroll(MotionEvent e, float offsetX, float offsetY) {
        GraphicItem item = itemManager.getSelectedItem();
        
        if (ItemTypes.isVideoMuted(item)) {
            gestureHandler.onScroll(e, offsetX, offsetY);
            return;
        }

        if (itemTouchHelper.onMove(offsetX, offsetY, item)) {
            return;
        }

        if (!ItemTypes.isVideo(item)) {
            return;
        }
        
        if (frozen) {
            return;
        }

        if (longPressArmed) {
            ShapeGraphicItem shape = itemManager.getMainClip();
            
            if (shape == null) {
                return;
            }
            
            moveShape(shape, offsetX, offsetY);
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public void onDown(MotionEvent e) {

    }

    @Override
    public void onItemLongPressed(GraphicItem item) {
        AppLog.error(TAG, StringDecoder.decode("", ""));
        // Reports a long press on an item through dispatchScale.
        listenerDispatcher.dispatchScale(this, item);
    }

    /**
     * Items first, then the selected item's border and handles, then the crosshair on top. Drawing
     * the handles also refreshes the hit rectangles used by onTouch.
     */
    @Override
    public void onDraw(Canvas canvas) {
        GraphicItem item = itemManager.getSelectedItem();
        // draw the items stored in the list
        drawItems(canvas);
        // draw selected item's border and handles
        drawItem(canvas, item);
        drawIndicator(canvas, item);
    }

    @Override
    public void postInvalidateOnAnimation() {
        super.postInvalidateOnAnimation();
    }

    public void setAttachState(ItemFlags state) {
        borderDrawer.setEdgeConfig(state, true);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void setShowWatermark(boolean show) {
        watermarkEnabled = show;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void setClickableWatermark(boolean clickable) {
        clickableWatermark = clickable;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Only one item is forced at a time. The previous one has its dirty flag cleared and the new
     * one has it set.
     */
    public void setForcedRenderItem(GraphicItem item) {
        if (forcedItem != null) {
            forcedItem.setDirty(false);
        }

        forcedItem = item;

        if (forcedItem != null) {
            forcedItem.setDirty(true);
        }
    }

    // 旋转/缩放指示器
    public void setAllowRenderBounds(boolean allow) {
        allowRenderBounds = allow;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    // 显示编辑
    public void setShowEdit(boolean show) {
        showEdit = show;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void setShowResponsePointer(boolean showResponsePointer) {
        this.showResponsePointer = showResponsePointer;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void setLock(boolean lock) {
        locked = lock;
    }

    public void setLockSelection(boolean lockSelection) {
        this.lockSelection = lockSelection;
    }

    public void setFreeze(boolean freeze) {
        this.frozen = freeze;
    }

    public void setEditBtnScale(float editBtnScale) {
        this.editBtnScale = editBtnScale;
    }

    /**
     * Hands the item to the gesture handler and disables oesRenderer until onItemSwapped enables
     * it again.
     */
    public void setSwapImageItem(GraphicItem bkItem) {
        if (gestureHandler != null) {
            gestureHandler.setSelectedItem(bkItem);
        }
        if (oesRenderer != null) {
            oesRenderer.setEnabled(false);
        }
        listenerDispatcher.dispatchRemove(bkItem);
    }

    @Override
    public void onItemSwapped(GraphicItem fromItem, GraphicItem toItem) {
        AlreViaHelper snapEnabled = oesRenderer;
        
        if (snapEnabled != null) {
            snapEnabled.setEnabled(true);
        }
        
        listenerDispatcher.dispatchSwapItems(fromItem, toItem);
    }

    /**
     * Clamps the graphic item bounds so its width/height meet a minimum threshold.
     */
    public void clampItemBounds(GraphicItem item) {
        if (!hasSelectedItem()) return;
        
        if (item instanceof BorderedGraphicItem) {
            BorderedGraphicItem borderItem = (BorderedGraphicItem) item;
            PointF offset = new PointF(0, 0);
            
            RectF bounds1 = borderItem.getRectBounds();
            RectF bounds2 = borderItem.getBounds();

            if ((bounds1.right - bounds2.left) < minSizePx) {
                offset.x = (bounds1.right - bounds2.left) - minSizePx;
            }
            if ((bounds2.right - bounds1.left) < minSizePx) {
                offset.x = minSizePx - (bounds2.right - bounds1.left);
            }

            if ((bounds1.bottom - bounds2.top) < minSizePx) {
                offset.y = (bounds1.bottom - bounds2.top) - minSizePx;
            }
            if ((bounds2.bottom - bounds1.top) < minSizePx) {
                offset.y = minSizePx - (bounds2.bottom - bounds1.top);
            }

            if (offset.x != 0 || offset.y != 0) {
                borderItem.translate(offset.x, offset.y);
            }
        }
    }
}
