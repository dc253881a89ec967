/*
 * Shared static drawing settings for timeline cells: paints for text, highlight and overlay, plus
 * pixel sizes derived from the screen width and density. init fills them once and sets
 * initialized, so later calls return at once. Code that reads these fields before init sees zeros
 * and default paints.
 */
package app.timeline3;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import app.util2.AppUtils;

import com.jalralin.track.seekbar.CellItemHelper;

import strings.StringDecoder;

public class CellStyle {
    public static float tickHeight,trackHeight,spacing,halfSpacing,labelOffset,perSecondSize,margin,gap,borderWidth,screenWidth;
    public static final RectF    tempRect       = new RectF();
    public static final Paint    textPaint      = new Paint(Paint.ANTI_ALIAS_FLAG);
    public static final Paint    overlayPaint   = new Paint(Paint.ANTI_ALIAS_FLAG);
    public static final Paint    highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public static float scale = 1f, textSize;
    public static boolean useCompact = false;
    public static boolean initialized = false;


    public static void init(Context context) {
        // Repeated calls keep the measurements taken from the first context passed in.
        if (initialized) return;
        textSize = AppUtils.spToPx(context, 8);
        // text
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        textPaint.setFakeBoldText(true);
        // highlight 
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setColor(Color.parseColor(StringDecoder.decode("", "")));

        // Half-transparent mid gray: an alpha of 128 out of 255 is about 50% opacity.
        overlayPaint.setColor(Color.argb(128, 128, 128, 128));
        overlayPaint.setStyle(Paint.Style.FILL);

        screenWidth = app.util3.AppUtils.getScreenWidth(context);
        margin = AppUtils.dpToPx(context,3.0F);
        gap = AppUtils.dpToPx(context,3.0F);
        spacing = AppUtils.dpToPx(context,3.0F);
        // Several sizes derive from spacing: with spacing at 3dp, halfSpacing is 1.5dp, tickHeight
        // is 7.5dp and labelOffset is 1.8dp.
        halfSpacing = spacing / 2;
        tickHeight = spacing * 2.5F;
        labelOffset = spacing * 0.6F;
        trackHeight = AppUtils.dpToPx(context,28.0F);
        borderWidth = AppUtils.dpToPx(context,4.0F);

        perSecondSize = CellItemHelper.getPerSecondRenderSize();
        initialized = true;
    }

}
