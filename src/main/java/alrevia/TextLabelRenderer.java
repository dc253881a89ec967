/*
 * Draws the shape behind a text label: a four-cornered path built from text points shifted outward
 * by the label's padding and border, then filled or stroked. draw() is the only entry point. It
 * compares the current BorderStyle and points with a private snapshot (lastLabel, lastPoints) and
 * rebuilds corners, path and gradient only when the points, type, text or font change. Stroke
 * style and corner radius are updated only when their values move by more than epsilon. The label
 * and points array are kept by reference, so changes the caller makes to them show up at the next
 * draw.
 */
package alrevia;

import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;

import java.util.Arrays;

import app.model2.BorderStyle;

public class TextLabelRenderer {
    private final String tag = "TextLabel";

    /**
     * Tolerance for every float comparison here: differences up to 0.001 count as unchanged.
     */
    private final float epsilon = 0.001f;

    /**
     * Scales padding, border offset and the radius for non-pill labels; nothing in this class
     * assigns it, so it stays 1.0.
     */
    private float zoom = 1.0f;

    private int labelDensity;

    /**
     * Polygon corners in drawing order; corners[0] and corners[2] are treated as opposite corners
     * for bounds.
     */
    private final PointF[] corners = new PointF[4];
    private final RectF bounds = new RectF();
    private final Path path;
    private Paint paint;

    private BorderStyle label;
    /**
     * Snapshot of the values used at the last draw; draw() compares against it to skip work.
     */
    private final BorderStyle lastLabel;

    /**
     * Copy of the point values taken at the last corner rebuild.
     */
    private final float[] lastPoints = new float[10];

    private float[] points;

    public TextLabelRenderer(BorderStyle label, float[] points) {
        this(label, points, null);
    }

    /**
     * A supplied paint replaces the default anti-aliased one, but its style is forced to FILL
     * either way.
     */
    public TextLabelRenderer(BorderStyle label, float[] points, Paint p) {
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.points = points;
        this.label = label;
        this.lastLabel = new BorderStyle();
        this.path = new Path();
        if (p != null) this.paint = p;
        this.paint.setStyle(Paint.Style.FILL);
    }

    /**
     * True only when all ten entries are within epsilon. Entries 8 and 9 are never used for
     * corners, but a change there still forces a rebuild.
     */
    private boolean pointsUnchanged() {
        return Math.abs(points[0] - lastPoints[0]) <= epsilon &&
                Math.abs(points[1] - lastPoints[1]) <= epsilon &&
                Math.abs(points[2] - lastPoints[2]) <= epsilon &&
                Math.abs(points[3] - lastPoints[3]) <= epsilon &&
                Math.abs(points[4] - lastPoints[4]) <= epsilon &&
                Math.abs(points[5] - lastPoints[5]) <= epsilon &&
                Math.abs(points[6] - lastPoints[6]) <= epsilon &&
                Math.abs(points[7] - lastPoints[7]) <= epsilon &&
                Math.abs(points[8] - lastPoints[8]) <= epsilon &&
                Math.abs(points[9] - lastPoints[9]) <= epsilon;
    }

    // Offsets added to the four text points to get the label corners, by label type
    private float[] cornerOffsets(int cornerType) {
        // Returns x,y offset pairs for corners 0..3, with signs (+,+), (-,+), (-,-), (+,-). With
        // padding (4,2), zoom 1 and type 3, corner 0 is point 0 plus (4,2) and corner 2 is point 2
        // plus (-4,-2).
        float offsetX = label.getLabelPadding()[0] * zoom;
        float offsetY = label.getLabelPadding()[1] * zoom;
        float baseStroke = label.getLabelBorder() * zoom;
        float[] result = new float[8];

        switch (cornerType) {
            case 6:
            case 7:
                // Types 6 and 7 also add half the border width, so padding (4,2) with border 2
                // moves corner 0 by (5,3).
                result[0] = offsetX + baseStroke / 2f;
                result[1] = offsetY + baseStroke / 2f;
                result[2] = -offsetX - baseStroke / 2f;
                result[3] = offsetY + baseStroke / 2f;
                result[4] = -offsetX - baseStroke / 2f;
                result[5] = -offsetY - baseStroke / 2f;
                result[6] = offsetX + baseStroke / 2f;
                result[7] = -offsetY - baseStroke / 2f;
                return result;

            case 3:
                result[0] = offsetX;
                result[1] = offsetY;
                result[2] = -offsetX;
                result[3] = offsetY;
                result[4] = -offsetX;
                result[5] = -offsetY;
                result[6] = offsetX;
                result[7] = -offsetY;
                return result;

            case 4:
                // Doubles the x offset for corners 0 and 2 only: with padding x 4, corner 0 shifts
                // 8 while corner 1 shifts -4.
                result[0] = offsetX * 2.0f;
                result[1] = offsetY;
                result[2] = -offsetX;
                result[3] = offsetY;
                result[4] = -offsetX * 2.0f;
                result[5] = -offsetY;
                result[6] = offsetX;
                result[7] = -offsetY;
                return result;

            case 5:
                result[0] = offsetX * 2.0f;
                result[1] = offsetY;
                result[2] = -offsetX;
                result[3] = offsetY;
                result[4] = -offsetX * 2.0f;
                result[5] = -offsetY;
                result[6] = offsetX;
                result[7] = -offsetY;
                return result;

            case -1:
            case 0:
            case 1:
            case 2:
                result[0] = offsetX;
                result[1] = offsetY;
                result[2] = -offsetX;
                result[3] = offsetY;
                result[4] = -offsetX;
                result[5] = -offsetY;
                result[6] = offsetX;
                result[7] = -offsetY;
                return result;

            // Unknown types get zero offsets, so the corners sit exactly on the text points.
            default:
                return new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};
        }
    }

    // Start and end point of the gradient line for the given gradient angle
    private float[] edgeLineForAngle(int angle) {
        // Picks two corners as gradient start and end for the eight supported angles. Any other
        // angle returns null, and updateShader then keeps whatever shader was set before.
        switch (angle) {
            case 90:
                return new float[]{corners[2].x, corners[2].y, corners[1].x, corners[1].y};
            case 135:
                return new float[]{corners[2].x, corners[2].y, corners[0].x, corners[0].y};
            case 270:
                return new float[]{corners[0].x, corners[0].y, corners[3].x, corners[3].y};
            case 315:
                return new float[]{corners[0].x, corners[0].y, corners[2].x, corners[2].y};
            case 45:
                return new float[]{corners[3].x, corners[3].y, corners[1].x, corners[1].y};
            case 225:
                return new float[]{corners[1].x, corners[1].y, corners[3].x, corners[3].y};
            case 180:
                return new float[]{corners[1].x, corners[1].y, corners[0].x, corners[0].y};
            case 0:
                return new float[]{corners[3].x, corners[3].y, corners[2].x, corners[2].y};
            default:
                return null;
        }
    }

    private boolean hasNullCorners() {
        return corners[0] == null || corners[1] == null || corners[2] == null || corners[3] == null;
    }

    /**
     * Rebuilds the path right after the corners change, so the drawn path always matches them.
     */
    private void computeCorners() {
        float[] offsets = cornerOffsets(label.getLabelType());
        this.corners[0] = new PointF(points[0] + offsets[0], points[1] + offsets[1]);
        this.corners[1] = new PointF(points[2] + offsets[2], points[3] + offsets[3]);
        this.corners[2] = new PointF(points[4] + offsets[4], points[5] + offsets[5]);
        this.corners[3] = new PointF(points[6] + offsets[6], points[7] + offsets[7]);
        bounds.set(corners[0].x, corners[0].y, corners[2].x, corners[2].y);
        rebuildPath();
    }

    /**
     * With no colours the shader is cleared. Otherwise a null positions array spreads the colours
     * evenly along the edge line, and CLAMP extends the end colours beyond it.
     */
    private void updateShader() {
        if (label.getLabelColor() == null) {
            paint.setShader(null);
        } else {
            float[] line = edgeLineForAngle(label.getAngle());
            if (line != null) {
                paint.setShader(
                        new LinearGradient(
                                line[0], line[1], line[2], line[3],
                                label.getLabelColor(), null, Shader.TileMode.CLAMP
                        )
                );
            }
        }
    }

    private void updateCornerRadius() {
        float desiredRadius = label.getLabelRadius();
        float finalRadius;
        // Type 3 uses half the vertical distance between corners 3 and 0, divided by labelDensity,
        // which rounds the ends fully. For example, corners 40 apart with density 2 give radius
        // 10.
        if (label.getLabelType() == 3) {
            finalRadius = ((corners[3].y - corners[0].y) / 2f) / (float) labelDensity;
        } else {
            finalRadius = desiredRadius * zoom;
        }
        // A new path effect is made only when the radius actually changed; a radius at or below
        // epsilon removes rounding.
        if (Math.abs(finalRadius - lastLabel.getLabelRadius()) > epsilon) {
            CornerPathEffect effect = (finalRadius > epsilon)
                    ? new CornerPathEffect(finalRadius)
                    : (null);
            paint.setPathEffect(effect);
            lastLabel.setLabelRadius(finalRadius);
        }
    }

    private void rebuildPath() {
        path.reset();
        path.moveTo(corners[0].x, corners[0].y);
        path.lineTo(corners[1].x, corners[1].y);
        path.lineTo(corners[2].x, corners[2].y);
        path.lineTo(corners[3].x, corners[3].y);
        path.close();
    }

    public void draw(Canvas canvas) {
        // Type -1 draws nothing.
        if (label.getLabelType() == -1) return;
        // A positive border switches to STROKE at the unzoomed border width; a zero border returns
        // to FILL.
        if (Math.abs(label.getLabelBorder() - lastLabel.getLabelBorder()) > epsilon) {
            if (label.getLabelBorder() > epsilon) {
                paint.setStrokeWidth(label.getLabelBorder());
                paint.setStyle(Paint.Style.STROKE);
            } else {
                paint.setStyle(Paint.Style.FILL);
            }
            lastLabel.setLabelBorder(label.getLabelBorder());
        }

        // Null corners force a rebuild on the first draw.
        boolean needRecalcCorners =
                hasNullCorners() ||
                        (!pointsUnchanged() ||
                                label.getLabelType() != lastLabel.getLabelType() ||
                                !TextUtils.equals(lastLabel.getText(), label.getText()) ||
                                !TextUtils.equals(lastLabel.getFont(), label.getFont()));

        if (needRecalcCorners) {
            computeCorners();
            updateShader();

            // Records the values the geometry was built from, so the next draw with the same input
            // skips the rebuild.
            lastLabel.setText(label.getText());
            lastLabel.setFont(label.getFont());
            lastLabel.setLabelType(label.getLabelType());
            lastLabel.setLabelColor(label.getLabelColor());

            System.arraycopy(points, 0, lastPoints, 0, points.length);
        }

        // A colour change with unchanged geometry rebuilds only the shader.
        if (!Arrays.equals(lastLabel.getLabelColor(), label.getLabelColor())) {
            updateShader();
            lastLabel.setLabelColor(label.getLabelColor());
        }

        // Runs on every draw because the radius and zoom are not part of the rebuild check.
        updateCornerRadius();
        canvas.drawPath(path, paint);
    }
}
