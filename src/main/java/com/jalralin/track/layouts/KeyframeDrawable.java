/*
 * Draws a rounded background and keyframe markers for one timeline cell. The caller supplies the
 * layout with setLayout, the area with setClipRect (which also sets the bounds), a time offset and
 * an optional slider state. draw clips to the area and hands off to drawKeyframes. That method
 * places each marker by its time relative to the item's timeline start plus the offset, converted
 * to pixels by CellItemHelper. The keyframe at the player's current position is drawn last, so it
 * sits on top, and may use a different bitmap.
 */
package com.jalralin.track.layouts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.jalralin.graphicproc.graphicsitems.GraphicItem2;
import com.jalralin.mvp.presenter.MediaPlayerWrapper;
import com.jalralin.track.seekbar.CellItemHelper;

import app.util.ImageUtils;
import app.util.DisplayUtils;

import slider.SliderState;

import keyframe.Keyframe;
import keyframe.KeyframeUtils;

import java.util.Map;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

public class KeyframeDrawable extends Drawable {

    private static final String TAG = StringDecoder.decode("", "");
    /**
     * Only its type is read, in isEditableType, to choose the bitmap for the current keyframe.
     */
    private SliderState keyframe;
    private TrackItemLayout layout;
    private final Paint fillPaint;
    private RectF clipRect = new RectF();
    private final Bitmap keyframeBitmap;
    private final Bitmap selectedBitmap;
    private final Context context;
    /**
     * A horizontal offset, turned into a time by CellItemHelper and added to every keyframe time
     * before it is converted back to a pixel position.
     */
    private float timeOffset;

    public KeyframeDrawable(Context context) {
        this.context = context;
        keyframeBitmap = ImageUtils.decodeResource(context.getResources(), R.drawable.a2f);
        selectedBitmap = ImageUtils.decodeResource(context.getResources(), R.drawable.a2g);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(ContextCompat.getColor(context, R.color.bb));
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    private void drawKeyframes(Canvas canvas) {
        if (this.layout == null) {
            return;
        }
        // If either bitmap failed to decode, nothing is drawn, not even the background, because
        // the background is drawn further down.
        if (keyframeBitmap == null || selectedBitmap == null) {
            return;
        }
        if (!(this.layout.item instanceof GraphicItem2)) {
            return;
        }
        long currentTime = MediaPlayerWrapper.getInstance().getLastPosition();
        GraphicItem2 item = (GraphicItem2) this.layout.item;
        // Both ends are inclusive, so a playhead exactly on the cell's start or end still counts
        // as inside it.
        boolean playbackTimeInCell = currentTime <= item.getTimelineEnd() && currentTime >= item.getTimelineStart();
        Map<Long, Keyframe> keyframeMap = item.getKeyframes();
        if (keyframeMap.isEmpty()) {
            return;
        }
        Keyframe currentKeyframe = item.getAnimator().getKeyframeAt(currentTime);
        // The current keyframe is singled out only while the playhead is inside this cell;
        // otherwise every marker is drawn the same way in the loop.
        if (!playbackTimeInCell) {
            currentKeyframe = null;
        }

        float pixelsPerRadius = DisplayUtils.dpToPx(context, 4f);
        // The background uses the float clip rect, while the marker positions below use the
        // integer bounds taken from it.
        canvas.drawRoundRect(clipRect, pixelsPerRadius, pixelsPerRadius, fillPaint);

        long offsetTime = CellItemHelper.offsetConvertTimestampUs(this.timeOffset);

        for (Map.Entry<Long, Keyframe> entry : keyframeMap.entrySet()) {
            long keyframeTime = KeyframeUtils.getKeyframeTime(item, entry.getValue());
            // Example: timeline start 2,000,000 µs, keyframe at 3,000,000 µs and offset time
            // 500,000 µs gives 1,500,000 µs, converted to pixels from the bounds' left edge.
            keyframeTime -= item.getTimelineStart();
            keyframeTime += offsetTime;

            float offset = getBounds().left + CellItemHelper.timestampUsConvertOffset(keyframeTime);
            // Shifting by half the bitmap width centres the marker on its time; the next line
            // centres it vertically on the bounds.
            offset = offset - keyframeBitmap.getWidth() / 2f;
            float startY = getBounds().centerY() - keyframeBitmap.getHeight() / 2f;
            // This is a reference comparison; the current keyframe is skipped here and drawn after
            // the loop so it ends up on top.
            if (entry.getValue() != currentKeyframe) {
                canvas.drawBitmap(keyframeBitmap, offset, startY, new Paint());
            }
        }

        if (currentKeyframe != null) {
            Bitmap bitmap = keyframeBitmap;
            // The selected bitmap is used when the slider state is null or its type is anything
            // other than 0 or 1.
            if (!isEditableType()) {
                bitmap = selectedBitmap;
            }
            long keyframeTime = KeyframeUtils.getKeyframeTime(item, currentKeyframe);
            keyframeTime -= item.getTimelineStart();
            keyframeTime += offsetTime;
            float offset = getBounds().left + CellItemHelper.timestampUsConvertOffset(keyframeTime);
            offset = offset - bitmap.getWidth() / 2f;
            float startY = getBounds().centerY() - bitmap.getHeight() / 2f;
            canvas.drawBitmap(bitmap, offset, startY, new Paint());
        }
    }

    boolean isEditableType() {
        return keyframe != null && (keyframe.type == 0 || keyframe.type == 1);
    }

    public void setKeyframe(SliderState keyframe) {
        this.keyframe = keyframe;
    }

    public void setLayout(TrackItemLayout layout) {
        this.layout = layout;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Save and restore keep the clip from affecting later drawing on the same canvas.
        canvas.save();
        canvas.clipRect(clipRect);
        drawKeyframes(canvas);
        canvas.restore();
    }

    public void setClipRect(RectF clipRect) {
        // The rect is stored by reference, and the bounds truncate its edges to int.
        this.clipRect = clipRect;
        setBounds((int) clipRect.left, (int) clipRect.top, (int) clipRect.right, (int) clipRect.bottom);
    }

    public void setTimeOffset(float timeOffset) {
        this.timeOffset = timeOffset;
    }
}
