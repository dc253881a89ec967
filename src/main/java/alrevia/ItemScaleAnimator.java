/*
 * Animates the selected item's scale one frame at a time. Each run() interpolates between fromX
 * and fromY by the base class's progress, applies the result around (toX, toY), then reposts
 * itself until progress reaches 1.
 */
package alrevia;

import android.content.Context;
import android.view.View;

import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemStore;
import com.jalralin.graphicproc.graphicsitems.GridContainerItem;
import com.jalralin.graphicproc.graphicsitems.ItemEventDispatcher;
import androidx.core.view.ViewCompat;

public class ItemScaleAnimator extends ViewAnimationTask {
    ItemEventDispatcher actionHandler;

    public ItemScaleAnimator(View view, float start, float end,
                      float px, float py,
                      ItemEventDispatcher actionHandler) {
        super(view, start, end, px, py);
        this.actionHandler = actionHandler;
    }

    private float getCurrentScale(Context context) {
        GraphicItem graphicItem = GraphicItemStore.getInstance(context)
                .getGridItemInfo();
        if (graphicItem == null) {
            return 1f;
        }
        return graphicItem.getPointScale();
    }

    @Override
    protected int getDuration() {
        return 200;
    }

    @Override
    public void run() {
        // A selected grid container is unwrapped to its own selected child. With nothing selected,
        // the animation stops without reposting.
        GraphicItem graphicItem = GraphicItemStore.getInstance(view.getContext()).getSelectedItem();
        if (graphicItem instanceof GridContainerItem) {
            graphicItem = ((GridContainerItem) graphicItem).getSelectedItem();
        }
        if (graphicItem == null) return;

        float fraction = getProgress();
        float newScale = fromX + ((fromY - fromX) * fraction) ;
        // scale() takes a factor relative to the current scale, so the target is divided by it: a
        // current scale of 2 and a target of 3 give 1.5.
        float newScaleFromCurrent = newScale / graphicItem.getPointScale();
        graphicItem.scale(newScaleFromCurrent, toX, toY);

        view.postInvalidateOnAnimation();
        // Listeners are notified on every frame, not only the last.
        actionHandler.dispatchAllDone();
        if (fraction < 1f) {
            ViewCompat.postOnAnimation(view, this);
        }
    }
}
