/*
 * Holds one drawing stroke, an Android Path with its edit mode, color and stroke width, and paints
 * it onto a Canvas. Callers pass in a shared Paint. applyStroke loads this stroke's color and
 * width into it, then draw picks the cap and fill style for the mode. drawOutline handles eraser
 * strokes, which draw skips. The path is held by reference, so transform and any change made
 * through getPath alter it in place.
 */
package app.draw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.torsavia.slideshow.photo.edit.widget.PhotoEditView;

import edit.EditMode;

public class BrushPath {

    private EditMode style;
    protected Path path;
    private int color;
    private float strokeWidth;


    /**
     * The shorter constructors chain down to the full one, defaulting to a fresh Path, FREEHAND,
     * Color.RED and PhotoEditView.BASE_STROKE_WIDTH.
     */
    public BrushPath() {
        this(new Path());
    }

    public BrushPath(Path path) {
        this(path, EditMode.FREEHAND);
    }

    public BrushPath(Path path, EditMode style) {
        this(path, style, Color.RED);
    }

    public BrushPath(Path path, EditMode style, int color) {
        this(path, style, color, PhotoEditView.BASE_STROKE_WIDTH);
    }

    public BrushPath(Path path, EditMode style, int color, float strokeWidth) {
        this.path = path;
        this.style = style;
        this.color = color;
        this.strokeWidth = strokeWidth;

        // Only eraser paths get the even-odd fill rule; other modes keep the Path's existing fill
        // type.
        if (style == EditMode.ERASER) {
            path.setFillType(Path.FillType.EVEN_ODD);
        }
    }

    public int getColor() {
        return color;
    }

    public EditMode getStyle() {
        return style;
    }

    public Path getPath() {
        return path;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void applyStroke(Canvas canvas, Paint strokePaint) {
        strokePaint.setColor(color);
        strokePaint.setStrokeWidth(strokeWidth);

        draw(canvas, strokePaint);
    }

    /**
     * Called directly rather than through applyStroke, the paint keeps whatever color and width
     * the caller last set. ERASER and any other unlisted mode fall to default and return without
     * drawing.
     */
    public void draw(Canvas canvas, Paint strokePaint) {
        //更新笔触
        final Paint.Cap strokeCap;
        final Paint.Style paintStyle;

        switch (style) {
            case FREEHAND:
                strokeCap = Paint.Cap.ROUND;
                paintStyle = Paint.Style.STROKE;
                break;
            case ARROW:
                strokeCap = Paint.Cap.BUTT;
                paintStyle = Paint.Style.FILL;
                break;
            case CIRCLE:
            case RECT:
                strokeCap = Paint.Cap.ROUND;
                paintStyle = Paint.Style.STROKE;
                break;
            default:
                return;
        }
        strokePaint.setStrokeCap(strokeCap);
        strokePaint.setStyle(paintStyle);
        canvas.drawPath(path, strokePaint);
    }

    public void drawOutline(Canvas canvas, Paint strokePaint) {
        if (style == EditMode.ERASER) {
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            strokePaint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, strokePaint);
        }
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setStyle(EditMode style) {
        this.style = style;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void transform(Matrix transformMatrix) {
        path.transform(transformMatrix);
    }

}
