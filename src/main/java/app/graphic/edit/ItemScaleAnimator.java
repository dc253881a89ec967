/*
 * Animates a scale change on the item currently selected in ItemManager, running for 200 ms
 * through the ViewAnimationTask base. Each run() call reads the base progress, interpolates a
 * scale between fromX and fromY, and scales the item about the pivot toX, toY. It then redraws the
 * view, tells the listener, and posts itself for the next animation frame until progress reaches
 * 1.
 */
package app.graphic.edit;

import android.content.Context;
import android.view.View;

import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.ItemGroup;
import com.jalralin.graphicproc.graphicsitems.ItemListenerDispatcher;
import com.jalralin.graphicproc.graphicsitems.ItemManager;

import alrevia.ViewAnimationTask;
import androidx.core.view.ViewCompat;
import strings.StringDecoder;

/**
 * 图层缩放动画
 */

public class ItemScaleAnimator extends ViewAnimationTask {

    private final static String logTag = StringDecoder.decode("", "");
    ItemListenerDispatcher updateListener;

    public ItemScaleAnimator(View view, float startScale,
                             float targetScale, float centerX, float centerY,
                             final ItemListenerDispatcher updateListener) {
        super(view, startScale, targetScale, centerX, centerY);
        this.updateListener = updateListener;
    }

    @Override
    protected int getDuration() {
        return 200;
    }

    @Override
    public void run() {
        // When the selection is a group, the group's own selected child is scaled instead of the
        // group.
        GraphicItem item = ItemManager.getInstance(view.getContext()).getSelectedItem();

        // 如果是关键帧，要对其子item操作
        if (item instanceof ItemGroup) {
            item = ((ItemGroup) item).getSelectedItem();
        }

        // Returning here does not repost, so the animation ends at once when nothing is selected.
        if (item == null) {
            return;
        }

        final float interpolation = getProgress();

        // With fromX 1, fromY 2 and progress 0.5 this gives 1.5.
        float targetScale = fromX + interpolation * (fromY - fromX);

        // Dividing by the main clip's point scale turns the absolute target into a factor relative
        // to it: target 1.5 with point scale 1.2 gives 1.25.
        item.scale(targetScale / getCurrentScale(view.getContext()), toX, toY);

        view.postInvalidateOnAnimation();

        updateListener.dispatchRelease();

        // Reposting only while progress is below 1 makes the frame at progress 1 the last one.
        if (interpolation < 1) {
            ViewCompat.postOnAnimation(view, this);
        }
    }

    /**
     * Falls back to 1 when there is no main clip, so the target scale is then applied unchanged.
     */
    private float getCurrentScale(Context context) {
        final ItemManager itemManager = ItemManager.getInstance(context);
        GraphicItem item = itemManager.getMainClip();

        float currentScale = 1;
        if(item == null) {
            return currentScale;
        }

        currentScale = item.getPointScale();

        return currentScale;
    }
}
