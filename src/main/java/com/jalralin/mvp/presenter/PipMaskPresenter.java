/*
 * Drives the picture-in-picture mask editing screen. On creation it reads a playback position from
 * the arguments, applies the clip's keyframe at that position, builds an ItemHandleDrawable for
 * the edited clip and then loads the mask list for the view. Gestures from the view arrive through
 * translate, setUniformScale, setRotation and applyDrag, which change the clip's renderer, mark
 * the session dirty and refresh the player. The dirty flag is shared state: it makes isClipEqual
 * report a change and lets restorePlayback toggle a keyframe when editing is applied. Other
 * graphic items lose touch while editing, and canApply gives it back.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;

import app.util.GeometryUtil;

import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.gson.MatrixTypeConverter;
import com.jalralin.graphicproc.gson.UriTypeConverter;
import com.jalralin.instashot.common.MediaListenerManager;
import com.jalralin.instashot.videoengine.PipItem;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenmelio.android.verticalslidevar.AdsorptionHelper;

import java.util.List;

import app.util3.AppUtils;

import app.history.ResourceIds;

import app.mvp.view2.TrackEditView;

import androidx.core.util.Consumer;

/**
 * 画中画蒙版编辑 Presenter
 */
public class PipMaskPresenter extends PipBaseVideoPresenter<TrackEditView> {
    /**
     * Created in restoreState only when an editing clip exists; the drag, hit-test and selection
     * methods use it without a null check.
     */
    private ItemHandleDrawable maskHelper;// 蒙版操作辅助类

    /**
     * Stays -1 when the arguments carry no position; the same value is used when editing starts
     * and when restorePlayback toggles a keyframe.
     */
    private long pendingPosition = -1;// 待恢复的播放位置
    private AdsorptionHelper sliderConfig;// 滑块配置（短边蒙版比例计算使用）
    private final Gson gson2;
    private final String tag;
    /**
     * Set by every gesture method and by resetting the mask; read by isClipEqual and
     * restorePlayback.
     */
    private boolean dirty;// 是否有修改
    private MediaListenerManager.Listener playerListener;// 视频播放器监听器

    public PipMaskPresenter(TrackEditView view) {
        super(view);
        tag = "PipMaskPresenter";
        gson2 = createGson();
        sliderConfig = new AdsorptionHelper(AppUtils.dpToPx(context, 5f), AppUtils.dpToPx(context, 8f));
    }

    /**
     * Projects the drag onto the mask's rotated vertical axis: at rotation 0 move equals dy, and
     * at 90 degrees it equals -dx. With dy = 10 and a horizontal offset of 50, the blur value
     * grows by 0.2, and the sum is passed to the renderer's setOpacity.
     */
    private void applyWidthDrag(float dx, float dy) {
        double radians = Math.toRadians(this.editingClip.getMaskParams().rotation);
        double negSin = -Math.sin(radians);
        double cos = Math.cos(radians);
        double move = (cos * dy) + (negSin * dx);
        // The pixel shift is divided by the helper's horizontal offset to express it in blur
        // units.
        float newBlur = (float) (this.editingClip.getMaskParams().blur + (move / this.maskHelper.getHorizontalOffset()));
        this.editingClip.getRenderer().setOpacity(newBlur);
    }

    /**
     * Uses the same axis as applyWidthDrag with the sign flipped. At rotation 0 move is -dy, so
     * dragging down by 10 with a vertical offset of 20 raises corner by 0.5 before it reaches
     * setFadeAlpha.
     */
    private void applyHeightDrag(float dx, float dy) {
        double radians = Math.toRadians(this.editingClip.getMaskParams().rotation);
        double sin = Math.sin(radians);
        double cos = Math.cos(radians);
        double move = (sin * dx) - (cos * dy);
        float newCorner = (float) (this.editingClip.getMaskParams().corner - (move / this.maskHelper.getVerticalOffset()));
        this.editingClip.getRenderer().setFadeAlpha(newCorner);
    }

    /**
     * Returns the factor by which the edge from pointF to pointF2 should scale, or 1 (no change)
     * when a handle center is missing. Both distances leave out half the touch size plus the
     * handle size, and res is floored at 1 so the division never uses zero or a negative length.
     * For example, with dist1 = 100 and an adjusted move of 10, scale is 90 and the ratio is 0.9.
     */
    private float calcEdgeRatio(PointF pointF, PointF pointF1, PointF pointF2, float rotation, float dx, float dy) {
        if (pointF == null || pointF1 == null || pointF2 == null) {
            return 1.0f;
        }
        double radians = Math.toRadians(rotation);
        float move = (float) ((Math.cos(radians) * dy) + ((-Math.sin(radians)) * dx));
        float halfTouch = this.maskHelper.getTouchSize() / 2.0f;
        float handleSize = this.maskHelper.getHandleSize();
        float dist1 = GeometryUtil.distance(pointF.x, pointF.y, pointF2.x, pointF2.y) - (halfTouch + handleSize);
        float dist2 = GeometryUtil.distance(pointF1.x, pointF1.y, pointF2.x, pointF2.y) - (halfTouch + handleSize);
        float res = Math.max(dist1, 1.0f);
        // The AdsorptionHelper takes the gap to the other edge length, so the drag can snap to it (5
        // and 8 dp are set in the constructor).
        float scale = res - this.sliderConfig.adjust(move, dist2 - res);
        return scale / res;
    }

    /**
     * Handle 0 yields a vertical ratio and handle 1 a horizontal one; adding 90 degrees runs the
     * same projection along the other axis. Center 3 is the reference point for both, and any
     * other index keeps both factors at 1.
     */
    private float[] computeMaskScales(int handleIndex, float dx, float dy) {
        float rotation = this.editingClip.getMaskParams().rotation;
        PointF[] centers = this.maskHelper.getHandleCenters();
        float scaleX = 1.0f;
        float scaleY = 1.0f;

        if (handleIndex == 0) {
            scaleY = calcEdgeRatio(centers[0], centers[1], centers[3], rotation, dx, dy);
        } else if (handleIndex == 1) {
            scaleX = calcEdgeRatio(centers[1], centers[0], centers[3], rotation + 90.0f, dx, dy);
        }

        return new float[]{scaleX, scaleY};
    }

    /**
     * Registers only when a saved-instance bundle is present; processDestroy removes the listener
     * again.
     */
    private void addPlayerListener(Bundle bundle) {
        if (bundle != null) {
            // 监听播放器发生变化
            playerListener = (helper, oldIndex, newIndex) -> this.onPlayerChanged(helper, oldIndex, newIndex);
            MediaListenerManager.getInstance(this.context).addListener(this.playerListener);
        }
    }

    /**
     * Falls back to 0 when there is no clip, its mask parameters are not valid, or no item has the
     * clip's mask type; the first matching type wins.
     */
    private int findSelectedIndex(List<MaskItemLoader.MaskItem> maskItemList) {
        if (editingClip != null && editingClip.getMaskParams().isValid()) {
            for (int index = 0; index < maskItemList.size(); index++) {
                MaskItemLoader.MaskItem maskItem = maskItemList.get(index);

                if (this.editingClip.getMaskParams().type == maskItem.type) {
                    return index;
                }
            }
        }
        return 0;
    }

    @Override
    public boolean supportsRestore() {
        return false;
    }

    @Override
    protected int getResultCode() {
        return ResourceIds.PIP_MASK;
    }

    /**
     * A missing bundle and a missing key both give -1.
     */
    private long readPlaybackPosition(Bundle bundle) {
        if (bundle != null) {
            return bundle.getLong("Key.Player.Current.Position", -1);
        }
        return -1;
    }

    private void restorePosition() {
        this.editingClip.getController().applyKeyframeAt(pendingPosition);
        this.editingClip.setAnimating(false);
    }

    /**
     * The indices are ignored; the work is posted to the main handler so the keyframe is reapplied
     * on that thread after the player changes.
     */
    private void onPlayerChanged(MediaListenerManager helper, int plyaerIndex, int playing) {
        this.mainHandler.post(() -> this.restorePosition());
    }

    /**
     * The edited clip's selection and every other item's touchability follow the same flag; the
     * edited clip's own touchability is left as it is.
     */
    private void setEditingVisible(boolean visible) {
        if (this.editingClip != null) {
            this.editingClip.setSelected(visible);
        }

        for (GraphicItem item : this.itemManager.getItems()) {
            if (item != this.editingClip) {
                item.setTouchable(visible);
            }
        }
        this.player.refresh();
    }

    /**
     * The first consumer passed to the loader ignores its value; only the list callback moves on
     * to onMaskListLoaded.
     */
    private void loadMaskList() {
        // 隐藏其他画中画片段，禁用触控，防止主动选择其他片段
        setEditingVisible(false);
        itemManager.setCurrentItemEnabled(false);

        MaskItemLoader.instance.getMaskItems(context, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
            }
        }, new Consumer<List<MaskItemLoader.MaskItem>>() {
            @Override
            public void accept(List<MaskItemLoader.MaskItem> maskItemList) {
                onMaskListLoaded(maskItemList);
            }

        });
    }

    private void onMaskListLoaded(List<MaskItemLoader.MaskItem> maskItemList) {
        // 显示蒙版选择界面
        int index = this.findSelectedIndex(maskItemList);
        // The bounds check covers an empty list, where findSelectedIndex still returns 0; the view
        // is shown with that index either way.
        if (index >= 0 && index < maskItemList.size() && this.maskHelper != null) {
            MaskItemLoader.MaskItem maskItem = maskItemList.get(index);
            this.maskHelper.setItemData(maskItem);
        }
        view.showTrackThumbnails(maskItemList, this.maskHelper, index);
    }

    /**
     * state is the arguments bundle and bundle is the saved-instance bundle, as processCreate
     * passes them. The keyframe is applied with animation off so the mask shows the frame at the
     * stored position while it is edited.
     */
    private void restoreState(Bundle state, Bundle bundle) {
        this.pendingPosition = this.readPlaybackPosition(state);
        if (this.editingClip != null) {
            this.editingClip.getController().applyKeyframeAt(this.pendingPosition);
            this.editingClip.setAnimating(false);
            this.addPlayerListener(bundle);
            this.maskHelper = new ItemHandleDrawable(this.context, this.editingClip);
        }
    }

    /**
     * Precondition: maskHelper exists, which requires an editing clip when the presenter was
     * created.
     */
    public int hitTestMask(float x, float y) {
        return this.maskHelper.findHandleIndex(x, y);
    }

    public void translate(float x, float y) {
        if (this.editingClip == null)
            return;
        this.dirty = true;
        this.editingClip.getRenderer().moveByDelta(x, y);
        this.player.refresh();
    }

    /**
     * Unlike translate and setRotation, this method does not check editingClip for null.
     */
    public void setUniformScale(float scaleRatio) {
        this.dirty = true;
        this.editingClip.getRenderer().scaleBy(scaleRatio, scaleRatio);
        this.player.refresh();
    }

    /**
     * touchX and touchY are not used; only the deltas reach the handlers. Handle 3, for example,
     * falls through to computeMaskScales and gets (1, 1), so only the dirty flag and the refresh
     * take effect.
     */
    public void applyDrag(int handleIndex, float touchX, float touchY, float dx, float dy) {
        this.dirty = true;
        // Handle 4 drags the corner value and handle 2 the blur value; every other handle rescales the mask.
        if (handleIndex == 4) {
            this.applyHeightDrag(dx, dy);
        } else if (handleIndex == 2) {
            this.applyWidthDrag(dx, dy);
        } else {
            float[] scales = this.computeMaskScales(handleIndex, dx, dy);
            this.editingClip.getRenderer().scaleBy(scales[0], scales[1]);
        }
        this.player.refresh();
    }

    public void setRotation(float rotation) {
        if (this.editingClip == null)
            return;
        this.dirty = true;
        this.editingClip.getRenderer().rotateBy(rotation);
        this.player.refresh();
    }

    /**
     * Type -1 resets the parameters and applies the default mask, and only that branch marks the
     * session dirty; other types copy the type into the clip's properties. The helper gets the
     * item in both cases.
     */
    public void onMaskSelected(MaskItemLoader.MaskItem maskItem) {
        if (this.editingClip == null)
            return;
        if (maskItem.type != -1) {
            this.editingClip.setMaskType(maskItem.type);
            this.editingClip.applyMaskToProperties();
        } else {
            this.dirty = true;
            this.editingClip.getMaskParams().reset();
            this.editingClip.applyDefaultMask();
        }
        this.maskHelper.setItemData(maskItem);
        this.player.refresh();
    }

    /**
     * Animation is turned back on first. A keyframe is toggled at pendingPosition only when
     * something changed and the clip already has keyframes; if the renderer's type is not valid,
     * the default mask is applied instead and no keyframe is touched.
     */
    private void restorePlayback() {
        if (this.editingClip != null) {
            this.editingClip.setAnimating(true);
        }

        if (this.dirty && this.editingClip != null && this.editingClip.getKeyframeCount() > 0) {

            if (!this.editingClip.getRenderer().isTypeValid()) {
                this.editingClip.applyDefaultMask();
                return;
            }
            this.editingClip.getController().toggleKeyframe(pendingPosition);
        }
    }

    /**
     * Playback state is restored before the other items regain touch and selection, and the change
     * prompt runs last. The result of super.canApply is not used, and the method always returns
     * true.
     */
    @Override
    public boolean canApply() {
        super.canApply();
        this.restorePlayback();
        this.setEditingVisible(true);
        this.promptIfChanged(false);
        return true;
    }

    /**
     * In java.lang.reflect.Modifier, 16, 128 and 8 are FINAL, TRANSIENT and STATIC, so fields with
     * these modifiers are left out; Matrix and Uri get their own converters.
     */
    private Gson createGson() {
        return new GsonBuilder().registerTypeAdapter(Matrix.class, new MatrixTypeConverter())
                .registerTypeAdapter(Uri.class, new UriTypeConverter())
                .excludeFieldsWithModifiers(16, 128, 8)
                .create();
    }

    /**
     * Any edit in this session makes the clips count as different whatever their types; otherwise
     * only the mask types are compared.
     */
    @Override
    protected boolean isClipEqual(PipItem oldClip, PipItem newClip) {
        if (oldClip == null || newClip == null || this.dirty) {
            return false;
        }
        return oldClip.getMaskParams().type == newClip.getMaskParams().type;
    }

    @Override
    public void onRangeChanged(int handleType, int captureStart, int startTime, int endTime) {
        super.onRangeChanged(handleType, captureStart, startTime, endTime);
        // Only this handle type also refreshes the player and the tracks; other types get only the
        // superclass handling.
        if (handleType == 6) {
            this.player.refresh();
            this.view.refreshTracks();
        }
    }

    @Override
    public String getPresenterTag() {
        return this.tag;
    }

    /**
     * playerListener stays null when no saved-instance bundle was given, so nothing is removed in
     * that case.
     */
    @Override
    public void processDestroy() {
        super.processDestroy();
        if (this.playerListener != null) {
            MediaListenerManager.getInstance(this.context).removeListener(this.playerListener);
        }
    }

    /**
     * restoreState must run before loadMaskList, because the list callback hands maskHelper to the
     * view.
     */
    @Override
    public void processCreate(Intent intent, Bundle arguments, Bundle savedInstanceState) {
        super.processCreate(intent, arguments, savedInstanceState);
        this.restoreState(arguments, savedInstanceState);
        this.loadMaskList();
    }
}
