/*
 * Draws a clip's thumbnail cells inside a bounds rect and, outside a scroll parent, a duration
 * label while the slider is dragged or a handle is seeking. setBounds feeds visibleRect into
 * updateBounds, which loads thumbnails through ImageLoader for the cells ClipTrimHelper returns.
 * Load callbacks trigger redraws, and inside a scroll parent so does scrolling. draw lays the
 * cells out left to right from the helper's start offset. Inside a scroll parent, the drawer also
 * registers a scroll listener on the ScrollDelegate parent and stores it in view tags, so
 * registering again first removes the previous listener pair.
 */
package app.timeline3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewParent;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.imageloader2.ImageLoader;
import app.imageloader2.ImageRequest;
import app.imageloader2.LoadListener;
import scroll.ScrollDelegate;
import slider.SliderState;
import app.thumbnail.cache.ImageRequestFactory;
import app.track.view.ThumbnailMatrixHelper;
import app.util.AppLog;
import app.util.TimeUtils;
import strings.StringDecoder;

import java.util.List;

// 클립 썸네일 셀을 그리고, 트림 중에는 길이 라벨을 함께 그린다.
public class WaveDrawer {
	/**
	 * Shared by all instances: layoutCell writes it and drawCell reads it straight after, so the
	 * two calls must stay back to back.
	 */
	private static final RectF scratchBounds = new RectF();
	/**
	 * Sentinel meaning no bounds are set yet; setBounds swaps in a private rect before writing, so
	 * this shared one is never changed.
	 */
	private static final RectF emptyBounds = new RectF();
	private static final RectF viewRect = new RectF();

	private final String tag = StringDecoder.decode("", "");

	private final Context context;
	private final View view;
	private final SliderState sliderState;
	private final boolean inScrollParent;
	private final WaveLayer layer;
	private final ThumbnailMatrixHelper matrixHelper;
	private final ClipTrimHelper trimHelper;

	private final Path clipPath = new Path();
	private final Rect lastBounds = new Rect();
	private final RectF cachedBounds = new RectF();
	private final RectF spanRect = new RectF();
	private final RectF clipRect = new RectF();
    private final Paint paint = new Paint(6);
	private RectF visibleRect = emptyBounds;
	private ScrollDelegate container;

	private List<CellItem> cells;

	private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			onViewScrolled();
		}
	};

	public WaveDrawer(Context context, View view, SliderState sliderState, com.jalralin.instashot.videoengine.PipItem clip, boolean inScrollParent) {
		this.context = context;
		this.view = view;
		this.sliderState = sliderState;
		this.inScrollParent = inScrollParent;
		this.layer = new WaveLayer(context);
		this.matrixHelper = new ThumbnailMatrixHelper();
		this.trimHelper = new ClipTrimHelper(view, clip, sliderState, inScrollParent);
		attachToContainer(view);
	}

	private void log(String message) {
	}

    /**
     * Cells without a thumbnail, or with empty bounds, are skipped. Clipping to the cell keeps the
     * matrix-placed bitmap from spilling into neighbouring cells.
     */
    private void drawCell(Canvas canvas, CellItem cell, float offset) {
        layoutCell(cell, offset);
		if (cell.getThumbnail() == null) {
			return;
		}
		RectF bounds = scratchBounds;
		if (bounds.isEmpty()) {
			return;
		}
        Bitmap bitmap = cell.getThumbnail();
        canvas.save();
        if (bitmap != null) {
            canvas.clipRect(bounds);
            Matrix matrix = matrixHelper.buildStartMatrix(bitmap, bounds, cell.getFraction());
            canvas.drawBitmap(bitmap, matrix, paint);
        } else {
            canvas.drawRect(bounds, CellStyle.highlightPaint);
        }
        canvas.restore();
    }

	private void drawLabel(Canvas canvas) {
		if (inScrollParent) {
			return;
		}
		if (!sliderState.isDragging() && !sliderState.isSeekingStart() && !sliderState.isSeekingEnd()) {
			return;
		}
		String text = TimeUtils.formatDuration(trimHelper.getDuration());
		RectF labelFrame = createLabelRect(text);
		if (labelFrame.isEmpty()) {
			return;
		}
		RectF textFrame = new RectF(labelFrame);
		textFrame.inset(CellStyle.gap, CellStyle.gap);
		canvas.drawRect(labelFrame, CellStyle.overlayPaint);
		// Baseline for vertical centring: with ascent -20 and descent 5, the text baseline sits
		// 7.5 below the frame's middle.
		canvas.drawText(text, textFrame.left, textFrame.top + textFrame.height() / 2.0f - (CellStyle.textPaint.descent() + CellStyle.textPaint.ascent()) / 2.0f, CellStyle.textPaint);
	}

    /**
     * Example: offset 40, visibleRect.left 10, scale 2 and getIndex 30 give left 50 and right 110.
     * draw advances by the same width, so cells abut.
     */
    private void layoutCell(CellItem cell, float offset) {
        RectF rect = scratchBounds;
        rect.left = offset + visibleRect.left;
        rect.top = 0 + visibleRect.top;
        rect.bottom = rect.top + cell.getColor();
        rect.right = rect.left + CellStyle.scale * cell.getIndex();
    }

    /** 비디오 시간 UI */
	private RectF createLabelRect(String text) {
		// The width is capped both by the visible rect and by the screen space right of its left
		// edge, less gaps and margins on both sides.
		float maxWidth = Math.min(visibleRect.width() - CellStyle.gap * 2.0f - CellStyle.margin * 2.0f, CellStyle.screenWidth - visibleRect.left - CellStyle.gap * 2.0f - CellStyle.margin * 2.0f);
		if (maxWidth < CellStyle.margin * 2.0f) {
			return CellStyle.tempRect;
		}
		// fitTextSize leaves the fitted size set on the shared textPaint, which getTextBounds
		// below and drawText in drawLabel rely on.
		float fitted = fitTextSize(maxWidth, text);
		if (fitted == 0.0f) {
			return CellStyle.tempRect;
		}
		RectF rect = new RectF();
		// The label is right-aligned to the visible rect's right edge less a margin, but never
		// past the screen.
		rect.right = Math.min(CellStyle.screenWidth, visibleRect.right - CellStyle.margin);
		rect.top = visibleRect.top + CellStyle.margin;
		Rect textBounds = new Rect();
		CellStyle.textPaint.getTextBounds(text, 0, text.length(), textBounds);
		int textWidth = textBounds.width();
		int textHeight = textBounds.height();
		rect.bottom = rect.top + textHeight + CellStyle.gap * 2.0f;
		rect.left = rect.right - (textWidth + CellStyle.gap * 2.0f);
		return rect;
	}

	/**
	 * Steps down one unit at a time from CellStyle.textSize until the text fits. Starting at 12,
	 * it tries 12, 11, … 3 and returns 0 once it reaches 2.
	 */
	private float fitTextSize(float width, String text) {
		float fontSize = CellStyle.textSize + 1.0f;
		while (true) {
			fontSize -= 1.0f;
			if (fontSize <= 2.0f) {
				return 0.0f;
			}
			CellStyle.textPaint.setTextSize(fontSize);
			float measured = CellStyle.textPaint.measureText(text);
			if (measured <= width) {
				return Math.max(0.0f, fontSize);
			}
		}
	}

	private void invalidateView() {
		// In a scroll parent the view itself is redrawn; otherwise its grandparent is, and nothing
		// happens when there is no grandparent.
		if (inScrollParent) {
			ViewCompat.postInvalidateOnAnimation(view);
		} else {
			invalidateParent();
		}
	}

	private void invalidateParent() {
		View parentView = view;
		ViewParent parent = parentView.getParent();
		if (parent == null || parent.getParent() == null) {
			return;
		}
		ViewCompat.postInvalidateOnAnimation((View) parent.getParent());
	}

	/**
	 * Cancels requests for every cell trimHelper.getCells() returns, then requests each cell of
	 * the new list. A bitmap returned at once is set directly; others arrive through onSuccess,
	 * which redraws. On error the cell keeps no thumbnail and drawCell skips it.
	 */
	private void loadCells(RectF bounds) {
		cells = trimHelper.getCellsForMove(cachedBounds, bounds);
		for (CellItem clearCell : trimHelper.getCells()) {
            ImageRequest request = ImageRequestFactory.buildClipRequest(clearCell);
            ImageLoader.getInstance().cancel(request, false);
        }
        List<CellItem> loadNeeded = cells;
        for (final CellItem cell : loadNeeded) {
            ImageRequest request = ImageRequestFactory.buildClipRequest(cell);
            Bitmap bitmap = ImageLoader.getInstance().displayImage(context, request, new LoadListener() {
                @Override
                public void onSuccess(ImageRequest request, Bitmap result) {
                    cell.setThumbnail(result);
                    WaveDrawer.this.invalidateView();
                }

                @Override
                public void onError(ImageRequest request, Throwable throwable) {
                    AppLog.errorWithStack(StringDecoder.decode("", ""), StringDecoder.decode("", ""), throwable);
                }
            });
            if (bitmap != null) {
                cell.setThumbnail(bitmap);
            }
        }
		invalidateView();
	}

	private void updateBounds(RectF bounds) {
		// cachedBounds sticks once it is set from non-empty bounds, and from then on serves as the
		// starting rect for getCellsForMove.
		if (cachedBounds.isEmpty()) {
			cachedBounds.set(bounds);
		}
		// Skips loading when the view's tag no longer holds this drawer's clip.
		if (!hasCellTag()) {
			return;
		}
		loadCells(bounds);
	}

	private boolean hasCellTag() {
		View parentView = view;
		int tagId = -715827882;
		Object tag = parentView.getTag(tagId);
		if (!(tag instanceof com.jalralin.instashot.videoengine.PipItem)) {
			return false;
		}
		// Identity check against the helper's original clip, not equals.
		return tag == trimHelper.getOriginalClip();
	}

	private boolean isHidden() {
		// Also counts as hidden outside a scroll parent, so scroll events do nothing there. A view
		// that is not VISIBLE also counts as hidden.
		return !inScrollParent || !view.isAttachedToWindow() || view.getAlpha() <= 0.01f || view.getVisibility() != 0;
	}

	private void retryAttach(View view) {
		attachToContainer(view);
	}

	private boolean clipToCells() {
		if (inScrollParent) {
			return false;
		}
		Span span = trimHelper.getScrollBounds();
		float start = span.start;
		RectF bounds = visibleRect;
		spanRect.set(start, bounds.top, span.end, bounds.bottom);
		clipRect.set(visibleRect);
		if (!clipRect.intersect(spanRect)) {
			return false;
		}
		clipPath.reset();
		float radius = CellStyle.borderWidth;
		clipPath.addRoundRect(clipRect, radius, radius, Path.Direction.CW);
		clipPath.close();
		return true;
	}

	private void updateVisibleRect() {
		// Reloads only when the view's left or right changed; the bounds passed on are view-local,
		// (0, 0, width, height).
		if (lastBounds.left != view.getLeft() || lastBounds.right != view.getRight()) {
			RectF bounds = viewRect;
			bounds.set(0.0f, 0.0f, view.getWidth(), view.getHeight());
			lastBounds.set(view.getLeft(), 0, view.getRight(), view.getHeight());
			updateBounds(bounds);
		}
	}

	private void onViewScrolled() {
		if (isHidden()) {
			return;
		}
		updateVisibleRect();
	}

	private void attachToContainer(View view) {
		if (!inScrollParent) {
			return;
		}
		ViewParent parent = view.getParent();
		if (parent instanceof ScrollDelegate) {
			container = (ScrollDelegate) parent;
			int scrollListenerKey = -536870912;
			int attachListenerKey = -1073741824;
			// Removes listeners a previous registration stored in this view's tags, so rebinding
			// does not stack them.
			Object listenerTag = this.view.getTag(scrollListenerKey);
			Object attachTag = this.view.getTag(attachListenerKey);
			if (listenerTag instanceof RecyclerView.OnScrollListener) {
				container.removeOnScrollListener((RecyclerView.OnScrollListener) listenerTag);
			}
			if (attachTag instanceof View.OnAttachStateChangeListener) {
				log(StringDecoder.decode("", ""));
				view.removeOnAttachStateChangeListener((View.OnAttachStateChangeListener) attachTag);
			}
			// After clearing, nothing is registered when the view's tag is not this clip.
			if (!hasCellTag()) {
				return;
			}
			// Tracks attach state so the scroll listener sits on the container only while the view
			// is in a window.
			View.OnAttachStateChangeListener listener = new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View view) {
					container.addOnScrollListener(scrollListener);
					log(StringDecoder.decode("", ""));
				}

				@Override
				public void onViewDetachedFromWindow(View view) {
					container.removeOnScrollListener(scrollListener);
					log(StringDecoder.decode("", ""));
				}
			};
			view.addOnAttachStateChangeListener(listener);
			view.setTag(attachListenerKey, listener);
			view.setTag(scrollListenerKey, scrollListener);
			container.addOnScrollListener(scrollListener);
			log(StringDecoder.decode("", ""));
		} else {
			log(StringDecoder.decode("", ""));
			// Retried on a later pass of the view's message queue until the parent is a
			// ScrollDelegate.
			view.post(() -> retryAttach(view));
		}
	}

	public void setBoundsRect(android.graphics.Rect bounds) {
		setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
	}

	/**
	 * Affects only the bitmap paint; the label uses CellStyle paints.
	 */
	public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
		invalidateView();
	}

	public void draw(Canvas canvas) {
		if (trimHelper.getWorkingClip() == null || cells == null) {
			return;
		}
		boolean clipped = clipToCells();
		// The save() count is kept only when clipping, so only that case is restored. The label is
		// drawn after restoring and is not clipped.
		int saved = clipped ? canvas.save() : 0;
		if (clipped) {
			canvas.clipPath(clipPath);
		}
		float drawStart = trimHelper.getOffsetStart();
		for (int i = 0; i < cells.size(); i++) {
			CellItem cell = cells.get(i);
			drawCell(canvas, cell, drawStart);
			drawStart += cell.getIndex() * CellStyle.scale;
		}
		if (saved > 0) {
			canvas.restoreToCount(saved);
		}
		drawLabel(canvas);
	}

	/**
	 * Removes only the scroll listener; the attach listener stays on the view and adds it back on
	 * the next attach.
	 */
	public void detachListener() {
		if (container != null) {
			container.removeOnScrollListener(scrollListener);
		}
	}

	public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
		invalidateView();
	}

	public void setBounds(int left, int top, int right, int bottom) {
		// The first call replaces the shared sentinel with this drawer's own rect. Unchanged
		// bounds return early, so thumbnails reload only on a real change.
		RectF bounds = visibleRect == emptyBounds ? (visibleRect = new RectF()) : visibleRect;
		if (bounds.left == left && bounds.top == top && bounds.right == right && bounds.bottom == bottom) {
			return;
		}
		visibleRect.set(left, top, right, bottom);
		updateBounds(visibleRect);
	}
}
