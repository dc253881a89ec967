/*
 * Base presenter for editing screens. It ties a draft workspace, supplied by the subclass, to
 * shared singletons: the draft saver, the graphic item store, the media listener manager and the
 * back/forward snapshot history. Construction may restore the workspace. After that, the lifecycle
 * hooks save the draft on pause while the screen stays, or on destroy when it is being removed,
 * with new drafts exempt. Watermark helpers size, create or toggle the store's background item.
 * Size ratio changes from ItemRatioHelper are posted on the event bus as an IntPair.
 */
package presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.util.Logger;
import app.util.ThreadUtils;

import app.draft.BaseWorkspace;
import app.draft.SaveDraftBuilder;

import app.graphicsconfig.GraphicsConfigReset;

import app.gl.DebugLog;

import app.settings.AppPreferences;

import app.model.IntPair;

import app.effect.EffectInfoLoader;
import app.effect.FilterInfoLoader;

import app.history.BackForwardManager;

import alrevia.ItemRatioHelper;
import alrevia.ItemRestoreHelper;

import app.crop2.FilterProperty;
import app.crop2.HslProperty;

import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemStore;
import com.jalralin.graphicproc.graphicsitems.GraphicItemUtils;
import com.jalralin.graphicproc.graphicsitems.GridContainerItem;
import com.jalralin.graphicproc.graphicsitems.GridImageItem;
import com.jalralin.graphicproc.graphicsitems.WatermarkItem;
import com.jalralin.instashot.AppConfig;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.common.MediaListenerManager;
import com.jalralin.instashot.common.Project;
import com.jalralin.instashot.videoengine.EffectClip;
import com.jalralin.instashot.fragment.video.VideoPreviewFragment;
import com.jalralin.mvp.presenter.VideoEditPresenter;

import app.edit.delegate.BaseView;

import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class BaseEditPresenter<V extends BaseView> extends BasePresenter<V> {

    protected final SaveDraftBuilder workspaceManager;
    protected final GraphicItemStore itemManager;
    protected final BaseWorkspace workspace;
    protected final MediaListenerManager clipManager;
    protected final BackForwardManager snapshotManager;
    protected final ItemRatioHelper positionListener;
    /**
     * Read once in the constructor from AppPreferences.isNewDraft; when true, pause and destroy
     * skip saving unless the view is a VideoEditActivity.
     */
    private final boolean keepWorkspace;
    /**
     * When false, saveDraft deletes the workspace's draft instead of writing it.
     */
    public boolean saveDraft = true;

    public BaseEditPresenter(V baseView) {
        super(baseView);
        String productionPath = AppPreferences.getDraftPath(context);
        workspaceManager = SaveDraftBuilder.getInstance();
        itemManager = GraphicItemStore.getInstance(context);
        // createWorkspace runs from this constructor, before the subclass's own field
        // initializers, so an override must not rely on subclass fields.
        workspace = createWorkspace(productionPath);
        clipManager = MediaListenerManager.getInstance(context);
        snapshotManager = BackForwardManager.getInstance(context);
        // Restore happens only for VideoEditPresenter instances, since isRestoreEnabled returns
        // false; an openWorkspace result of 1 is only logged.
        if (canRestoreWorkspace()) {
            if (workspace.openWorkspace() == 1) {
                Logger.error("BaseEditPresenter", "Restore item from Gc success");
            }
        }
        // Ratio changes are forwarded to onPositionChanged, which posts them as an IntPair.
        positionListener = ItemRatioHelper.create(context, new ItemRatioHelper.SizeChangeListener() {
            @Override
            public final void onSizeChanged(int wRatio, int hRatio) {
                onPositionChanged(wRatio, hRatio);
            }
        });
        keepWorkspace = AppPreferences.isNewDraft(context);
    }

    private boolean canRestoreWorkspace() {
        if (isRestoreEnabled() || isVideoPresenter()) {
            return workspace != null && workspace.shouldRestoreFromGc(context);
        }
        return false;
    }

    private boolean isRestoreEnabled() {
        return false;
    }

    private boolean isVideoPresenter() {
        return this instanceof VideoEditPresenter;
    }

    protected abstract BaseWorkspace createWorkspace(String path);

    private void onPositionChanged(int positionX, int positionY) {
        eventBus.post(new IntPair(positionX, positionY));
    }

    @Override
    public void processDestroy() {
        super.processDestroy();

        // keepWorkspace combined with a view that is not a VideoEditActivity skips saving
        // entirely.
        if (keepWorkspace && !(view instanceof VideoEditActivity)) {
            return;
        }

        // On destroy a save happens only while the view is being removed, and never for a
        // VideoEditPresenter.
        if (workspace != null  && view.isRemoving() && shouldAutoSave()) {
            if (!(this instanceof VideoEditPresenter)) {
                saveDraft();
                Logger.error("BaseEditPresenter", "Finish activity: Finishing fragment or activity, save workspace");
            }
        }
    }

    @Override
    public void processCreate(Intent intent, Bundle fragmentBundle, Bundle savedInstanceState) {
        super.processCreate(intent, fragmentBundle, savedInstanceState);
        // Graphics config flags are reset only on a fresh start, not when the screen is recreated
        // from saved state.
        if (savedInstanceState == null) {
            GraphicsConfigReset.resetFlags(context);
        }
    }

    @Override
    public void processPause() {
        super.processPause();
        if (keepWorkspace && !(view instanceof VideoEditActivity)) {
            return;
        }

        // Pairs with processDestroy: pause saves only while the view is not being removed, as when
        // the screen locks.
        if (workspace != null && !view.isRemoving() && shouldAutoSave()) {
            saveDraft();
            Logger.error("BaseEditPresenter", "Lock screen: Not remove fragment or activity, save workspace");
        }
    }

    /**
     * Subclasses can return false to stop both the pause save and the destroy save.
     */
    protected boolean shouldAutoSave() {
        return true;
    }

    /**
     * Returns true for every input, so validateItems and validateItem pass unless a subclass
     * overrides the checks.
     */
    protected boolean validateTitles(String textTitle, String stickerTitle) {
        if (TextUtils.isEmpty(textTitle)) {
            TextUtils.isEmpty(stickerTitle);
        }
        return true;
    }

    /**
     * Looks up each clip's effect name from its text style id and checks it through
     * validateTitles; a null or empty list passes.
     */
    protected boolean validateItems(List<EffectClip> stickerItems) {
        if (stickerItems != null && stickerItems.size() > 0) {
            for (EffectClip stickerItem : stickerItems) {
                String categoryName = EffectInfoLoader.INSTANCE.getEffectName(stickerItem.getTextStyle().getId());
                if (!validateTitles(null, categoryName)) {
                    return false;
                }
            }
        }
        return true;
    }

    protected boolean validateItem(FilterProperty filterProperty) {
        // Needs a non-null filterProperty; the category check and validateExtra on its HSL
        // property must both pass.
        String categoryName = FilterInfoLoader.instance.getCategoryNameById(filterProperty.getFilterId());
        return validateTitles(categoryName, null)
                && validateExtra(filterProperty.getHslProperty());
    }

    protected boolean validateExtra(HslProperty extraProperty) {
        return true;
    }

    /**
     * Steps the snapshot history back with goBack after setting the store's current index to -1;
     * nothing happens when there is no earlier snapshot.
     */
    public void redo() {
        if (snapshotManager.canGoBack()) {
            itemManager.setCurrentIndex(-1);
            snapshotManager.goBack(context);
        }
    }

    /**
     * Reports canGoBack, matching what redo applies; canUndo likewise matches undo's goForward.
     */
    public boolean canRedo() {
        return snapshotManager.canGoBack();
    }

    public boolean canUndo() {
        return snapshotManager.canGoForward();
    }

    /**
     * i is the logo size, i2 the layout width and i3 the layout height. While VideoPreviewFragment
     * is showing, only the bounds are rescaled; otherwise the full layout is recomputed.
     */
    protected void updateItemTrim(int i, int i2, int i3) {
        WatermarkItem mWatermarkItem = itemManager.getBackgroundItem();
        if (GraphicItemUtils.isFrameItem(mWatermarkItem)) {
            if (view.isShowingFragment(VideoPreviewFragment.class)) {
                mWatermarkItem.rescaleBounds(i2, i3);
                return;
            }

            mWatermarkItem.setLayoutWidth(i2);
            mWatermarkItem.setLayoutHeight(i3);
            mWatermarkItem.setLogoSize(i);
            mWatermarkItem.updateLayout();
        }
    }

    /**
     * The returned Project carries only the filter state saved by ItemRestoreHelper; subclasses
     * can extend it.
     */
    protected Project createDraftInfo() {
        Project aspectRatio = new Project();
        aspectRatio.filter = ItemRestoreHelper.saveInstanceState(context);
        return aspectRatio;
    }

    /**
     * Does nothing when the watermark is removed app-wide. Otherwise it creates a background
     * WatermarkItem, icon and logo hidden, only if none exists and the preference asks for one. It
     * then lays out whichever item exists, with i as the logo size and i2 and i3 as width and
     * height.
     */
    protected void updateItemDuration(float i, int i2, int i3) {
        if (AppConfig.isWatermarkRemoved()) {
            return;
        }

        WatermarkItem mWatermarkItem = itemManager.getBackgroundItem();
        if (mWatermarkItem == null) {
            if (AppPreferences.hasWatermark(context)) {
                mWatermarkItem = new WatermarkItem(context);
                mWatermarkItem.setShowIcon(false);
                mWatermarkItem.setLogoVisible(false);
                itemManager.addItem(mWatermarkItem);
            }
        }

        if (mWatermarkItem != null) {
            mWatermarkItem.setLayoutWidth(i2);
            mWatermarkItem.setLayoutHeight(i3);
            mWatermarkItem.setLogoSize(i);
            mWatermarkItem.updateLayout();
        }
    }


    protected void scheduleSaveDraft() {
        // The delay is one second divided by 100, that is 10 ms.
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                saveDraft();
            }
        }, TimeUnit.SECONDS.toMillis(1) / 100);
    }

    public void undo() {
        // Mirrors redo: sets the current index to -1 and steps the history forward with goForward.
        if (snapshotManager.canGoForward()) {
            itemManager.setCurrentIndex(-1);
            snapshotManager.goForward(context);
        }
    }

    /**
     * With saveDraft set, builds the draft info and saves it with media type 1 through the shared
     * SaveDraftBuilder. With it cleared, deletes the workspace's draft. A null workspace does
     * nothing.
     */
    protected void saveDraft() {
        DebugLog.logDebug("mSaveDraft:" + saveDraft);
        if (workspace != null) {
            if (saveDraft) {
                Project info = createDraftInfo();
                workspaceManager.setMediaType(1);
                workspaceManager.save(workspace, info);
            } else {
                workspace.deleteDraft();
                Logger.error("BaseEditPresenter", "Clear Workspace, Do not keep the draft");
            }
        }
    }

    protected void updateItemFlag(boolean flag) {
        WatermarkItem item = itemManager.getBackgroundItem();
        if (GraphicItemUtils.isFrameItem(item)) {
            // The icon shows only when the flag is set and the item is selectable.
            item.setShowIcon(item.isSelectable() && flag);
        }
    }

    /**
     * Forwards the flag to the history's setCompressed.
     */
    public void setSnapshotEnabled(boolean flag) {
        snapshotManager.setCompressed(flag);
    }

    /**
     * A null item is logged and ignored. If the item is a sticker and the store's grid item is a
     * grid container, it is also selected inside the grid, cast to GridImageItem.
     */
    protected void selectItem(GraphicItem baseItem) {
        if (baseItem == null) {
            Logger.error("BaseEditPresenter", "setSelectedItem failed: baseItem == null");
            return;
        }
        itemManager.selectItem(baseItem);
        GridContainerItem mGridContainerItem = itemManager.getGridItem();
        if (GraphicItemUtils.isStickerItem(baseItem) && GraphicItemUtils.isGridContainer(mGridContainerItem)) {
            mGridContainerItem.selectItem((GridImageItem) baseItem);
        }
    }

    /**
     * Unlike updateItemFlag, sets both icon and logo visibility straight from the flag, without
     * regard to selectability.
     */
    public void setEnabledState(boolean flag) {
        WatermarkItem item = itemManager.getBackgroundItem();
        if (GraphicItemUtils.isFrameItem(item)) {
            item.setShowIcon(flag);
            item.setLogoVisible(flag);
        }
    }
}
