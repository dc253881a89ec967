/*
 * An image view that paints extra layers over its bitmap: a bottom bar drawable, one line of text
 * and, when selected, a full-view color tint with an overlay drawable on top. The constructor
 * reads styled attributes by index into the fields and paints. onSizeChanged positions the two
 * drawables, and onDraw paints in a fixed order: image, bar, text, tint, overlay. The public
 * setters change drawing state and then schedule a redraw, except setTextColor.
 */
package com.jalralin.appwall;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;

import app.build.AttrIds;

import strings.StringDecoder;

import androidx.core.content.ContextCompat;

public class AppCompatWallView extends AppCompatImageView {

    /**
     * 选中图标, 底部阴影
     */
    private Drawable selectedOverlay;
    /**
     * Stretched across the full width of the bottom bottomBarHeight pixels, and drawn only while
     * shadowVisible is true.
     */
    private Drawable bottomIcon;

    /**
     * 文本
     */
    private String text;
    /**
     * X coordinate where drawText starts the text line.
     */
    private int textOffsetX;
    private int textOffsetY;

    /**
     * 图标, 底栏尺寸
     */
    private int iconSize;
    private int iconWidth;
    /**
     * Height in pixels of the bottom strip; used both for the bar's bounds and to place the text
     * baseline.
     */
    private int bottomBarHeight;

    /**
     * Height of the glyph bounds of the current text, measured in setText; stays 0 until text is
     * set.
     */
    private float textHeight;

    /**
     * Drawn over the whole canvas while the view is selected, on top of the image, bar and text.
     */
    private int selectedColor;

    private final Paint strokePaint;

    /**
     * Read only by getLineHeight; with these values it returns the font's own line height
     * unchanged.
     */
    private float lineSpacingMultiplier = 1.f;
    private float lineSpacingExtra = 0.0f;

    private final TextPaint textPaint;


    private boolean shadowVisible = true;
    private boolean textVisible = true;

    private static final String TAG = StringDecoder.decode("", "");


    public AppCompatWallView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }



    public AppCompatWallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The getX calls below read by index into AttrIds.wallViewAttrs, so those indexes must
        // match that array's order; the array is recycled at the end of the constructor.
        TypedArray styleAttr  = context.obtainStyledAttributes(attrs, AttrIds.wallViewAttrs);
        DisplayMetrics displayMetrics  = context.getResources().getDisplayMetrics();
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint   = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.density = displayMetrics.density;

        int defaultValue = TypedValue.COMPLEX_UNIT_DIP;
        // Each size falls back to 32dp; at a density of 2.0 that is 64px.
        iconWidth = styleAttr.getDimensionPixelSize(3, (int) TypedValue.applyDimension
                        (defaultValue, 32, displayMetrics));
        iconSize = styleAttr.getDimensionPixelSize(0, (int) TypedValue.applyDimension
                (defaultValue, 32, displayMetrics));
        bottomBarHeight = styleAttr.getDimensionPixelSize(5, (int) TypedValue.applyDimension
                (defaultValue, 32, displayMetrics));
        // -1 marks "no resource", so an absent attribute leaves the drawable null and its layer is
        // skipped in onDraw.
        int imageId = styleAttr.getResourceId(2, -1);
        if(imageId != -1){
            selectedOverlay = ContextCompat.getDrawable(context, imageId);
        }
        int barImageId = styleAttr.getResourceId(6, -1);
        if(barImageId != -1){
            bottomIcon = ContextCompat.getDrawable(context, barImageId);
        }
        selectedColor = styleAttr.getColor(1, Color.parseColor(StringDecoder.decode("", "")));

        /**
         * 文本
         */
        ColorStateList colors = styleAttr.getColorStateList(7);
        // The fallback is 14sp, scaled by the font scale as well as density.
        int textSize = styleAttr.getDimensionPixelSize(10, (int) TypedValue.applyDimension
                (TypedValue.COMPLEX_UNIT_SP, 14, displayMetrics));
        Typeface resolveTypeface = null;
        String familyName = null;
        // Stays -1 here, so applyTypeface's switch falls back to sans-serif when no typeface can
        // be resolved.
        int textFontId = -1;
        // getFont is skipped for a restricted context, and any failure is only printed; either way
        // the family-name string read below becomes the fallback.
        try {
            if(!context.isRestricted()){
                resolveTypeface = styleAttr.getFont(4);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        if(resolveTypeface == null){
            familyName = styleAttr.getString(4);
        }
        // -1 when the attribute is absent; setTypefaceStyle treats any value of 0 or less as "no
        // style".
        int textStyle = styleAttr.getInt(11, -1);
        // Size is set before the typeface so that both are on the paint before any text is
        // measured.
        setRawTextSize(textSize);
        applyTypeface(resolveTypeface, familyName, textFontId, textStyle);
        if(colors == null){
            colors = ColorStateList.valueOf(Color.WHITE);
        }
        // The color is resolved once against the drawable state at construction; the paint keeps
        // this single color and does not follow later state changes.
        int state = colors.getColorForState(getDrawableState(), Color.WHITE);
        textPaint.setColor(state);
        strokePaint.setColor(Color.RED);
        strokePaint.setStyle(Paint.Style.STROKE);
        textOffsetX = styleAttr.getDimensionPixelSize(9, (int) (TypedValue.applyDimension
                (TypedValue.COMPLEX_UNIT_DIP, 6, displayMetrics)));
        textOffsetY = styleAttr.getDimensionPixelSize(8, (int) (TypedValue.applyDimension
                (TypedValue.COMPLEX_UNIT_DIP, 6, displayMetrics)));
        styleAttr.recycle();
    }

    /**
     * Returns the tight glyph bounds height, not the font line height, so the result depends on
     * the characters; for example, text with descenders is taller. Returns 0 for null.
     */
    private float measureTextHeight(String text){
        float eightHeight = 0;
        if(text != null){
            Rect rect = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), rect);
            eightHeight = rect.height();
        }
        return eightHeight;
    }

    /**
     * Resolution order: a loaded typeface restyled if its style differs, then a typeface created
     * from the family name, then a generic family picked by fontFamilyIndex passed through
     * setTypefaceStyle.
     */
    private void applyTypeface(Typeface typeface, String familyName, int fontFamilyIndex,
                              int style){
        if(typeface == null && familyName != null){
            typeface = Typeface.create(familyName, style);
        }else if(typeface != null && typeface.getStyle() != style){
            typeface = Typeface.create(typeface, style);
        }

        if(typeface != null){
            setTypeface(typeface);
        }else{
            Typeface needTypeface = Typeface.SANS_SERIF;
            switch (fontFamilyIndex){
                case 1:
                    needTypeface = Typeface.SANS_SERIF;
                    break;
                case 2:
                    needTypeface = Typeface.SERIF;
                    break;
                case 3:
                    needTypeface = Typeface.MONOSPACE;
                default:
                    break;
            }
            setTypefaceStyle(needTypeface, style);
        }
    }

    private void setRawTextSize(float dimensionPixelSize) {
        if(dimensionPixelSize != textPaint.getTextSize()){
            textPaint.setTextSize(dimensionPixelSize);
        }
    }

    /**
     * For a positive style, the requested bits the resulting typeface lacks are emulated on the
     * paint. For example, style 3 (bold and italic) on a typeface whose style is 1 (bold) gives
     * need = 2, so there is no fake bold and a skew of -0.25.
     */
    public void setTypefaceStyle(Typeface typeface, int style){
        if(style > 0){
            if(typeface == null){
                typeface = Typeface.defaultFromStyle(style);
            }else typeface = Typeface.create(typeface, style);
            setTypeface(typeface);
            int typefaceStyle = typeface != null ? typeface.getStyle() : 0;
            int need = style & ~typefaceStyle;
            textPaint.setFakeBoldText(((need & Typeface.BOLD) != 0));
            textPaint.setTextSkewX(((need & Typeface.ITALIC) != 0) ? -0.25f : 0.0f);
        }else {
            textPaint.setFakeBoldText(false);
            textPaint.setTextSkewX(0);
            setTypeface(typeface);
        }
    }



    /**
     * getFontMetricsInt(null) returns the font's recommended line spacing, which is then scaled
     * and offset. For example, 50px × 1.0 + 0 gives 50.
     */
    public int getLineHeight(){
        TextPaint paint = textPaint;
        int lineHeight = paint.getFontMetricsInt(null);
        return Math.round(lineHeight * lineSpacingMultiplier + lineSpacingExtra);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super draws the image first, so every layer below is painted over it.
        super.onDraw(canvas);
        float currentHeight;
        if(bottomIcon != null && shadowVisible){
            bottomIcon.draw(canvas);
        }

        if (text != null && textVisible) {
            // Places the baseline so a box of textHeight sitting on it is centred in the bar. For
            // example, h=200, bar=64 and textHeight=30 give a baseline at 183, with the box at
            // 153–183 inside the bar's 136–200.
            currentHeight = getHeight() - (bottomBarHeight - textHeight)/2;
            canvas.drawText(text, textOffsetX, currentHeight, textPaint);
        }

        if (isSelected()) {
            canvas.drawColor(selectedColor);
            if (selectedOverlay != null) {
                selectedOverlay.draw(canvas);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        super.onSizeChanged(w, h, oldWidth, oldHeight);
        if(selectedOverlay != null){
            // The overlay is an iconSize square centred on (w/4, h/4), not the view centre. For
            // example, w=h=400 and iconSize=64 give bounds 68,68,132,132.
            int startWidth = w/4 - iconSize/2;
            int startHeight = h/4 - iconSize/2;
            int endWidth = w/4 + iconSize/2;
            int endHeight = h/4 + iconSize/2;
            selectedOverlay.setBounds(startWidth, startHeight, endWidth, endHeight);
        }

        // Bounds are set only here, so both drawables get their positions on the first layout
        // pass.
        if(bottomIcon != null){
            int startWidth = 0;
            int startHeight = h - bottomBarHeight;
            int endWidth  = w;
            int endHeight = h;
            bottomIcon.setBounds(startWidth, startHeight, endWidth, endHeight);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    public void setShadowVisible(boolean visible) {
        shadowVisible = visible;
        // Schedules a redraw for the next animation frame instead of drawing immediately.
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void setText(String text){
        // Null is ignored, so the previous text stays and cannot be cleared this way. textHeight
        // is measured with the paint as it is now and is not updated when size or typeface change
        // later.
        if(text != null) {
            this.text  = text;
            textHeight = measureTextHeight(text);
        }
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Only changes the paint; the new color appears at the next redraw.
     */
    public void setTextColor(int textColor) {
        textPaint.setColor(textColor);
    }

    public void setTextVisible(boolean visible){
        this.textVisible = visible;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void setTypeface(Typeface typeface){
        // Compared by reference, so only a different Typeface object triggers a redraw; textHeight
        // is not remeasured.
        if(textPaint.getTypeface() != typeface){
            textPaint.setTypeface(typeface);
            invalidate();
        }
    }
}
