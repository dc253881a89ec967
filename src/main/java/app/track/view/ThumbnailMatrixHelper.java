/*
 * Builds center-crop matrices that map a thumbnail bitmap onto a fixed box, then shift it by a
 * fraction of the minimum item width and place it. Every public method resets and returns the one
 * matrix field, so a returned matrix is overwritten by the next call on this helper.
 */
package app.track.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import app.timeline3.CellStyle;
import com.jalralin.track.TrackSizes;

public class ThumbnailMatrixHelper {
	private final Matrix matrix = new Matrix();

	/**
	 * Scales the bitmap uniformly to cover the view, cropping the excess on one axis and centering
	 * it; equal sizes leave the identity matrix.
	 */
	public Matrix computeFitMatrix(int viewWidth, int viewHeight, int bitmapWidth, int bitmapHeight) {
		float desiredWidth = viewWidth;
		float desiredHeight = viewHeight;
		matrix.reset();
		if (bitmapWidth != viewWidth || bitmapHeight != viewHeight) {
			float scale;
			float dx = 0.0F;
			float dy = 0.0F;
			// Cross-multiplied aspect test without division: true when the bitmap is relatively
			// wider than the view, so height sets the scale and the overflow is split left and
			// right.
			if (bitmapWidth * viewHeight > viewWidth * bitmapHeight) {
				scale = desiredHeight / bitmapHeight;
				dx = (desiredWidth - bitmapWidth * scale) * 0.5F;
			} else {
				scale = desiredWidth / bitmapWidth;
				dy = (desiredHeight - bitmapHeight * scale) * 0.5F;
			}

			matrix.postScale(scale, scale);
			// Rounds by adding 0.5 and truncating toward zero. Example: view 100x50, bitmap 200x50
			// gives scale 1 and dx -50, which becomes (int)(-49.5) = -49.
			matrix.postTranslate((float) ((int) (dx + 0.5F)), (float) ((int) (dy + 0.5F)));
		}
		return matrix;
	}

	public Matrix buildStartMatrix(Bitmap bitmap, RectF rectF, float offsetFraction) {
		int itemMinWidth = TrackSizes.getItemMinWidth();
		Matrix computeFitMatrix = computeFitMatrix(itemMinWidth, TrackSizes.getCellHeight(), bitmap.getWidth(), bitmap.getHeight());
		// Shifts left by offsetFraction of one item width, e.g. 0.25 with a 40px item moves 10px,
		// then moves to the rect's corner and stretches horizontally by CellStyle.scale about that
		// corner.
		computeFitMatrix.postTranslate(-offsetFraction * (float) itemMinWidth, 0.0F);
		computeFitMatrix.postTranslate(rectF.left, rectF.top);
		computeFitMatrix.postScale(CellStyle.scale, 1.0F, rectF.left, rectF.top);
		return matrix;
	}

	public Matrix buildOffsetMatrix(int width, int height, float offsetFraction) {
		int itemMinWidth = TrackSizes.getItemMinWidth();
		// Fitted to the handle height with width and height taken as the bitmap size; no placement
		// onto a rectangle follows.
		Matrix computeFitMatrix = computeFitMatrix(itemMinWidth, TrackSizes.getHandleHeight(), width, height);
		computeFitMatrix.postTranslate(-offsetFraction * (float) itemMinWidth, 0.0F);
		return matrix;
	}

	public Matrix buildEndMatrix(Bitmap bitmap, RectF rectF, float offsetFraction) {
		int itemMinWidth = TrackSizes.getItemMinWidth();
		// Same steps as buildStartMatrix, but fitted to the handle height instead of the cell
		// height.
		Matrix computeFitMatrix = computeFitMatrix(itemMinWidth, TrackSizes.getHandleHeight(), bitmap.getWidth(), bitmap.getHeight());
		computeFitMatrix.postTranslate(-offsetFraction * (float) itemMinWidth, 0.0F);
		computeFitMatrix.postTranslate(rectF.left, rectF.top);
		computeFitMatrix.postScale(CellStyle.scale, 1.0F, rectF.left, rectF.top);
		return matrix;
	}
}
