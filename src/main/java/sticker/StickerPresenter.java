/*
 * Presenter for the sticker editing screen that turns picked images, animated files and generated
 * cutouts into graphic items on background threads, then adds them to the shared item manager with
 * a bounce animation on the main thread. It also copies, mirrors and re-edits existing items. For
 * each edit it records an undo state through BackForwardManager and saves a draft snapshot, and
 * the timeline listener does the same. The fade-in flags and the seek duration are set in
 * processCreate, kept across recreation through the instance-state bundle, and read by onItemMoved
 * and reeditStickerItem. The listener is registered in the constructor and must be removed in
 * processDestroy.
 */
package sticker;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import io.reactivex.Observable;

import app.util.FileDigestUtils;
import app.util.FileUtils;
import app.util.BundleBuilder;
import app.util.Logger;

import com.jalralin.graphicproc.graphicsitems.BorderedGraphicItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemUtils;
import com.jalralin.graphicproc.graphicsitems.ImageItem;
import com.jalralin.graphicproc.graphicsitems.MosaicItem;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.graphicproc.utils.NoopListener;
import com.jalralin.graphicproc.utils.ImageCacheManager;
import com.jalralin.graphicproc.utils.ViewAnimators;
import com.jalralin.graphics.entity.TimelineItem;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.Project;
import com.jalralin.instashot.common.EffectClipManager;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.common.PipClipManager;
import com.jalralin.instashot.fragment.ImageStickerPanel;
import com.jalralin.instashot.fragment.StickerFragment;
import com.jalralin.instashot.fragment.video.StickerEditFragment;
import com.jalralin.instashot.videoengine.PipItem;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.mvp.presenter.MediaPlayerWrapper;
import com.jalralin.track.utils.MoreOptionHelper;

import app.export.AppPrefs;
import app.settings.AppGlobals;
import app.settings.AppPreferences;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.util.FileUtils2;
import app.util3.ToastHelper;
import app.util3.AppUtils;

import app.draft.BaseWorkspace;
import app.draft.SaveDraftBuilder;
import app.draft.VideoWorkspace;

import alrevia.ItemRestoreHelper;

import app.history.BackForwardManager;
import app.history.ResourceIds;

import app.clip.ClipChangeListener;

import app.material.MaterialStorage;

import store.StoreItem;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import slideshow.videomaker.music.photoslideshow.R;

public class StickerPresenter
        extends BaseStickerPresenter<EffectStickerView> {
    /**
     * Set only on a fresh start, when the second bundle in processCreate is null, to whether the
     * timeline had no items at that moment. It is saved and restored under "mAllowExecuteFadeIn"
     * and is one of the conditions in onItemMoved.
     */
    private boolean allowExecuteFadeIn = false;
    /**
     * Starts true and is cleared by reeditStickerItem. Nothing in this class sets it back to true,
     * so after the first re-edit onItemMoved no longer removes items.
     */
    private boolean fadeInEnabled = true;

    /**
     * Stays -1 until processCreate reads the player duration on a fresh start. A restore without
     * the key yields 0. It is passed to view.updateProgress when an item is re-edited.
     */
    private long totalSeekUs = -1;
    /**
     * True between processPause and processResume. While it is set, reeditStickerItem refuses to
     * open the sticker page.
     */
    private boolean mPaused;

    /**
     * super() runs first because view and context come from the base presenter. Field
     * initializers, including itemListener, run after super() and before this body, so
     * itemListener is already non-null when it is registered at the end.
     */
    public StickerPresenter(EffectStickerView stickerView) {
        super(stickerView);
        editorPresenter = MediaPlayerWrapper.getInstance();
        moreOptionHelper = new MoreOptionHelper(context);
        stateManager = SaveDraftBuilder.getInstance();
        dataSource = createDataSource();
        cutoutHelper = MaterialStorage.getInstance(context);
        mediaManager = AudioClipManager.getInstance(context);
        mediaClipManager = MediaClipManager.getInstance(context);
        effectManager = EffectClipManager.getInstance(context);
        trackManager = PipClipManager.getInstance(context);
        itemManager.addTimelineListener(itemListener);
    }

    private final MoreOptionHelper moreOptionHelper;
    private SaveDraftBuilder stateManager;
    private BaseWorkspace dataSource;
    private MaterialStorage cutoutHelper;

    private AudioClipManager mediaManager;
    private MediaClipManager mediaClipManager;
    private EffectClipManager effectManager;
    private PipClipManager trackManager;

    /**
     * Builds the draft snapshot that refreshStickerState saves. The filter state is always
     * captured. Outside the video editor the clip fields keep whatever defaults Project gives
     * them.
     */
    private Project createEffectEditState() {
        Project clipState = new Project();
        clipState.filter = ItemRestoreHelper.saveInstanceState(context);
        // Clip data is only available inside the video editor
        if (view.getActivity() instanceof VideoEditActivity) {
            clipState.videoClips = mediaClipManager.getMediaInfoList();
            clipState.volume = mediaClipManager.getVolume();
            clipState.durationUs = mediaClipManager.getTotalDuration();
            clipState.speed = mediaClipManager.getPixelRatio();
            clipState.audioClips = mediaManager.getItemInfos();
            clipState.effects = effectManager.getClipInfosCopy();
            clipState.pipClips = trackManager.snapshotClips();
            clipState.audioPaths = new ArrayList<>();
            // Collects one media file path per clip, in clip order. For example, 3 clips give 3
            // entries, and index 0 is the first clip's file.
            for (int index = 0; index < mediaClipManager.getClipCount(); index++) {
                VideoClip videoClip = mediaClipManager.getClipAt(index);
                clipState.audioPaths.add(videoClip.getMediaInfo().getFilePath());
            }
        }
        return clipState;
    }

    /**
     * Returns null when the view has no activity yet. The null is still handed to
     * stateManager.save by refreshStickerState.
     */
    private BaseWorkspace createDataSource() {
        if (view.getActivity() == null) {
            return null;
        }
        String draftPath = AppPreferences.getDraftPath(context);
        return new VideoWorkspace(context, draftPath);
    }

    /**
     * The position is written under "Key.Selected.Store.Sticker" into the arguments that
     * createFragment builds for ImageStickerPanel.
     */
    private void saveSelectedStickerIndex(BundleBuilder bundleBuilder, int position) {
        bundleBuilder.putInt("Key.Selected.Store.Sticker", position);
    }

    /**
     * For name "abc" this gives the cache directory, a separator, then
     * "InstaShot_Cutout_abc.Material". createCutoutItem passes a digest of the source file as the
     * name, so the same source file maps to the same path.
     */
    private String getCutoutMaterialPath(Context context, String name) {
        return ImageCacheManager.getCacheDirectory(context) + File.separator + "InstaShot_Cutout_" + name + ".Material";
    }

    /**
     * A null bundle or a missing flag both count as false.
     */
    private boolean isFromVideoAnimation(Bundle bundle) {
        return bundle != null && bundle.getBoolean("Key.Is.From.VideoAnimationFragment", false);
    }

    /**
     * The animator must produce Float values, because each frame casts the value, sets it as the
     * item's zoom and redraws the view.
     */
    private void onBorderAnimationUpdate(BorderedGraphicItem borderItem, ValueAnimator animator) {
        borderItem.setZoom((Float) animator.getAnimatedValue());
        view.refresh();
    }

    private void onItemAnimationUpdate(GraphicItem item, ValueAnimator animator) {
        item.setZoom((Float) animator.getAnimatedValue());
        view.refresh();
    }

    /**
     * Runs on the io scheduler from applyCutout. Every failure is thrown rather than returned as
     * null, so it reaches onCutoutError.
     */
    private StickerItem createCutoutItem(Uri uri) throws Exception {
        String requestUri = AppUtils.getPathFromUri(context, uri);
        // The digest of the file's contents, not the URI, becomes the material name. Picking the
        // same image again resolves to the same cutout path.
        String requestId = FileDigestUtils.digestOfFile(new File(requestUri));
        String materialPath = getCutoutMaterialPath(context, requestId);
        String cutoutPathUri = ImageCacheManager.getInstance(context)
                .generateCutout(context, uri, materialPath);
        if (!FileUtils2.fileExists(cutoutPathUri)) {
            throw new Exception("cutout result path is not exists");
        }
        // When the welcome preference is set, the result is moved to the front of the material
        // storage.
        if (AppPrefs.isWelcomeShown(context)) {
            cutoutHelper.moveToFront(context, cutoutPathUri);
        }

        StickerItem stickerItem = new StickerItem(context);
        stickerItem.setLayoutWidth(AppGlobals.screenRect.width());
        stickerItem.setLayoutHeight(AppGlobals.screenRect.height());
        stickerItem.setCanvasRatio(mediaClipManager.getVolume());
        stickerItem.setKeepAspect(view.isActive());
        stickerItem.isValid();
        if (!stickerItem.loadImage(FileUtils.pathToUri(cutoutPathUri))) {
            throw new Exception("cutout image initialization failed");
        }
        return stickerItem;
    }

    /**
     * Runs when applyCutout subscribes, so the loading state shows before the background work
     * finishes.
     */
    private void onCutoutStart(Disposable disposable) {
        view.setLoading(true);
    }

    /**
     * The item must be added before re-editing, because reeditStickerItem ignores items the
     * manager does not hold. The "outline" tab makes it pass enterAnimation true.
     */
    private void onCutoutSuccess(StickerItem stickerItem) {
        addStickerItem(stickerItem);
        view.setLoading(false);
        reeditStickerItem(stickerItem, "outline");
    }

    private void onCutoutError(Throwable throwable) {
        Logger.errorWithThrowable("StickerPresenter", "apply cutout image sticker failed", throwable);
        view.setLoading(false);
        ToastHelper.showStringResDuration(context, R.string.error, 0);
    }

    /**
     * Guards against a missing player instance.
     */
    private void pausePlayer() {
        if (editorPresenter != null) {
            editorPresenter.pause();
        }
    }

    /**
     * Snapshots the current editor state and saves it to the draft workspace. Called after every
     * item change, both directly from onItemChanged and from itemListener.
     */
    private void refreshStickerState() {
        Project effectEditState = createEffectEditState();
        stateManager.save(dataSource, effectEditState);
    }

    /**
     * An active view gets an ImageItem built from the source path and a one-element list holding
     * the image path. Otherwise a StickerItem is loaded from the image path's URI with the aspect
     * flag off. Returns null when loading fails in either branch.
     */
    private BorderedGraphicItem createStickerItem(String imagePath, String sourcePath) {
        if (view.isActive()) {
            ImageItem imageItem = new ImageItem(context);
            imageItem.setLayoutWidth(AppGlobals.screenRect.width());
            imageItem.setLayoutHeight(AppGlobals.screenRect.height());
            imageItem.setCanvasRatio(mediaClipManager.getVolume());
            if (imageItem.setImageSource(sourcePath, Collections.singletonList(imagePath))) {
                return imageItem;
            }
        } else {
            StickerItem stickerItem = new StickerItem(context);
            stickerItem.setLayoutWidth(AppGlobals.screenRect.width());
            stickerItem.setLayoutHeight(AppGlobals.screenRect.height());
            stickerItem.setCanvasRatio(mediaClipManager.getVolume());
            stickerItem.setKeepAspect(false);
            stickerItem.isValid();

            Uri url = FileUtils.pathToUri(imagePath);
            if (url != null && stickerItem.loadImage(url)) {
                return stickerItem;
            }
        }
        return null;
    }

    private void onSetup() {
    }

    /**
     * The animating flag is held only while the keyframe at the player's current position is
     * applied to the item.
     */
    private void updateItemTimestamp(GraphicItem item) {
        item.setAnimating(true);
        long position = editorPresenter.getCurrentPosition();
        item.getController().applyKeyframeAt(position);
        item.setAnimating(false);
    }

    /**
     * Null items from failed loads are ignored. Otherwise the item's time is synced, then it is
     * added and made the only selection before it is marked dirty and bounced into view.
     */
    private void addStickerItem(BorderedGraphicItem graphicItem) {
        if (graphicItem == null) {
            return;
        }
        syncStickerTime(graphicItem);
        itemManager.addItem(graphicItem);
        itemManager.clearSelection();
        itemManager.selectItem(graphicItem);

        // An active view stops the player. Otherwise the view is redrawn directly.
        if (view.isActive()) {
            editorPresenter.stop();
        } else {
            view.refresh();
        }

        graphicItem.setDirty(true);
        ViewAnimators.startBounceAnimation(animator -> onBorderAnimationUpdate(graphicItem, animator));
    }

    /**
     * True only when the secondary, primary and subtitle counts sum to zero or less. For example,
     * 0 + 0 + 0 gives true, while 0 + 1 + 0 gives false.
     */
    private boolean isTimelineEmpty() {
        return itemManager.getSecondaryItemCount()
                + itemManager.getPrimaryItemCount()
                + itemManager.getSubtitleItemCount() <= 0;
    }

    /**
     * True when the sticker page is not open, or when the edit page is open on top of it.
     */
    private boolean isNotOnStickerPage() {
        return !view.isActivityOpen(StickerFragment.class)
                || view.isActivityOpen(StickerEditFragment.class);
    }

    /**
     * The type checks run in order: TextItem, then StickerItem, then ImageItem. Any other type
     * copies nothing and leaves the manager unchanged.
     */
    public void copyStickerItem(GraphicItem graphicItem) {
        GraphicItem item = null;
        if (graphicItem instanceof TextItem) {
            item = moreOptionHelper.copy((TextItem) graphicItem, TextItem.class);
        } else if (graphicItem instanceof StickerItem) {
            item = moreOptionHelper.copy((StickerItem) graphicItem, StickerItem.class);
        } else if (graphicItem instanceof ImageItem) {
            item = moreOptionHelper.copy((ImageItem) graphicItem, ImageItem.class);
        }

        if (item != null) {
            item.applyDefaultOffset();
            itemManager.addItem(item);
            itemManager.clearSelection();
            itemManager.selectItem(item);
            // item is reassigned above, so it is not effectively final. The lambda needs this
            // final copy to capture.
            GraphicItem copiedItem = item;
            ViewAnimators.startBounceAnimation(animator1 -> onItemAnimationUpdate(copiedItem, animator1));
        }
    }

    /**
     * The cutout is built on the io scheduler and delivered on the main thread. The returned
     * Disposable is not kept, so the work runs to completion.
     */
    @SuppressLint("CheckResult")
    public void applyCutout(Uri uri) {
        Observable.fromCallable(() -> createCutoutItem(uri))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> onCutoutStart(disposable))
                .subscribe(stickerItem -> onCutoutSuccess(stickerItem),
                        throwable -> onCutoutError(throwable));
    }

    /**
     * While the sticker page is open without the edit page, an active view with fade-in allowed
     * and still enabled removes bordered items when moved.
     */
    public void onItemMoved(GraphicItem graphicItem) {
        // Moves are ignored unless the sticker page is open without the edit page.
        if (isNotOnStickerPage()) {
            return;
        }
        if (view.isActive()
                && fadeInEnabled
                && allowExecuteFadeIn
                && GraphicItemUtils.isBorderedItem(graphicItem)) {
            itemManager.removeItem(graphicItem);
            view.refresh();
        }
    }

    /**
     * Falls back to an empty title when no store info exists for the position.
     */
    public String getItemTitle(int position) {
        StoreItem itemInfo = getItemInfo(position);
        return itemInfo != null ? itemInfo.packageName : "";
    }

    public List<String> getItemPaths(int position) {
        return null;
    }

    public int getItemDataCount(int position) {
        return 0;
    }

    public Class<?> getItemFragmentClass(int position) {
        return null;
    }

    public String getItemSubtitle(int position) {
        return "";
    }

    public StoreItem getItemInfo(int position) {
        return null;
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        // Removes the listener registered in the constructor, so the manager stops calling back
        // into this presenter.
        itemManager.removeTimelineListener(itemListener);
    }

    @Override
    public void processCreate(Intent intent, Bundle savedInstanceState, Bundle savedInstanceState2) {
        super.processCreate(intent, savedInstanceState, savedInstanceState2);
        // Selection is cleared unless the first bundle says the call came from the video animation
        // fragment.
        if (!isFromVideoAnimation(savedInstanceState)) {
            itemManager.clearSelection();
        }
        // Only a fresh start, with a null second bundle, computes these two values. Otherwise they
        // come from onRestoreInstanceState.
        if (savedInstanceState2 == null) {
            allowExecuteFadeIn = isTimelineEmpty();
            totalSeekUs = editorPresenter.getDuration();
        }
        onSetup();
        // On this page only secondary items can be selected. Primary items and effect items are
        // disabled, and every picture-in-picture clip is made untouchable.
        itemManager.setSecondaryItemsSelectable(true);
        itemManager.setPrimaryItemsSelectable(false);
        itemManager.setEffectItemsEnabled(false);
        for (PipItem pipItem : trackManager.getClips()) {
            pipItem.setTouchable(false);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Missing keys fall back to 0 and false. A restored state without them therefore loses the
        // fade-in allowance.
        totalSeekUs = bundle.getLong("mTotalSeekUs", 0);
        allowExecuteFadeIn = bundle.getBoolean("mAllowExecuteFadeIn", false);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putLong("mTotalSeekUs", totalSeekUs);
        bundle.putBoolean("mAllowExecuteFadeIn", allowExecuteFadeIn);
    }

    @Override
    public void processPause() {
        super.processPause();
        mPaused = true;
    }

    @Override
    public void processResume() {
        super.processResume();
        mPaused = false;
    }

    /**
     * Only bordered items that the manager holds at a valid index are flipped. For other items the
     * method logs and returns.
     */
    public void mirrorItem(GraphicItem graphicItem) {
        if (!(graphicItem instanceof BorderedGraphicItem)) {
            Logger.error("StickerPresenter", "Not a borderItem instance");
            return;
        }
        int index = itemManager.indexOfItem(graphicItem);
        int totalItemSize = itemManager.getItems().size();
        if (index < 0 || index >= totalItemSize) {
            Logger.error("StickerPresenter", "mirrorSticker exception, index=" + index + ", totalItemSize=" + totalItemSize);
            return;
        }

        Logger.error("StickerPresenter", "mirrorSticker, index=" + index + ", totalItemSize=" + totalItemSize);
        graphicItem.setHFlip(!graphicItem.isHFlip());

        // Stickers and images record the sticker mirror state, and text records the text mirror
        // state. Any other bordered type is flipped without an undo entry.
        if (graphicItem instanceof StickerItem || graphicItem instanceof ImageItem) {
            BackForwardManager.getInstance(context).applyTabState(ResourceIds.STICKER_MIRROR);
        } else if (graphicItem instanceof TextItem) {
            BackForwardManager.getInstance(context).applyTabState(ResourceIds.TEXT_MIRROR);
        }
        view.refresh();
    }

    public void onItemChanged(GraphicItem graphicItem) {
        if (graphicItem == null) {
            return;
        }
        // Non-bordered items keep a count of 0, so they always take the type-based branch below.
        int keyframeCount = 0;
        if (graphicItem instanceof BorderedGraphicItem) {
            // The count is read before updateItemTimestamp applies the keyframe at the current
            // position.
            keyframeCount = graphicItem.getKeyframeCount();
            updateItemTimestamp(graphicItem);
        }
        // For example, a mosaic with 3 keyframes records MOSAIC_KEYFRAME, and any other item with
        // keyframes that is neither label nor mosaic records STICKER_KEYFRAME. A MosaicItem with 0
        // keyframes falls through to MOSAIC_EDIT.
        if (keyframeCount > 0) {
            if (GraphicItemUtils.isLabelItem(graphicItem)) {
                BackForwardManager.getInstance(context).applyTabState(ResourceIds.LABEL_KEYFRAME);
            } else if (GraphicItemUtils.isMosaicItem(graphicItem)) {
                BackForwardManager.getInstance(context).applyTabState(ResourceIds.MOSAIC_KEYFRAME);
            } else {
                BackForwardManager.getInstance(context).applyTabState(ResourceIds.STICKER_KEYFRAME);
            }
        } else if (graphicItem instanceof StickerItem
                || graphicItem instanceof ImageItem) {
            BackForwardManager.getInstance(context).applyTabState(ResourceIds.STICKER_EDIT);
        } else if (graphicItem instanceof TextItem) {
            BackForwardManager.getInstance(context).applyTabState(ResourceIds.TEXT_EDIT);
        } else if (graphicItem instanceof MosaicItem) {
            BackForwardManager.getInstance(context).applyTabState(ResourceIds.MOSAIC_EDIT);
        }
        refreshStickerState();
    }

    /**
     * Instantiates the fragment class for the position by name. An ImageStickerPanel is swapped
     * for a fresh instance and given the selected index. Every fragment receives the saved player
     * position.
     */
    public Fragment createFragment(int position, long saveCurrentPosition) {
        Class<?> fragmentClass = getItemFragmentClass(position);
        Fragment instanceFragment = Fragment.instantiate(context, fragmentClass.getName());
        BundleBuilder bundleBuilder = BundleBuilder.create();
        if (instanceFragment instanceof ImageStickerPanel) {
            instanceFragment = new ImageStickerPanel();
            saveSelectedStickerIndex(bundleBuilder, position);
        }
        bundleBuilder.putLong("Key.Player.Current.Position", saveCurrentPosition);
        instanceFragment.setArguments(bundleBuilder.build());
        return instanceFragment;
    }

    /**
     * Clears the animating flag left on the item during editing, then redraws.
     */
    public void onItemEditFinished(GraphicItem graphicItem) {
        graphicItem.setAnimating(false);
        view.refresh();
    }

    /**
     * The "animation" tab makes reeditStickerItem pass enterAnimation false.
     */
    public void reeditAnimationItem(GraphicItem graphicItem) {
        reeditStickerItem(graphicItem, "animation");
    }

    /**
     * Opens the sticker page for an item the manager holds. Non-bordered items, unknown items and
     * calls while paused are ignored. Fade-in is turned off before opening so onItemMoved no
     * longer removes bordered items.
     */
    public void reeditStickerItem(GraphicItem graphicItem, String tabId) {
        if (!(graphicItem instanceof BorderedGraphicItem)) {
            Logger.error("StickerPresenter", "Not a borderItem instance");
            return;
        }
        int index = itemManager.indexOfItem(graphicItem);
        int totalItemSize = itemManager.getItems().size();
        if (index < 0 || index >= totalItemSize) {
            Logger.error("StickerPresenter", "reeditSticker exception, index=" + index + ", totalItemSize=" + totalItemSize);
            return;
        }

        Logger.error("StickerPresenter", "reeditSticker, index=" + index + ", totalItemSize=" + totalItemSize);
        if (mPaused) {
            Logger.error("StickerPresenter", "mPaused");
            return;
        }

        fadeInEnabled = false;
        view.openActivity(StickerFragment.class);
        if (view.isActive()) {
            pausePlayer();
            // Only the "outline" tab yields true. onCutoutSuccess passes "outline", so a new
            // cutout opens with it set, while reeditAnimationItem gives false.
            boolean enterAnimation = TextUtils.equals(tabId, "outline");
            view.updateProgress(totalSeekUs, index, enterAnimation);
        }
    }

    /**
     * A deselection, where a previous item exists and none is current, clears the selection. A
     * bordered current item becomes both the selected index and the selected item. Any other
     * current item only triggers the final redraw.
     */
    public void onItemSelectionChanged(GraphicItem previous, GraphicItem current) {
        if (previous != null && current == null) {
            itemManager.clearSelection();
            view.refresh();
        } else if (current instanceof BorderedGraphicItem) {
            itemManager.setSelectedIndex(itemManager.indexOfItem(current));
            itemManager.selectItem(current);
        }
        view.refresh();
    }

    // Saves the edit state whenever an item is selected or updated
    private ClipChangeListener itemListener = new NoopListener() {
        @Override
        public void onItemSelected(TimelineItem timelineItem) {
            super.onItemSelected(timelineItem);
            refreshStickerState();
        }

        @Override
        public void onItemChanged(TimelineItem timelineItem) {
            super.onItemChanged(timelineItem);
            refreshStickerState();
        }
    };

    public void showStickerFragment() {
        view.openActivity(StickerFragment.class);
    }

    /**
     * Resolves the picked image on the io scheduler and adds the item on the main thread. When the
     * welcome preference is set, the image is first copied into material storage.
     */
    @SuppressLint("CheckResult")
    public void applyImageSticker(final Uri uri) {
        Observable.fromCallable(new Callable<BorderedGraphicItem>() {
            @Override
            public BorderedGraphicItem call() throws IOException {
                final String path = AppPrefs.isWelcomeShown(context) ? cutoutHelper.addMaterial(context, uri) :
                        AppUtils.getPathFromUri(context, uri);

                // Each null returned from this callable reaches the error consumer as a
                // NullPointerException, as RxJava 2's fromCallable does for null. The user then
                // sees the open-failed toast.
                if (!FileUtils2.fileExists(path)) {
                    Logger.error("StickerPresenter", "apply image does not exist, path " + path);
                    return null;
                } else if (FileUtils2.isAnimatedFile(path)) {
                    // Animated files are converted to a cached path. createStickerItem gets the
                    // cached path as the image and the original path as the source.
                    final String pathFromUri = FileUtils2.convertToCachePath(path, context);
                    if (!TextUtils.isEmpty(pathFromUri)) {
                        return createStickerItem(pathFromUri, path);
                    }
                    return null;
                } else {
                    StickerItem stickerItem = new StickerItem(context);
                    stickerItem.setLayoutWidth(AppGlobals.screenRect.width());
                    stickerItem.setLayoutHeight(AppGlobals.screenRect.height());
                    stickerItem.setCanvasRatio(mediaClipManager.getVolume());
                    stickerItem.setKeepAspect(view.isActive());
                    stickerItem.isValid();
                    if (!stickerItem.loadImage(FileUtils.pathToUri(path))) {
                        Logger.error("StickerPresenter", "apply image initialization failed");
                        return null;
                    }
                    return stickerItem;
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) {
                view.setLoading(true);
            }
        }).subscribe(new Consumer<BorderedGraphicItem>() {
            @Override
            public void accept(BorderedGraphicItem graphicItem) {
                addStickerItem(graphicItem);
                view.setLoading(false);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable th) {
                Logger.errorWithThrowable("StickerPresenter", "apply image sticker failed", th);
                view.setLoading(false);
                ToastHelper.showStringResDuration(context, R.string.open_image_failed_hint, 0);
            }
        }, new Action() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Opens the sticker page, then restores a state bundle that shows the edit panel, tools menu
     * and timeline. Both locks are off and the fade-in flag is false.
     */
    public void openStickerEdit() {
        view.openActivity(StickerFragment.class);
        Bundle bundle = BundleBuilder.create()
                .putBoolean("Key.Show.Edit", true)
                .putBoolean("Key.Lock.Item.View", false)
                .putBoolean("Key.Lock.Selection", false)
                .putBoolean("Key.Show.Tools.Menu", true)
                .putBoolean("Key.Show.Timeline", true)
                .putBoolean("Key.Allow.Execute.Fade.In.Animation", false)
                .build();
        view.restoreState(bundle);
    }
}
