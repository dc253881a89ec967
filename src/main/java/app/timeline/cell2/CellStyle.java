/*
 * Shared static drawing settings: paints, pixel sizes derived from dp and sp, and the
 * useCachedBuilder switch read by CellBuilder.loadCells. init fills them once per process from a
 * Context. Until then the float fields hold 0 and the paints keep their default settings.
 */
package app.timeline.cell2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.jalralin.track.seekbar.CellItemHelper;

import app.util3.AppUtils;

public class CellStyle {
    public static final RectF tmpRect = new RectF();
    public final static Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final static Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final static Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public static float scale = 1.0F;

    /**
     * False makes CellBuilder rebuild its range from the current step on every load.
     */
    public static boolean useCachedBuilder = false;

    //<editor-fold desc="Configurations">
    //-------------------------------------------------------------------
    // ANCHOR: START

    public static float rowHeight;

    public static float textSize;

    public static float thumbPadding;

    public static float screenWidth;
    public static float handleInset;
    public static float halfHandleWidth;
    public static float gapWidth;
    public static float handleWidth;
    public static float strokeWidth;
    public static float pixelsPerSecond;
    public static float handleSpacing;

    // ANCHOR: END
    //-------------------------------------------------------------------
    //</editor-fold>

    public static boolean initialized = false;

    public static void init(Context context) {
        // Values from the first Context stay, and later calls change nothing.
        if (initialized) return;

        // The 8 sp text size is passed to spToPx as an int.
        textSize = (float) AppUtils.spToPx(context, (int) 8.0F);
        // Font
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(CellStyle.textSize);
        textPaint.setFakeBoldText(true);

        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(Color.parseColor("#313131"));

        // Half-transparent gray fill.
        fillPaint.setColor(Color.argb(128, 128, 128, 128));
        fillPaint.setStyle(Paint.Style.FILL);

        CellStyle.screenWidth = (float) AppUtils.getScreenWidth(context);

        CellStyle.gapWidth = (float) AppUtils.dpToPx(context, 3.0F);
        CellStyle.strokeWidth = (float) AppUtils.dpToPx(context, 3.0F);

        CellStyle.handleWidth = (float) AppUtils.dpToPx(context, 3.0F);
        // Derived sizes scale with handleWidth. Example: handleWidth 6 px gives half 3, spacing 15
        // and inset 3.6.
        CellStyle.halfHandleWidth = CellStyle.handleWidth / 2;
        CellStyle.handleSpacing = CellStyle.handleWidth * 2.5F;
        CellStyle.handleInset = CellStyle.handleWidth * 0.6F;

        CellStyle.rowHeight = (float) AppUtils.dpToPx(context, 28.0F);
        CellStyle.thumbPadding = (float) AppUtils.dpToPx(context, 4.0F);

        CellStyle.pixelsPerSecond = CellItemHelper.getPerSecondRenderSize();

        initialized = true;
    }
}
