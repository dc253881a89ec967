package alrevia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * CrosshairGuideDrawer is responsible for drawing a "crosshair" guide on a Canvas.
 * The crosshair consists of a vertical and horizontal dashed line drawn at specified
 * coordinates and with a given half-length.
 */
public class CrosshairGuideDrawer
{
    private Context context;

    // The paint object that defines the style of the lines
    private Paint guidePaint;

    // Paths used to define the vertical and horizontal lines
    private Path verticalPath   = new Path();
    private Path horizontalPath = new Path();

    /**
     * Private constructor for CrosshairGuideDrawer.
     *
     * @param context The context; may not be null.
     * @param lineWidth    The width of the lines in the crosshair.
     * @param lineColor   The color of the lines in the crosshair.
     * @throws IllegalArgumentException if the context is null.
     */
    private CrosshairGuideDrawer(Context context, float lineWidth, int lineColor)
    {
        if (context == null) {
            throw new IllegalArgumentException("mContext may not be null");
        }

        this.context = context;

        // Initialize the paint with anti-aliasing for smooth lines
        this.guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.guidePaint.setColor(lineColor);
        this.guidePaint.setStyle(Paint.Style.STROKE);
        this.guidePaint.setStrokeWidth(lineWidth);

        // Create a dashed path effect for the lines
        DashPathEffect pathEff = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
        this.guidePaint.setPathEffect(pathEff);
    }

    /**
     * Creates a new instance of CrosshairGuideDrawer.
     *
     * @param context The context; may not be null.
     * @param width    The width of the lines in the crosshair.
     * @param color   The color of the lines in the crosshair.
     * @return A new instance of CrosshairGuideDrawer.
     */
    public static CrosshairGuideDrawer create(Context context, float width, int color)
    {
        return new CrosshairGuideDrawer(context, width, color);
    }

    /**
     * Draws the crosshair on the provided Canvas at the specified coordinates.
     *
     * @param canvas The canvas on which to draw the crosshair.
     * @param x      The x-coordinate of the center of the crosshair.
     * @param y      The y-coordinate of the center of the crosshair.
     * @param halfLength The half-length of the crosshair lines.
     */
    public void drawCross(Canvas canvas, float x, float y, float halfLength)
    {
        // Reset and define the vertical line path
        verticalPath.reset();
        verticalPath.moveTo(x, y - halfLength);
        verticalPath.lineTo(x, y + halfLength);

        // Reset and define the horizontal line path
        horizontalPath.reset();
        horizontalPath.moveTo(x - halfLength, y);
        horizontalPath.lineTo(x + halfLength, y);

        // Draw the vertical and horizontal lines on the canvas
        canvas.drawPath(verticalPath, guidePaint);
        canvas.drawPath(horizontalPath, guidePaint);
    }
}
