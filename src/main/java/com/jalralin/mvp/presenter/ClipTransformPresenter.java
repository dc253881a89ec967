/*
 * Presents the transform screen for the current clip, where the user moves, rotates and scales it
 * through a frame with drag handles. onCreate first reads the clip id from the argument bundle,
 * pins the item's animator at that position and builds the handle frame; it then locks the other
 * items and loads menu items asynchronously for the view. Every edit method sets userChanged and
 * refreshes. On leaving, canSwitch calls commitChanges, which writes the edit to the keyframe at
 * the clip id or applies it directly, then restores editing of all items.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.util.Consumer;

import com.jalralin.graphicproc.graphicsitems.GraphicItem2;
import com.jalralin.graphicproc.gson.MatrixTypeConverter;
import com.jalralin.graphicproc.gson.UriTypeConverter;
import com.jalralin.instashot.common.MediaListenerManager;
import com.jalralin.instashot.videoengine.PipItem;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenmelio.android.verticalslidevar.AdsorptionHelper;

import java.util.List;

import app.editor.playback.AnalyticsEvent;
import app.util.GeometryUtils;
import app.util2.AppUtils;
import app.mvp.view.LibraryListView;
import strings.StringDecoder;

public class ClipTransformPresenter extends BaseClipPresenter2<LibraryListView> {
    private final String clipTag = StringDecoder.decode("", "");
    /**
     * Stays -1 until restoreState reads it; used both as the animator seek position and as the
     * keyframe key in commitChanges.
     */
    private long clipId = -1L;
    /**
     * Created only in restoreState when a current item exists; the drag, hit-test and menu methods
     * use it without a null check.
     */
    private BorderHandleDrawable boundsHelper;
    private final Gson gson2 = createGson();
    private MediaListenerManager.Listener changeListener;
    /**
     * Thresholds of 5 dp and 8 dp, converted to pixels, used by computeEdgeRatio when it adjusts
     * an edge drag.
     */
    private AdsorptionHelper rubberBand;
    /**
     * Set by every edit path; it gates the keyframe write in commitChanges and makes isSameItem
     * return false.
     */
    private boolean userChanged;

    public ClipTransformPresenter(LibraryListView view) {
        super(view);
        rubberBand = new AdsorptionHelper(AppUtils.dpToPx(context, 5.0f), AppUtils.dpToPx(context, 8.0f));
    }

    private Gson createGson() {
        // Excludes final (16), transient (128) and static (8) fields
        return new GsonBuilder().registerTypeAdapter(Matrix.class, new MatrixTypeConverter()).registerTypeAdapter(Uri.class, new UriTypeConverter()).excludeFieldsWithModifiers(16, 128, 8).create();
    }

    @Override
    protected int getLayoutId() {
        return AnalyticsEvent.TRANSFORM;
    }

    /**
     * Projects the drag onto the clip's rotated axis (-sin·dx + cos·dy) and divides by the frame
     * width to get a normalized shift. At rotation 0 with dx=30, dy=20 and width 200, the
     * projection is 20, so centerX grows by 0.1.
     */
    private void dragHorizontal(float dx, float dy) {
        double degrees = Math.toRadians((double) currentItem.getClipTransform().getRotation());
        double cos = -Math.sin(degrees) * dx + Math.cos(degrees) * dy;
        float width = boundsHelper.getWidth();
        float newCenterX = (float) (currentItem.getClipInfo().centerX + cos / width);
        currentItem.getClipTransform().setCenterX(newCenterX);
    }

    /**
     * Uses the opposite projection (sin·dx − cos·dy) divided by the frame height, then subtracts
     * it. At rotation 0 with dy=20 and height 100, this gives −0.2, so centerY grows by 0.2.
     */
    private void dragVertical(float dx, float dy) {
        double degrees = Math.toRadians((double) currentItem.getClipTransform().getRotation());
        double sin = Math.sin(degrees) * dx - Math.cos(degrees) * dy;
        float height = boundsHelper.getHeight();
        float newCenterY = (float) (currentItem.getClipInfo().centerY - sin / height);
        currentItem.getClipTransform().setCenterY(newCenterY);
    }

    /**
     * Returns 1 (no scaling) when any point is missing. Both distances subtract half the stroke
     * plus the padding so they are measured to the visible edge. startDist is clamped to at least
     * 1 so the division never uses zero or a negative value. Example: safeStartDist 100 and an
     * adjusted drag of 10 give a ratio of 0.9.
     */
    private float computeEdgeRatio(PointF edgeStart, PointF edgeEnd, PointF anchor, float angle, float dx, float dy) {
        if (edgeStart == null || edgeEnd == null || anchor == null) {
            return 1.0f;
        }
        double degrees = Math.toRadians((double) angle);
        float translatedX = (float) (-Math.sin(degrees) * dx + Math.cos(degrees) * dy);
        float paddingOffset = (boundsHelper.getStrokeWidth() / 2.0f) + boundsHelper.getPadding();
        float startDist = GeometryUtils.distance(edgeStart.x, edgeStart.y, anchor.x, anchor.y) - paddingOffset;
        float endDist = GeometryUtils.distance(edgeEnd.x, edgeEnd.y, anchor.x, anchor.y) - paddingOffset;
        float safeStartDist = Math.max(startDist, 1.0f);
        return (safeStartDist - rubberBand.adjust(translatedX, endDist - safeStartDist)) / safeStartDist;
    }

    /**
     * Handle 0 changes only the Y ratio and handle 1 only the X ratio, both anchored at corner 3.
     * Handle 1 adds 90° so its drag is projected on the perpendicular axis. Any other index
     * returns {1, 1}.
     */
    private float[] computeScaleFactors(int corner, float dx, float dy) {
        float ratioX = 1.0f;
        float ratioY = 1.0f;
        float rotation = currentItem.getClipTransform().getRotation();
        PointF[] corners = boundsHelper.getCorners();
        if (corner == 0) {
            ratioY = computeEdgeRatio(corners[0], corners[1], corners[3], rotation, dx, dy);
        } else if (corner == 1) {
            ratioX = computeEdgeRatio(corners[1], corners[0], corners[3], rotation + 90.0f, dx, dy);
        }
        return new float[]{ratioX, ratioY};
    }

    /**
     * The listener is registered only when a saved state exists; it forwards changes to
     * onDataChanged.
     */
    private void registerListener(Bundle savedInstanceState) {
        if (savedInstanceState == null) return;
        changeListener = (item, layer, action) -> onDataChanged(item, layer, action);
        MediaListenerManager.getInstance(context).addListener(changeListener);
    }

    /**
     * Falls back to 0 when there is no item, when its clip info is inactive, or when no menu type
     * matches; otherwise returns the first item whose type matches.
     */
    private int findSelectedIndex(List<MenuItemPresenter.MenuItem2> items) {
        if (currentItem == null || !currentItem.getClipInfo().isActive()) {
            return 0;
        }
        for (int i = 0; i < items.size(); i++) {
            MenuItemPresenter.MenuItem2 item = items.get(i);
            if (currentItem.getClipInfo().type == item.type) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Detaches the listener added by registerListener, if one was created.
        if (changeListener != null) {
            MediaListenerManager.getInstance(context).removeListener(changeListener);
        }
    }

    public void setAngle(float angle) {
        if (currentItem == null) return;
        userChanged = true;
        currentItem.getClipTransform().setRotation(angle);
        refresher.refresh();
    }

    public void setUniformScale(float scale) {
        userChanged = true;
        currentItem.getClipTransform().setScale(scale, scale);
        refresher.refresh();
    }

    public int hitTest(float x, float y) {
        return boundsHelper.hitTest(x, y);
    }

    @Override
    public String getLogTag() {
        return clipTag;
    }

    private long readClipId(Bundle savedInstanceState) {
        return savedInstanceState != null ? savedInstanceState.getLong(StringDecoder.decode("", ""), -1L) : -1L;
    }

    /**
     * Repeats the pinning done in restoreState: seek to clipId, then keep the animator from moving
     * the item.
     */
    private void resetSelection() {
        currentItem.getAnimator().seekTo(clipId);
        currentItem.setAnimatorEnabled(false);
    }

    private void onDataChanged(MediaListenerManager manager, int layer, int action) {
        // Runs the reset through the main handler's queue rather than directly inside the listener
        // callback.
        mainHandler.post(() -> resetSelection());
    }

    /**
     * Toggles the current item's frame and the editability of every other item, so only the clip
     * being transformed reacts while the screen is active.
     */
    private void setInteractive(boolean interactive) {
        if (currentItem != null) currentItem.setFrameEnabled(interactive);
        for (GraphicItem2 item : itemManager.getItems()) {
            if (item == currentItem) continue;
            item.setEditable(interactive);
        }
        refresher.refresh();
    }

    @Override
    public void onCreate(Intent intent, Bundle bundle, Bundle savedInstanceState) {
        super.onCreate(intent, bundle, savedInstanceState);
        // Must run before loadItems, because onItemsLoaded uses the frame created here.
        restoreState(bundle, savedInstanceState);
        loadItems();
    }

    @Override
    public boolean shouldSkipRestore() {
        return false;
    }

    private void loadItems() {
        setInteractive(false);
        itemManager.setSelectable(false);
        // The first callback ignores its value; only the list callback drives the view.
        MenuItemPresenter.INSTANCE.load(context, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean data) {
            }
        }, new Consumer<List<MenuItemPresenter.MenuItem2>>() {
            @Override
            public void accept(List<MenuItemPresenter.MenuItem2> items) {
                onItemsLoaded(items);
            }
        });
    }

    private void onItemsLoaded(List<MenuItemPresenter.MenuItem2> items) {
        int selectedIndex = findSelectedIndex(items);
        // findSelectedIndex returns 0 even for an empty list, so the size check keeps items.get
        // from failing; the view is still shown with index 0.
        if (selectedIndex >= 0) {
            if (selectedIndex < items.size()) {
                MenuItemPresenter.MenuItem2 item = items.get(selectedIndex);
                boundsHelper.setSelectedItem(item);
            }
        }
        view.showItems(items, boundsHelper, selectedIndex);
    }

    @Override
    public void onStateChanged(int oldState, int newState, int rotation, int duration) {
        super.onStateChanged(oldState, newState, rotation, duration);
        // Only a transition out of state 6 forces a redraw of both the preview and the view.
        if (oldState == 6) {
            refresher.refresh();
            view.refreshView();
        }
    }

    /**
     * The clip id comes from the argument bundle, not from savedInstanceState. All setup is
     * skipped when there is no current item.
     */
    private void restoreState(Bundle bundle, Bundle savedInstanceState) {
        clipId = readClipId(bundle);
        if (currentItem != null) {
            currentItem.getAnimator().seekTo(clipId);
            currentItem.setAnimatorEnabled(false);
            registerListener(savedInstanceState);
            boundsHelper = new BorderHandleDrawable(context, currentItem);
        }
    }

    @Override
    protected boolean isSameItem(PipItem current, PipItem previous) {
        return current != null
                && previous != null
                && !userChanged
                && current.getClipInfo().type == previous.getClipInfo().type;
    }

    @Override
    public boolean canSwitch() {
        // The superclass result is ignored; switching is always allowed once changes are
        // committed, editing is restored and loading is cleared.
        super.canSwitch();
        commitChanges();
        setInteractive(true);
        setLoading(false);
        return true;
    }

    /**
     * The animator is re-enabled first so the item follows its keyframes again. An edit is written
     * only if the item already has keyframes. Without a transform, the changes are applied
     * directly and no keyframe is updated; otherwise the keyframe at clipId is refreshed.
     */
    private void commitChanges() {
        if (currentItem != null) {
            currentItem.setAnimatorEnabled(true);
        }
        if (userChanged && currentItem != null && currentItem.getKeyframeCount() > 0) {
            if (!currentItem.getClipTransform().hasTransform()) {
                currentItem.applyChanges();
                return;
            }
            currentItem.getAnimator().updateKeyframe(clipId);
        }
    }

    /**
     * Type -1 resets the clip info and counts as a user change. Other types only switch the layer
     * and relayout, without setting userChanged.
     */
    public void selectItem(MenuItemPresenter.MenuItem2 item) {
        if (currentItem == null) return;
        if (item.type != -1) {
            currentItem.selectLayer(item.type);
            currentItem.updateLayout();
        } else {
            userChanged = true;
            currentItem.getClipInfo().reset();
            currentItem.applyChanges();
        }
        boundsHelper.setSelectedItem(item);
        refresher.refresh();
    }

    /**
     * Handle 4 moves along Y, handle 2 along X, and any other index scales through
     * computeScaleFactors. Scaling replaces both factors with the computed ratios.
     */
    public void onTransform(int handleIndex, float width, float height, float dx, float dy) {
        userChanged = true;
        if (handleIndex == 4) {
            dragVertical(dx, dy);
        } else if (handleIndex == 2) {
            dragHorizontal(dx, dy);
        } else {
            float[] scales = computeScaleFactors(handleIndex, dx, dy);
            currentItem.getClipTransform().setScale(scales[0], scales[1]);
        }
        refresher.refresh();
    }

    public void setPosition(float centerX, float centerY) {
        if (currentItem == null) return;
        userChanged = true;
        currentItem.getClipTransform().setPosition(centerX, centerY);
        refresher.refresh();
    }
}
