/*
 * Models a text item on top of BorderedGraphicItem, with text, color, alignment, font path and a
 * BorderStyle model that Gson saves under short keys. The constructor seeds font, color,
 * alignment, model and clipInfo from PrefsFacade, then builds paints and renderers that are given
 * the model, paint and originalPoints. Drawing shows the selection background and border only
 * while the item is selected, using originalPoints indices 0, 1, 4 and 5 as the content corners
 * and 8 and 9 as the zoom pivot. saveState and restoreState round-trip the text attributes through
 * savedState behind a marker flag. The alignment, color and font setters also write the new value
 * back to preferences.
 */
package com.jalralin.graphicproc.graphicsitems;

import slideshow.videomaker.music.photoslideshow.R;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import app.report.CrashReporter;
import app.model2.BorderStyle;
import app.graphic.edit.BackgroundRenderer;
import app.graphic.edit.StrokeRenderer;
import app.graphic.edit.TextRenderer;
import app.prefs2.PrefsFacade;
import com.google.gson.annotations.SerializedName;
import app.util.AppLog;
import app.util.DensityUtils;
import app.util.DeviceUtils;
import app.util.FloatArrayUtils;
import app.util.TypefaceLoader;

import com.jalralin.graphicproc.exception.ItemIllegalStateException;

import keyframe.EffectKeyframeHandler;

import strings.StringDecoder;

import java.util.Arrays;
import java.util.Objects;

public class TextItem extends BorderedGraphicItem {
    /**
     * These keys name savedState entries and are filled once in the static block when the class
     * loads.
     */
    public static final String TAG;
    public static final String KEY_COLOR;
    public static final String KEY_SPARE;
    public static final String KEY_ALIGNMENT;
    public static final String KEY_FONT_NAME;

    @SerializedName("TI_1")
    private String textContent;

    /**
     * -1 is opaque white as an ARGB int, but the constructor replaces it with the preference
     * value.
     */
    @SerializedName("TI_2")
    private int textColor = -1;

    /**
     * reloadFont replaces this default with a value derived from screen width.
     */
    @SerializedName("TI_3")
    private int textFontSize = 24;

    @SerializedName("TI_4")
    private Layout.Alignment textAlignment = Layout.Alignment.ALIGN_NORMAL;

    /**
     * The constructor sets this to SRC_IN, and within this class it is otherwise read only by
     * contentEquals.
     */
    @SerializedName("TI_5")
    private PorterDuff.Mode textBlendMode;

    @SerializedName("TI_6")
    private String fontPath;

    @SerializedName("TI_7")
    private boolean strokeEnabled = false;

    @SerializedName("TI_8")
    private boolean hasBackground;

    /**
     * Passed to all three renderers, and clone deep-copies it so a copy and its source never share
     * the model.
     */
    @SerializedName("TI_9")
    private BorderStyle textModel;

    @SerializedName("SI_11")
    private boolean textVisible;

    @SerializedName("SI_12")
    private float letterSpacing;

    @SerializedName("SI_13")
    private float lineSpacing;

    /**
     * Read once from color resources in the constructor.
     */
    private final int borderColor;
    private final int strokeColor;
    private final int backgroundColor;
    private final TextPaint textPaint;
    private final Paint outlinePaint;
    private final Paint shapePaint;
    private final TextRenderer textRenderer;
    private final StrokeRenderer strokeRenderer;
    private final BackgroundRenderer backgroundRenderer;

    /**
     * Transient fields are not saved; after Gson restores an item, renderer3 is rebuilt by
     * getController, and getLineCount reports 0 while layout is null.
     */
    private transient Paint erasePaint;
    private transient StaticLayout layout;
    private transient Typeface typeface;
    private transient EffectKeyframeHandler renderer3;
    /** Width-to-height ratio of the canvas the item was laid out on (set when a new text is made). */
    private transient float canvasRatio;

    private final Matrix matrixA;
    private final Matrix matrixB;
    private final Matrix matrixC;
    private final float[] scratchValues;

    static {
        TAG = StringDecoder.decode("", "");
        KEY_COLOR = StringDecoder.decode("", "");
        KEY_SPARE = StringDecoder.decode("", "");
        KEY_ALIGNMENT = StringDecoder.decode("", "");
        KEY_FONT_NAME = StringDecoder.decode("", "");
    }

    public TextItem(Context context) {
        super(context);
        this.textVisible = true;
        this.textBlendMode = PorterDuff.Mode.SRC_IN;
        this.fontPath = StringDecoder.decode("", "");

        this.matrixA = new Matrix();
        this.matrixB = new Matrix();
        this.matrixC = new Matrix();
        this.scratchValues = new float[10];

        // Replaces the fontPath default assigned a few lines above with the stored preference.
        this.fontPath = PrefsFacade.readStringSetting(context);

        this.textColor = PrefsFacade.readIntNegOne(context);
        this.textAlignment = PrefsFacade.readAlignment(context);
        // Uses this.context, which the superclass constructor has already set.
        this.textModel = PrefsFacade.readTrackInfo(this.context);

        this.borderColor = this.context.getResources().getColor(R.color.item_border_color);
        this.strokeColor = this.context.getResources().getColor(R.color.text_stroke_color);
        this.backgroundColor = this.context.getResources().getColor(R.color.text_background_color);
        // 23 dp in pixels, used to inset the stroke rectangle and passed to StrokeRenderer.
        this.padding = DensityUtils.dpToPx(this.context, 23.0f);

        this.textPaint = new TextPaint(1);
        this.textPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        this.outlinePaint = new Paint(1);
        this.outlinePaint.setColor(this.borderColor);
        this.outlinePaint.setStyle(Paint.Style.STROKE);
        this.outlinePaint.setStrokeWidth((float) DensityUtils.dpToPx(this.context, 2.0f));

        this.shapePaint = new Paint(1);

        // The renderers are created only after textModel, textPaint and padding are set, because
        // those values are handed to them here; building them earlier would pass null or zero.
        this.textRenderer = createTextRenderer();
        this.strokeRenderer = createStrokeRenderer();
        this.backgroundRenderer = new BackgroundRenderer(this.context, this.textModel);

        // DST_OUT erases the destination wherever this paint draws.
        this.erasePaint = new Paint(3);
        this.erasePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        this.erasePaint.setFilterBitmap(true);

        // Color.parseColor throws IllegalArgumentException if the string is not a color.
        this.color = Color.parseColor(StringDecoder.decode("", ""));

        this.clipInfo = PrefsFacade.readEntityCopy(context);
    }

    private void updateLayout() {

    }

    private void drawBackground(Canvas canvas) {
        // save and restore keep the item matrix from leaking into later drawing on the same
        // canvas.
        canvas.save();
        canvas.concat(this.matrix);

        if (this.selected) {
            // Dividing margin by scale keeps the on-screen corner radius constant once the matrix
            // scales it; for example, margin 20 at scale 2 becomes 10 in item space, which draws
            // as 20.
            float radius = (float) (this.margin / this.scale);

            if (hasBackground()) {
                this.shapePaint.setStyle(Paint.Style.FILL);
                this.shapePaint.setColor(this.backgroundColor);
                // The rectangle runs from point (0, 1) to point (4, 5); the isEmpty check skips
                // drawing when those points coincide, such as after they are zeroed.
                this.contentRect.set(this.originalPoints[0], this.originalPoints[1], this.originalPoints[4], this.originalPoints[5]);

                if (!this.contentRect.isEmpty()) {
                    canvas.drawRoundRect(this.contentRect, radius, radius, this.shapePaint);
                }
            }

            if (hasStroke()) {
                this.shapePaint.setStyle(Paint.Style.FILL);
                this.shapePaint.setColor(this.strokeColor);
                // The stroke rectangle is inset by padding on each side, so an item smaller than
                // twice the padding gives an empty rectangle that is skipped.
                this.contentRect.set(this.originalPoints[0] + this.padding,
                        this.originalPoints[1] + this.padding,
                        this.originalPoints[4] - this.padding,
                        this.originalPoints[5] - this.padding);
                if (!this.contentRect.isEmpty()) {
                    canvas.drawRect(this.contentRect, this.shapePaint);
                }
            }

            this.shapePaint.setColor(this.borderColor);
            this.shapePaint.setStyle(Paint.Style.STROKE);
            // Dividing by scale keeps the border line the same on-screen width at any zoom.
            this.shapePaint.setStrokeWidth((float) (this.strokeWidth / this.scale));

            this.contentRect.set(this.originalPoints[0], this.originalPoints[1], this.originalPoints[4], this.originalPoints[5]);
            if (!this.contentRect.isEmpty()) {
                canvas.drawRoundRect(this.contentRect, radius, radius, this.shapePaint);
            }
        }

        canvas.restore();
    }

    private void updateBounds() {
    }

    private void onAppearanceChanged() {
    }

    private void checkBounds() {
        // Only reports: a non-positive layout size is logged and sent to CrashReporter as an
        // exception, and the caller continues.
        if (this.layoutWidth <= 0 || this.layoutHeight <= 0) {
            Throwable throwable = new ItemIllegalStateException(StringDecoder.decode("", "") +
                    this.layoutWidth +
                    StringDecoder.decode("", "") +
                    this.layoutHeight +
                    StringDecoder.decode("", "") +
                    Arrays.toString(this.originalPoints) +
                    StringDecoder.decode("", "") +
                    Arrays.toString(this.currentPoints));
            AppLog.error(TAG, throwable.getMessage());
            CrashReporter.report(throwable);
        }
    }


    private boolean isValidRange(int[] range) {
        // True only for a non-null array of at least two values whose first two differ, so {5, 5}
        // gives false.
        return range != null && range.length >= 2 && range[0] != range[1];
    }

    public static String getSpaceText(Context context) {
        // Returns a single space whatever context is passed.
        return " ";
    }

    @Override
    public void restoreState() {
        super.restoreState();
        // Restores only when the bundle is non-empty and holds the marker flag that saveState
        // sets; Layout.Alignment.valueOf throws if the stored name is absent or not a constant.
        if (this.savedState.size() > 0 && this.savedState.getBoolean(StringDecoder.decode("", ""), false)) {
            // Falls back to -1 when saveState skipped the color.
            this.textColor = this.savedState.getInt(KEY_COLOR, -1);
            this.textAlignment = Layout.Alignment.valueOf(this.savedState.getString(KEY_ALIGNMENT));
            // setFontName also writes the font into the model and the preferences.
            setFontName(this.savedState.getString(KEY_FONT_NAME));
            this.typeface = TypefaceLoader.getTypeface(this.context, this.fontPath);
            setText(this.savedState.getString(StringDecoder.decode("", "")));
            // Both point arrays are zeroed in place, keeping their length.
            Arrays.fill(this.originalPoints, 0.0f);
            Arrays.fill(this.currentPoints, 0.0f);
            updateStaticLayout();
            updateLayout();
        }
    }

    private void updateStaticLayout() {

    }

    @Override
    public void saveState() {
        super.saveState();
        // This marker is what restoreState checks before reading anything back.
        this.savedState.putBoolean(StringDecoder.decode("", ""), true);
        // The first color is stored only when the two colors of the range are not distinct
        if (!isValidRange(this.textModel.getTextColor())) {
            this.savedState.putInt(KEY_COLOR, this.textModel.getTextColor()[0]);
        }
        // Stored by enum name so that Layout.Alignment.valueOf can rebuild it.
        this.savedState.putString(KEY_ALIGNMENT, this.textAlignment.toString());
        this.savedState.putString(KEY_FONT_NAME, this.fontPath);
        this.savedState.putString(StringDecoder.decode("", ""), this.textContent);
        this.savedState.putString(StringDecoder.decode("", ""), Arrays.toString(this.originalPoints));
    }

    public float getLineSpacing() {
        return this.lineSpacing;
    }

    public String getFontName() {
        return this.fontPath;
    }

    @Override
    public EffectKeyframeHandler getController() {
        // Created on first use and cached; clone clears it so each copy builds its own handler
        // bound to itself.
        if (this.renderer3 == null) {
            this.renderer3 = new EffectKeyframeHandler(this);
        }
        return this.renderer3;
    }

    public Layout.Alignment getAlignment () {
        return this.textAlignment;
    }

    public int getLineCount() {
        if (this.layout != null) {
            return this.layout.getLineCount();
        }
        return 0;
    }

    public String getText() {
        return this.textContent;
    }

    public int getColor3() {
        return this.textColor;
    }

    private TextRenderer createTextRenderer() {
        return new TextRenderer(this.textModel, this.originalPoints);
    }

    public StrokeRenderer createStrokeRenderer() {
        return new StrokeRenderer(this.textModel, this.textPaint, this.originalPoints, this.padding);
    }

    public BorderStyle getTextModel() {
        return this.textModel;
    }

    @Override
    public void onInteractionEnd() {
        super.onInteractionEnd();
    }

    public float getLetterSpacing() {
        return this.letterSpacing;
    }

    @Override
    public void draw(Canvas canvas) {
        // Draws only the selection background and border, then runs the two hooks.
        drawBackground(canvas);
        onInteractionEnd();
        onAppearanceChanged();
    }

    public Typeface getTypeface() {
        return this.typeface;
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        if (this.selected) {
            canvas.save();
            // The item matrix is copied into tempMatrix, so the zoom below leaves the item's own
            // matrix unchanged.
            tempMatrix.reset();
            tempMatrix.set(matrix);

            Matrix scaleMatrix = this.tempMatrix;
            float f = this.zoom;
            // Scales by zoom around the point at indices 8 and 9; zoom 1.2 enlarges the border by
            // 20 percent about that point.
            scaleMatrix.preScale(f, f, this.originalPoints[8], this.originalPoints[9]);
            canvas.concat(this.tempMatrix);
            canvas.setDrawFilter(this.drawFilter);

            // Uses whatever color and style shapePaint was last given, which drawBackground leaves
            // as the border color with STROKE style.
            this.shapePaint.setStrokeWidth((float) (this.strokeWidth / this.scale));
            RectF rect = new RectF(this.originalPoints[0], this.originalPoints[1], this.originalPoints[4], this.originalPoints[5]);
            int i = this.margin;
            double d = this.scale;
            canvas.drawRoundRect(rect, (float) (i / d), (float) (i / d), this.shapePaint);
            canvas.restore();
        }
    }

    public void setAlignment(Layout.Alignment alignment) {
        // Returns early when the alignment is unchanged, so the preference is not rewritten.
        if (this.textAlignment != alignment) {
            this.textAlignment = alignment;
            updateStaticLayout();
            refreshLayout();
            PrefsFacade.storeAlignment(this.context, alignment);
        }
    }

    public boolean reloadFont() {
        this.textColor = PrefsFacade.readIntNegOne(this.context);
        // Integer math on the screen width in dp; a 360 dp screen gives 360*30/320 = 33, since
        // 33.75 truncates.
        this.textFontSize = DensityUtils.pxToDp(this.context, DeviceUtils.getScreenWidth(this.context)) * 30 / 320;
        this.textAlignment = PrefsFacade.readAlignment(this.context);
        this.fontPath = PrefsFacade.readStringSetting(this.context);
        this.typeface = TypefaceLoader.getTypeface(this.context, this.fontPath);
        checkBounds();

        AppLog.error(TAG, StringDecoder.decode("", "")
                + Arrays.toString(FloatArrayUtils.getValues(this.matrix)));
        // Always returns false.
        return false;
    }

    @Override
    public void setMatrixValues(float[] points) {
        super.setMatrixValues(points);
    }

    public void setFontName(String fontName) {
        AppLog.error(TAG, StringDecoder.decode("", "") + fontName);
        // The font is updated in three places: the field, the model and the stored preference.
        this.fontPath = fontName;
        this.textModel.setFont(this.fontPath);
        PrefsFacade.storeString(this.context, this.fontPath);
    }

    public boolean hasBackground() {
        return this.hasBackground;
    }

    public void setText(String text) {
        // The text is kept both here and in the model.
        this.textContent = text;
        this.textModel.setText(text);
    }

    public void setTypeface(Typeface typeface) {
        // Compares by identity, and only a different instance updates the paint and background
        // renderer and refreshes the layout.
        if (this.typeface != typeface) {
            this.typeface = typeface;
            this.textPaint.setTypeface(this.typeface);
            this.backgroundRenderer.setTypeface(this.typeface);
            refreshLayout();
        }
    }

    public void setTypefacePath(String path) {
        // Updates the model and typeface but leaves fontPath, textPaint and preferences unchanged,
        // unlike setFontName and setTypeface.
        this.textModel.setFont(path);
        this.typeface = TypefaceLoader.getTypeface(this.context, path);
    }

    public boolean hasStroke() {
        return false;
    }

    @Override
    public void setAnimating(boolean animating) {
        super.setAnimating(animating);
    }

    // Moves the mapped content rect to the origin and reports its size
    @Override
    boolean fitRectInto(Matrix matrix, float width, float height, PointF size) {
        // For example, an inner rectangle of 0,0,100,50 under a matrix that scales by 2 and
        // translates by (10, 20) maps to 10,20,210,120; the caller's matrix is then shifted by
        // (-10, -20) and size becomes 200x100.
        RectF innerRect = getInnerRect();
        RectF mappedRect = new RectF();
        matrix.mapRect(mappedRect, innerRect);
        float left = mappedRect.left;
        float top = mappedRect.top;
        mappedRect.width();
        mappedRect.height();
        matrix.postTranslate(-left, -top);
        size.x = mappedRect.width();
        size.y = mappedRect.height();
        return true;
    }

    public void setBackgroundEnabled(boolean enabled) {
        this.hasBackground = enabled;
    }

    public void setColor2(int color) {
        // Only a changed color updates the paint, refreshes the layout and writes the preference.
        if (this.textColor != color) {
            this.textColor = color;
            this.textPaint.setColor(color);
            refreshLayout();
            PrefsFacade.storeIntAlt(this.context, color);
        }
    }

    @Override
    public void setFrameEnabled(boolean enabled) {
        super.setFrameEnabled(enabled);
    }

    public void setStrokeEnabled(boolean enabled) {
        this.strokeEnabled = enabled;
    }

    public void setCanvasRatio(float ratio) {
        this.canvasRatio = ratio;
    }

    public void setTextAlpha(int alpha) {
        // Sets the model's opacity, then updates the keyframe at the current time, creating the
        // controller if needed.
        this.textModel.setOpacity(alpha);
        getController().updateKeyframe(this.time);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        TextItem textItem = (TextItem) super.clone();
        // The model is deep-copied so that edits on the copy do not reach the source item.
        textItem.textModel = (BorderStyle) this.textModel.clone();
        textItem.renderer3 = null;
        textItem.letterSpacing = getLetterSpacing();
        textItem.lineSpacing = getLineSpacing();
        return textItem;
    }

    public void refreshLayout() {
        updateLayout();
    }

    @Override
    public RectF getInnerRect() {
        // Builds a new rectangle on every call from corner points (0, 1) and (4, 5).
        return new RectF(this.originalPoints[0], this.originalPoints[1], this.originalPoints[4], this.originalPoints[5]);
    }

    @Override
    public void releaseRenderer() {
        super.releaseRenderer();
        onAppearanceChanged();
    }

    @Override
    public void applyDefaultOffset() {
        super.applyDefaultOffset();
        updateLayout();
        onTransformChanged();
    }

    @Override
    public String getLabel() {
        // The label is the raw text, which is null until setText or restoreState sets it.
        return this.textContent;
    }

    @Override
    public void onSelectionChanged() {
        super.onSelectionChanged();
    }

    public RectF computeRect(GraphicItem item, int width, int height) {
        RectF rect = new RectF();
        // The matrix starts as identity, so mapPoints returns the region centre (width/2,
        // height/2) unchanged.
        Matrix matrix = new Matrix();
        float[] pointsResult = new float[2];
        float[] pointsCoordinate = new float[]{width / 2.0f, height / 2.0f};
        RectF regionRect = new RectF(0.0F, 0.0F, width, height);
        // Layout widths set one ratio for both axes; for example, width 100, height 50, item
        // centre (200, 100) and widths 1080 and 540 give scale 2, a shift of (350, 175) and the
        // rectangle 350,175,450,225.
        float scale = (float) this.layoutWidth / item.getLayoutWidth();
        matrix.mapPoints(pointsResult, pointsCoordinate);
        matrix.postTranslate(item.getCenterX() * scale - pointsResult[0],
                item.getCenterY() * scale - pointsResult[1]);
        matrix.mapRect(rect, regionRect);
        return rect;
    }

    @Override
    public void scale(float angle, float px, float py) {
        super.scale(angle, px, py);
        updateBounds();
    }

    /**
     * Compares text attributes, matrix, font, model, clipInfo and opacity, but not spacing,
     * strokeEnabled or textVisible; comparing opacity by bit pattern makes NaN equal NaN and
     * treats 0.0 and -0.0 as different.
     */
    public boolean contentEquals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TextItem)) {
            return false;
        }

        TextItem textItem = (TextItem) obj;
        return !(this.textColor != textItem.textColor
                || this.textFontSize != textItem.textFontSize
                || this.hasBackground != textItem.hasBackground
                || !Objects.equals(this.textContent, textItem.textContent)
                || this.textAlignment != textItem.textAlignment
                || this.textBlendMode != textItem.textBlendMode
                || !this.matrix.equals(textItem.getMatrix())
                || !Objects.equals(this.fontPath, textItem.fontPath)
                || !Objects.equals(this.textModel, textItem.textModel)
                || !Objects.equals(this.clipInfo, textItem.clipInfo)
                || Float.floatToIntBits(this.opacity) != Float.floatToIntBits(textItem.opacity));
    }
}
