/*
 * Builds rounded background drawables for an ImageView and picks one of two icons for it.
 * applyBackgroundBitmap uses a white-ringed background when the view is selected and a plain
 * rounded one otherwise. In both, a color of 0 means: use the bitmap if BitmapUtils accepts it,
 * otherwise the R.color.ej resource color. isLightColor chooses the image resource from the
 * caller's color.
 */
package app.ui4;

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

import com.makeramen.roundedimageview.RoundedDrawable;

import app.util.BitmapUtils;

import app.util.DisplayUtils;

import slideshow.videomaker.music.photoslideshow.R;

public class BackgroundDrawables {

    private static Drawable buildSolidBackground(Context context, int color, Bitmap bitmap) {
        int radius = DisplayUtils.dpToPx(context, 4.0f);
        // RoundRectShape takes eight values, an x and a y radius for each of the four corners, so
        // repeating one radius gives even 4 dp corners.
        float[] radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        RoundRectShape roundRectShape = new RoundRectShape(radii, null, null);
        Drawable drawable = null;
        // A color of 0 is never painted: it falls through to the bitmap or to the resource color.
        if (color == 0) {
            if (BitmapUtils.isValid(bitmap)) {
                RoundedDrawable d = new RoundedDrawable(bitmap);
                d.setCornerRadius(radius);
                d.setScaleType(ImageView.ScaleType.CENTER);
                drawable = d;
            } else {
                color = ContextCompat.getColor(context, R.color.ej);
            }
        }
        if (drawable == null) {
            ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
            drawable = shapeDrawable;
            shapeDrawable.getPaint().setColor(color);
            shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        }
        return new LayerDrawable(new Drawable[]{drawable});
    }

    private static Drawable buildStrokedBackground(Context context, int color, Bitmap bitmap) {
        int roundRadius;
        int borderWidth;
        int insetPx;
        Drawable drawable;
        borderWidth = DisplayUtils.dpToPx(context, 1.5f);
        roundRadius = DisplayUtils.dpToPx(context, 3.0f);
        insetPx = DisplayUtils.dpToPx(context, 5.0f);

        // RoundRectShape reads this RectF as insets, not coordinates. Filling the shape therefore
        // leaves a white ring borderWidth thick, with 5 dp corner radii both outside and inside.
        RectF rectF = new RectF(borderWidth, borderWidth, borderWidth, borderWidth);
        float[] outerRadii = new float[]{insetPx, insetPx, insetPx, insetPx, insetPx, insetPx, insetPx, insetPx};
        RoundRectShape outerShape = new RoundRectShape(outerRadii, rectF, outerRadii);
        ShapeDrawable outerDrawable = new ShapeDrawable(outerShape);
        outerDrawable.getPaint().setStrokeWidth(borderWidth);
        outerDrawable.getPaint().setColor(Color.WHITE);
        outerDrawable.getPaint().setStyle(Paint.Style.FILL);

        drawable = null;
        if (color == 0) {
            if (BitmapUtils.isValid(bitmap)) {
                RoundedDrawable bitmapDrawable = new RoundedDrawable(bitmap);
                bitmapDrawable.setCornerRadius(roundRadius);
                bitmapDrawable.setScaleType(ImageView.ScaleType.CENTER);
                drawable = bitmapDrawable;
            } else {
                color = ContextCompat.getColor(context, R.color.ej);
            }
        }
        if (drawable == null) {
            float[] radii = new float[]{roundRadius, roundRadius, roundRadius, roundRadius, roundRadius, roundRadius, roundRadius, roundRadius};
            RoundRectShape roundRectShape = new RoundRectShape(radii, null, null);
            ShapeDrawable sd = new ShapeDrawable(roundRectShape);
            drawable = sd;
            sd.getPaint().setColor(color);
            sd.getPaint().setStyle(Paint.Style.FILL);
        }
        // The content is inset by the 3 dp radius on every side, so it sits inside the 1.5 dp
        // white ring with a 1.5 dp gap between them.
        InsetDrawable innerDrawable = new InsetDrawable(drawable, roundRadius);
        return new LayerDrawable(new Drawable[]{outerDrawable, innerDrawable});
    }

    public static boolean isLightColor(int color) {
        float red = Color.red(color);
        float green = Color.green(color);
        float blue = Color.blue(color);
        // Weighted luminance of the RGB channels against a 0.7 threshold, with alpha ignored.
        // White sums to about 0.997 and counts as light, pure green gives 0.7125 and counts as
        // light, and pure red gives 0.2126 and counts as dark.
        return ((red / 255.0f) * 0.2126f) + ((green / 255.0f) * 0.7125f) + ((blue / 255.0f) * 0.0722f) > 0.7f;
    }

    public static void applyBackground(ImageView imageView, int color) {
        applyBackgroundBitmap(imageView, color, null);
    }

    public static void applyBackgroundBitmap(ImageView imageView, int color, Bitmap bitmap) {
        if (imageView == null) {
            return;
        }
        // Selection only changes which background is built. The icon depends only on the color
        // argument, so a color of 0 counts as dark and gets a17 even when a bitmap fills the
        // background.
        Drawable background = imageView.isSelected() ? buildStrokedBackground(imageView.getContext(), color, bitmap) : buildSolidBackground(imageView.getContext(), color, bitmap);
        imageView.setBackgroundDrawable(background);
        imageView.setImageResource(isLightColor(color) ? R.drawable.a16 : R.drawable.a17);
    }
}
