/*
 * Builds backgrounds and picks the icon for the straw ImageView. The plain look is one rounded
 * shape with 4dp corners, filled with the picked color, or showing the picked bitmap when the
 * color is transparent. The selected look adds a white ring around an inset copy of that content.
 * A transparent color without a valid bitmap falls back to gray_68. The icon is black on light
 * colors and white otherwise.
 */
package app.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import app.util.ImageUtils;

import com.makeramen.roundedimageview.RoundedDrawable;

import app.util.DisplayUtils;

import slideshow.videomaker.music.photoslideshow.R;

public class ViewBackgroundHelper {
    private static Drawable createBackground(Context context, int pickedColor, Bitmap pickedBitmap) {
        Drawable backgroundDrawable = null;
        int corner = DisplayUtils.dpToPx(context, 4f);
        float[] radii = new float[]{corner, corner, corner, corner, corner, corner, corner, corner};
        RoundRectShape roundRectShape = new RoundRectShape(radii, null, null);
        // Only the exact value Color.TRANSPARENT (0) selects the bitmap path. A color with zero
        // alpha but nonzero RGB is painted as a color.
        if (pickedColor == Color.TRANSPARENT) {
            if (ImageUtils.isBitmapValid(pickedBitmap)) {
                RoundedDrawable roundedBitmap = new RoundedDrawable(pickedBitmap);
                roundedBitmap.setCornerRadius(corner);
                roundedBitmap.setScaleType(ImageView.ScaleType.CENTER);
                backgroundDrawable = roundedBitmap;
            } else {
                pickedColor = ContextCompat.getColor(context, R.color.gray_68);
            }
        }
        // Reached when a real color was picked, or when the transparent case had no valid bitmap
        // and switched to gray.
        if (backgroundDrawable == null) {
            ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
            shapeDrawable.getPaint().setColor(pickedColor);
            shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
            backgroundDrawable = shapeDrawable;
        }
        // Layer 1
        return new LayerDrawable(new Drawable[]{backgroundDrawable});
    }

    /**
     * The outer ring is 1.5dp wide with 5dp corners. The content is inset 3dp with 3dp corners,
     * which leaves a 1.5dp gap between ring and content. At density 2, the ring is 3 px and the
     * content starts 6 px in.
     */
    private static Drawable createSelectedBackground(Context context, int colorPicked, Bitmap bitmapPicked) {
        int dp1_5 = DisplayUtils.dpToPx(context, 1.5f);
        int dp3 = DisplayUtils.dpToPx(context, 3f);
        int cornerF5 = DisplayUtils.dpToPx(context, 5f);
        RectF inset = new RectF(dp1_5, dp1_5, dp1_5, dp1_5);//所有方向
        float[] radii = new float[]{cornerF5, cornerF5, cornerF5, cornerF5, cornerF5, cornerF5, cornerF5, cornerF5};
        // With an inset and inner radii, RoundRectShape covers only the area between the outer and
        // inner rounded rectangles. The FILL style therefore paints a hollow ring rather than a
        // solid shape.
        RoundRectShape roundRectShape2 = new RoundRectShape(radii, inset, radii);
        ShapeDrawable shapeDrawable2 = new ShapeDrawable(roundRectShape2);
        shapeDrawable2.getPaint().setStrokeWidth(dp1_5);//没作用
        shapeDrawable2.getPaint().setColor(Color.WHITE);
        shapeDrawable2.getPaint().setStyle(Paint.Style.FILL);

        Drawable backgroundDrawable1 = null;
        if (colorPicked == Color.TRANSPARENT) {
            if (ImageUtils.isBitmapValid(bitmapPicked)) {
                RoundedDrawable roundedBitmap = new RoundedDrawable(bitmapPicked);
                roundedBitmap.setCornerRadius(dp3);
                roundedBitmap.setScaleType(ImageView.ScaleType.CENTER);
                backgroundDrawable1 = roundedBitmap;
            } else {
                colorPicked = ContextCompat.getColor(context, R.color.gray_68);
            }
        }
        if (backgroundDrawable1 == null) {
            float[] innerRadii = new float[]{dp3, dp3, dp3, dp3, dp3, dp3, dp3, dp3};
            RoundRectShape roundRectShape1 = new RoundRectShape(innerRadii, null, null);
            ShapeDrawable shapeDrawable1 = new ShapeDrawable(roundRectShape1);
            shapeDrawable1.getPaint().setColor(colorPicked);
            shapeDrawable1.getPaint().setStyle(Paint.Style.FILL);
            backgroundDrawable1 = shapeDrawable1;
        }

        // Layer 1
        InsetDrawable insetDrawable = new InsetDrawable(backgroundDrawable1, dp3);
        // The ring is drawn first and the inset content second; the two do not overlap because of
        // the gap.
        return new LayerDrawable(new Drawable[]{shapeDrawable2, insetDrawable});
    }

    /**
     * Alpha is ignored. White scores 1.0 and is light; pure green scores 0.7125 and is light; pure
     * red scores 0.2126 and is dark.
     */
    public static boolean isLightColor(int color) {
        return ((0.2126f * (Color.red(color) / 255.0f)
                + 0.7125f * (Color.green(color) / 255.0f)
                + 0.0722f * (Color.blue(color) / 255.0f))) > 0.7f;//浅色背景色用深色前景色
    }


    public static void setStrawBackground(ImageView ivStraw, int pickedColor) {
        // Because the bitmap is null, a transparent color here always falls back to the gray fill.
        updateStrawView(ivStraw, pickedColor, null);
    }

    public static void updateStrawView(ImageView strawView, int pickedColor, Bitmap bitmap) {
        if (strawView == null) {
            return;
        }
        // The background reflects the selection state at call time, so it must be rebuilt after
        // the selection changes.
        boolean selected = strawView.isSelected();
        Drawable background = selected ? createSelectedBackground(strawView.getContext(), pickedColor, bitmap) : createBackground(strawView.getContext(), pickedColor, bitmap);
        strawView.setBackgroundDrawable(background);
        // The icon follows pickedColor even when a bitmap is shown. Transparent (0) scores 0, so
        // it gets the white icon.
        strawView.setImageResource(isLightColor(pickedColor) ? R.drawable.icon_straw_black : R.drawable.icon_straw_white);
    }
}
