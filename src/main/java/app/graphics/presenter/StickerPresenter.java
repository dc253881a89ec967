/*
 * Adds, copies, selects and edits sticker graphic items over the editor's playback view, and keeps
 * the project draft in step with those edits. Images from a content URI are decoded off the main
 * thread with RxJava. The resulting item is added to the shared item manager on the main thread,
 * made current, and bounced in with an animation. Item-change callbacks from the listener
 * registered in the constructor, and edits reported through onItemModified, both build a timeline
 * snapshot and pass it to the draft saver with the project store. The lifecycle callbacks track
 * the paused flag, the seek position and whether the timeline started empty; applyStickerAction
 * reads all three before it moves the view.
 */
package app.graphics.presenter;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.jalralin.graphicproc.graphicsitems.BorderedGraphicItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItem2;
import com.jalralin.graphicproc.graphicsitems.ImageItem;
import com.jalralin.graphicproc.graphicsitems.ImageItem2;
import com.jalralin.graphicproc.graphicsitems.ImageItem4;
import com.jalralin.graphicproc.graphicsitems.ItemTypes;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.graphicproc.utils.AnimationHelper;
import com.jalralin.graphicproc.utils.ImageMaskManager;
import com.jalralin.graphicproc.utils.NoopListener;
import com.jalralin.graphics.entity.ClipItem;
import com.jalralin.graphics.entity.TimelineItem;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.common.ClipManager;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.ClipManager3;
import com.jalralin.instashot.common.TimelineManager;
import com.jalralin.instashot.common.TimelineSnapshot;
import com.jalralin.instashot.fragment.ImageStickerPanel;
import com.jalralin.instashot.fragment.StickerFragment;
import com.jalralin.instashot.fragment.video.StickerEditFragment;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.mvp.presenter.VideoPlayer;
import com.jalralin.mvp.presenter.MediaPlayerWrapper;
import com.jalralin.track.utils.MoreOptionHelper;

import app.draft.DraftOpener;
import app.draft.DraftSaver;
import app.draft.ProjectStore;
import app.editor.playback.AnalyticsEvent;
import app.editor.playback.HistoryManager;
import app.export.AppPrefs;
import app.export.AppState;
import app.graphic.edit.ItemSnapshotUtils;
import app.store.model.MediaInfo;
import app.util.AppLog;
import app.util.BundleBuilder;
import app.util.FileDigestUtils;
import app.util.FileUtils;
import app.util2.AppToast;
import app.util2.AppUtils;
import strings.StringDecoder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;

import slideshow.videomaker.music.photoslideshow.R;

import app.clip.ClipChangeListener;

import media.MediaPathResolver;

/**
 * 贴纸编辑
 */
public class StickerPresenter extends GraphicItemPresenter<ItemPlaybackView> {

    private final static String TAG11 = StringDecoder.decode("", "");
    /**
     * Used only as the action argument that onAddSticker passes to applyStickerAction.
     */
    private static final String addAction = StringDecoder.decode("", "");
    /**
     * applyStickerAction compares the incoming action with this constant using TextUtils.equals,
     * and only a match sets the replace flag it passes to the view; onItemCreated passes this
     * constant itself.
     */
    private static final String replaceAction = StringDecoder.decode("", "");
    /**
     * Singleton that receives every save request built by updateStickerState, paired with
     * mStickerSource.
     */
    private DraftSaver mStickerManager;
    private final MoreOptionHelper mMoreOptionHelper;
    /**
     * Assigned only in the constructor, so it stays null for the presenter's lifetime if the view
     * had no fragment manager at that moment.
     */
    private ProjectStore mStickerSource;
    private MediaPathResolver mMediaPathResolver;
    private ClipManager mProjectHolder;
    private TimelineManager mClipManager;
    private ClipManager3 mPipHolder;
    private AudioClipManager mEffectManager;
    /**
     * Whether the timeline held no text, sticker or image items when the presenter was first
     * created; it is carried across recreation through onSaveInstanceState and
     * onRestoreInstanceState.
     */
    private boolean mWasEmpty = false;
    /**
     * Starts true and is cleared by applyStickerAction; while it is false, onItemTouched stops
     * activating photo items.
     */
    private boolean mAllowEdit = true;
    /**
     * Seek position captured in onCreate, or restored from the bundle, and passed to the view by
     * applyStickerAction; it stays -1 until one of those runs, and a restore with no stored value
     * yields 0.
     */
    private long mPosition = -1;
    /**
     * Set in onPause and cleared in onStart; while it is true, applyStickerAction returns before
     * touching edit state or the view.
     */
    private boolean mIsPaused = false;
    /**
     * Both overrides call the no-op parent first and then save a fresh snapshot, so any change to
     * a timeline item or a clip item triggers a draft save request.
     */
    private ClipChangeListener mItemChangeListener = new NoopListener() {
        @Override
        public void onItemChanged(TimelineItem clip) {
            super.onItemChanged(clip);
            updateStickerState();
        }

        @Override
        public void onItemUpdated(ClipItem clip) {
            super.onItemUpdated(clip);
            updateStickerState();
        }
    };

    /**
     * The super call must run first because createStickerSource reads mView. The listener is
     * registered last, after every manager field is set, because its callbacks use those managers
     * through getProjectState; onDestroy removes it again.
     */
    public StickerPresenter(ItemPlaybackView view) {
        super(view);
        playbackController = MediaPlayerWrapper.getInstance();
        mMoreOptionHelper = new MoreOptionHelper(mContext);
        mStickerManager = DraftSaver.getInstance();
        mStickerSource = createStickerSource();
        mMediaPathResolver = MediaPathResolver.getInstance(mContext);
        mProjectHolder = ClipManager.getInstance(mContext);
        mClipManager = TimelineManager.getInstance(mContext);
        mPipHolder = ClipManager3.getInstance(mContext);
        mEffectManager = AudioClipManager.getInstance(mContext);
        mItemManager.addItemChangeListener(mItemChangeListener);
    }

    /**
     * 获取工程状态快照
     */
    private TimelineSnapshot getProjectState() {
        // 创建一个新的TimelineSnapshot对象
        TimelineSnapshot snapshot = new TimelineSnapshot();
        // 捕获当前裁剪信息到快照中
        snapshot.cropInfo = ItemSnapshotUtils.captureSnapshot(mContext);
        // 判断当前活动是否为VideoEditActivity
        if (mView.getFragmentManager() instanceof VideoEditActivity) {
            // 设置快照的偏移和开始时间信息
            snapshot.offsetX = mClipManager.getGlobalRatio();
            // Offsets and start time come from the timeline manager's ratios and total duration,
            // read at the moment of the snapshot.
            snapshot.offsetY = mClipManager.getBaseRatio();
            snapshot.startTime = mClipManager.getTotalDuration();
            // 设置媒体片段和效果片段信息
            snapshot.mediaClips = mClipManager.getClipInfos();
            // The effect, segment and picture-in-picture lists are copies taken from their
            // managers, so later edits do not alter an already queued snapshot.
            snapshot.effectClips = mProjectHolder.getClipsCopy();
            // 设置画中画片段和多视频片段信息
            snapshot.clipSegments = mPipHolder.cloneItems();
            snapshot.pipClips = mEffectManager.cloneAll();
            // 初始化标签列表
            snapshot.tags = new ArrayList<>();
            // 遍历所有视频片段，将各自的标签信息添加到快照中
            for (int i = 0; i < mClipManager.getClipCount(); i++) {
                // Tags are appended in clip order, so tags.get(i) belongs to clip i; with three
                // clips the list holds exactly three entries.
                VideoClip2 clip = mClipManager.getClip(i);
                snapshot.tags.add(clip.getMediaInfo().getTag());
            }
        }
        // When the fragment manager is not a VideoEditActivity, only cropInfo is filled and every
        // other snapshot field keeps its default.
        return snapshot;
    }

    /**
     * 创建一个贴纸源对象。
     * <p>
     * 如果 getFragmentManager() 返回 null，则直接返回 null。
     * 否则，获取设备 ID 并创建一个 {@link DraftOpener} 实例。
     *
     * @return 返回一个 {@link ProjectStore} 实例，或者 null。
     */
    private ProjectStore createStickerSource() {
        if (mView.getFragmentManager() == null) {
            return null;
        }
        // 获取设备 ID
        String deviceId = AppPrefs.getDeviceId(mContext);
        // 创建并返回一个 DraftOpener 实例
        return new DraftOpener(mContext, deviceId);
    }

    /**
     * 将索引添加到 Bundle 中
     *
     * @param args  要添加索引的 BundleBuilder 对象
     * @param index 要添加的索引值
     */
    private void putIndexArg(BundleBuilder args, int index) {
        // 使用 StringDecoder.decode 方法获取 key，并将 index 值放入 Bundle 中
        args.putInt(StringDecoder.decode("", ""), index);
    }

    /**
     * 构造保存贴纸图像的路径
     *
     * @param context        当前应用的上下文，用于获取音乐目录
     * @param originalString 原始字符串，用于拼接文件名
     * @return 返回保存贴纸图像的完整路径
     */
    private String buildStickerPath(Context context, String originalString) {
        // 获取音乐目录路径
        String musicDir = AppUtils.getMusicDir(context);

        // 构造最终的文件名
        String finalString = StringDecoder.decode("", "") + originalString + StringDecoder.decode("", "");

        // 构造并返回完整的贴纸图像保存路径
        return musicDir + File.separator + finalString;
    }

    /**
     * 判断 Bundle 是否存在且其中对应的布尔标记为 true
     *
     * @param bundle 要检查的 Bundle 对象，可能为 null
     * @return 如果 Bundle 不为 null 且其中对应的布尔标记为 true，则返回 true；否则返回 false
     */
    private boolean isRestored(Bundle bundle) {
        // 检查 bundle 是否为 null
        return bundle != null &&
                // 如果 bundle 不为 null，则获取对应标记的值
                bundle.getBoolean(StringDecoder.decode("", ""), false);
    }

    /**
     * 将新的动画值应用到指定的边框图形项目 {@link BorderedGraphicItem} 上。
     *
     * @param item     需要更新的边框图形项目
     * @param animator 动画对象，其动画值将被应用到项目上
     */
    private void applyAnimValueToItem(BorderedGraphicItem item, ValueAnimator animator) {
        // 从动画对象中获取新的动画值
        float newValue = (float) animator.getAnimatedValue();

        // 将新的动画值设置到动画项目上
        item.setZoom(newValue);

        // 刷新视图
        mView.refresh();
    }

    /**
     * 将新的动画值应用到指定的基本图形项目 {@link GraphicItem2} 上。
     *
     * @param item     需要更新的基本图形项目
     * @param animator 动画对象，其动画值将被应用到项目上
     */
    private void applyAnimValueToBaseItem(GraphicItem2 item, ValueAnimator animator) {
        // 从动画对象中获取新的动画值
        float newValue = (float) animator.getAnimatedValue();

        // 将新的动画值设置到动画项目上
        item.setZoom(newValue);

        // 刷新视图
        mView.refresh();
    }

    /**
     * 从给定的 URI 创建一个新的 {@link ImageItem2} 项目，并进行一系列处理。
     *
     * @param uri 源图像的 URI
     * @return 创建好的 {@link ImageItem2} 项目
     * @throws Exception 如果过程中出现任何错误，则抛出异常
     */
    private ImageItem2 createItemFromUri(Uri uri) throws Exception {
        // Resolves the URI to a file path so that the file's contents can be hashed; the MD5 then
        // becomes the stored file name, so the same image always maps to the same target path.
        String path = app.util3.AppUtils.resolveFilePath(mContext, uri);

        // 计算 path 对应文件的 MD5 值
        String md5 = FileDigestUtils.digestOfFile(new File(path));

        // 生成最终的图像保存路径
        String newFileName = buildStickerPath(mContext, md5);
        // processImage may return a path that differs from the one built above, so its result
        // replaces newFileName before the existence check.
        newFileName = ImageMaskManager.getInstance(mContext).processImage(mContext, uri, newFileName);

        // 检查图像文件是否存在
        if (!app.util2.FileUtils.fileExists(newFileName)) {
            // Any exception thrown here reaches the error consumer in addStickerFromUri, which
            // logs it, ends the loading state and shows a toast.
            throw new Exception(StringDecoder.decode("", ""));
        }

        // 如果欢迎页面已经展示过，记录该图像路径
        if (AppPrefs.isWelcomeShown(mContext)) {
            // Paths are recorded only once the welcome flag is set, which is the same condition
            // under which loadStickerFromUri resolves URIs through this resolver.
            mMediaPathResolver.recordPath(mContext, newFileName);
        }

        // 创建一个新的 ImageItem2 项目
        ImageItem2 imageItem = new ImageItem2(mContext);

        // 设置项目的宽度、高度和渲染尺寸
        imageItem.setWidth(AppState.visibleRect.width());
        imageItem.setHeight(AppState.visibleRect.height());
        imageItem.setRenderSize(clipHelper.getRenderSize());
        // Editability follows view readiness at the moment of creation.
        imageItem.setEditable2(mView.isReady());
        imageItem.isResizable();

        // 加载图像资源
        boolean loadImage = imageItem.loadImage(FileUtils.pathToUri(newFileName));
        // A failed decode takes the same exception route as a missing file, so the caller never
        // receives a half-loaded item.
        if (!loadImage) {
            throw new Exception(StringDecoder.decode("", ""));
        }
        return imageItem;
    }

    /**
     * 显示加载状态。
     *
     * @param disposable 加载操作的 Disposable 对象
     */
    private void showLoading(Disposable disposable) {
        // Runs from doOnSubscribe before the background work starts; the matching
        // setPlaying(false) call is in onItemCreated and in onLoadError.
        mView.setPlaying(true);
    }

    /**
     * 处理新创建的 ImageItem2 项目，并将其添加为贴纸。
     *
     * @param imageItem 新创建的 ImageItem2 项目
     */
    private void onItemCreated(ImageItem2 imageItem) {
        // 添加贴纸项
        addStickerItem(imageItem);

        // The item must be added before applyStickerAction runs, because that method looks up its
        // index in the item manager and rejects items it cannot find.
        mView.setPlaying(false);
        // Passes replaceAction, so the replace flag that applyStickerAction sends to setPosition
        // is true on this path.
        applyStickerAction(imageItem, replaceAction);
    }

    /**
     * 处理创建过程中出现的错误。
     *
     * @param throwable 导致错误的 Throwable 对象
     */
    private void onLoadError(Throwable throwable) {
        // Runs on the main thread because of observeOn, so calling the view and showing a toast
        // here are both on the UI thread.
        AppLog.errorWithStack(TAG11, StringDecoder.decode("", ""), throwable);

        mView.setPlaying(false);

        AppToast.showTextResDuration(mContext, R.string.f6, Toast.LENGTH_SHORT);
    }

    /**
     * 暂停媒体播放。
     * <p>
     * 如果媒体播放器实例不为空，则调用其暂停方法以暂停播放。
     */
    private void pausePlayer() {
        // The field is copied to a local and checked before use, so pause is skipped when no
        // player is set.
        VideoPlayer videoPlayerPresenter = this.playbackController;
        if (videoPlayerPresenter != null) {
            videoPlayerPresenter.pause();
        }
    }

    /**
     * 更新贴纸状态。此方法会生成当前的工程状态，并请求保存。
     */
    private void updateStickerState() {
        // 生成当前工程的状态快照
        TimelineSnapshot state = getProjectState();

        // 请求保存
        mStickerManager.requestSave(mStickerSource, state);
    }

    /**
     * 创建一个新的贴纸项目，并设置其各项属性。
     *
     * @param path            源图像的路径
     * @param originalMd5Path 原始图像路径
     * @return 创建好的贴纸项目，失败时返回 null
     */
    private BorderedGraphicItem createStickerItem(String path, String originalMd5Path) {
        // A ready view gets an ImageItem whose source list holds the original file path next to
        // the converted one. Otherwise an ImageItem2 is built that cannot be edited. Either branch
        // returns null when loading fails.
        if (mView.isReady()) {
            // 创建一个新的 ImageItem 项目
            ImageItem imageItem = new ImageItem(mContext);

            // 设置项目的宽度、高度和渲染尺寸
            imageItem.setWidth(AppState.visibleRect.width());
            imageItem.setHeight(AppState.visibleRect.height());
            imageItem.setRenderSize(clipHelper.getRenderSize());
            imageItem.isSticky();

            // 加载图像资源
            boolean loadImage = imageItem.setImageSource(path, Collections.singletonList(originalMd5Path));
            // Returns the item only when setImageSource reports success; otherwise control falls
            // through to the final null.
            if (loadImage) {
                return imageItem;
            }
        } else {
            // 创建一个新的 ImageItem2 项目
            ImageItem2 imageItem = new ImageItem2(mContext);

            // 设置项目的宽度、高度和渲染尺寸
            imageItem.setWidth(AppState.visibleRect.width());
            imageItem.setHeight(AppState.visibleRect.height());
            imageItem.setRenderSize(clipHelper.getRenderSize());
            imageItem.setEditable2(false);
            imageItem.isResizable();

            // 加载图像资源
            Uri pathUri = FileUtils.pathToUri(path);
            // The URI is checked for null before loadImage is called, and a null URI gives the
            // same null result as a failed load.
            if (pathUri != null && imageItem.loadImage(pathUri)) {
                return imageItem;
            }
        }
        return null;
    }

    /**
     * 当前为空实现。
     */
    private void resetPlayback() {

    }

    /**
     * 更新 {@link GraphicItem2} 项目的动画时间。
     *
     * @param item 待更新的 {@link GraphicItem2} 项目
     */
    private void updateItemTime(GraphicItem2 item) {
        // 将项目的动画设为可运行状态
        item.setAnimatorEnabled(true);

        // 将项目的动画播放时间设置为当前播放位置
        long currentPosition = playbackController.getCurrentPosition();
        // The animator is enabled only around this call, so the keyframed state is evaluated at
        // the player's current position and then frozen again.
        item.getAnimator().updateTime(currentPosition);

        // 将项目的动画设为不可运行状态
        item.setAnimatorEnabled(false);
    }

    /**
     * 添加一个新的 {@link BorderedGraphicItem} 项目。
     *
     * @param borderedItem 要添加的 {@link BorderedGraphicItem} 项目
     */
    private void addStickerItem(BorderedGraphicItem borderedItem) {
        // 检查输入的 borderedItem 是否为空
        if (borderedItem == null) {
            // A null item returns early, leaving selection, view and animation untouched.
            return;
        }

        // 调整项的持续时间
        syncItemDuration(borderedItem);

        // 添加该项
        mItemManager.addItem(borderedItem);

        // 选中该图形项
        mItemManager.clearSelection();
        // Clearing first leaves the new item as the only selected one and makes it current.
        mItemManager.setCurrentItem(borderedItem);

        // 如果当前状态已准备好，则由播放器更新画面，否则刷新视图
        if (mView.isReady()) {
            // A ready view is redrawn through the player's current frame, and any other view just
            // refreshes itself.
            playbackController.updateFrame();
        } else {
            mView.refresh();
        }

        // 设置图形项为贴纸模式
        borderedItem.setSticky(true);

        // 触发动画效果
        AnimationHelper.startBounceAnimator(animator -> applyAnimValueToItem(borderedItem, animator));
    }

    /**
     * 检查是否没有任何图形项。
     *
     * @return 如果没有图形项，则返回 true；否则返回 false
     */
    private boolean isTimelineEmpty() {
        // Adds the three counts and treats a total of zero or less as empty; for example, 0 texts,
        // 0 stickers and 0 images give true, while a single text item gives 1 and so false.
        return mItemManager.getTextItemCount() + mItemManager.getStickerItemCount() + mItemManager.getImageItemCount() <= 0;
    }

    /**
     * 判断当前是否处于非贴纸面板状态。
     * 如果没有 {@link StickerFragment} 或者存在 {@link StickerEditFragment}，则返回 true；否则返回 false。
     *
     * @return 如果当前处于非贴纸面板状态，则返回 true；否则返回 false
     */
    private boolean isNotInStickerPanel() {
        // With StickerFragment shown and no StickerEditFragment the result is false; with
        // StickerFragment missing, or with both present, the result is true.
        return !((ItemPlaybackView) mView).hasActivity(StickerFragment.class)
                || ((ItemPlaybackView) mView).hasActivity(StickerEditFragment.class);
    }

    /**
     * 从指定的内容 URI 加载并添加一个贴纸到当前工程中。
     *
     * @param uri 贴纸对应的内容 URI
     */
    @SuppressLint("CheckResult")
    public void addStickerFromUri(final Uri uri) {
        // 使用 RxJava 异步加载贴纸数据
        Observable.fromCallable(() -> createItemFromUri(uri))
                // 在后台线程中执行操作
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())

                // 在主线程中处理结果
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())

                // 显示加载状态
                .doOnSubscribe(disposable -> showLoading(disposable))

                // 处理成功或错误的结果
                .subscribe(
                        // 处理成功的结果
                        imageItem -> onItemCreated(imageItem),

                        // 处理错误的结果
                        throwable -> onLoadError(throwable)
                );
    }

    /**
     * 处理图形项触摸事件的方法。
     *
     * @param graphicItem 被触摸的图形项
     */
    public void onItemTouched(GraphicItem2 graphicItem) {
        // 如果当前不在贴纸面板上，则直接返回
        if (isNotInStickerPanel()) {
            // Touches outside the sticker panel, or while its edit fragment is on top, do nothing.
            return;
        }

        // 如果当前状态已准备好且允许编辑，且图形项是图片类型，则激活该项
        if (mView.isReady() && mAllowEdit && ItemTypes.isPhoto(graphicItem)) {
            // Activation needs all three conditions: a ready view, editing still allowed, and a
            // photo item. Any other touch is ignored without a refresh.
            mItemManager.activateItem(graphicItem);
            mView.refresh();
        }
    }

    /**
     * 获取指定索引项的名称。
     *
     * @param index 索引
     * @return 项的名称，如果获取失败则返回空字符串
     */
    public String getItemName(int index) {
        // Falls back to an empty string whenever no media info exists for the index.
        MediaInfo itemInfo = getItemInfo(index);
        if (itemInfo != null) {
            return itemInfo.getPathWithSuffix();
        }
        return "";
    }

    public List<String> getItemList(int i) {
        return null;
    }

    public int getItemStyle(int i) {
        return 0;
    }

    public Class<?> getFragmentClass(int i) {
        return null;
    }

    public String getItemTag(int i) {
        return "";
    }

    public MediaInfo getItemInfo(int i) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the listener added in the constructor, so item changes no longer trigger draft
        // saves after destruction.
        mItemManager.removeItemChangeListener(mItemChangeListener);
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle savedState) {
        super.onCreate(intent, savedInstanceState, savedState);

        // Selection is cleared unless the saved instance state carries the restore flag set to
        // true; a null bundle counts as not restored.
        if (!isRestored(savedInstanceState)) {
            // Reset
            mItemManager.clearSelection();
        }

        // No saved state: record the initial state
        if (savedState == null) {
            // Both values are captured only on a fresh start; after recreation they come from
            // onRestoreInstanceState instead.
            mWasEmpty = isTimelineEmpty();
            mPosition = playbackController.getSeekPosition();
        }

        resetPlayback();

        // Items can be selected on this screen, but editing, dragging and scaling are all switched
        // off.
        mItemManager.setSelectionEnabled(true);
        mItemManager.setEditEnabled(false);
        mItemManager.setDragEnabled(false);
        mItemManager.setScaleEnabled(false);

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Reads back what onSaveInstanceState wrote; a missing position becomes 0 and a missing
        // flag becomes false.
        mPosition = savedInstanceState.getLong(StringDecoder.decode("", ""), 0);
        mWasEmpty = savedInstanceState.getBoolean(StringDecoder.decode("", ""), false);
    }

    /**
     * 保存实例状态。
     *
     * @param outState 用于保存状态信息的 Bundle 对象。
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the two values that onRestoreInstanceState reads back, using the same decode
        // calls for the keys.
        outState.putLong(StringDecoder.decode("", ""), mPosition);
        outState.putBoolean(StringDecoder.decode("", ""), mWasEmpty);

    }

    @Override
    public void onPause() {
        super.onPause();
        // 设置为 true，用于标识已经暂停
        mIsPaused = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // 设置为 false，用于标识已经启动
        mIsPaused = false;
    }

    /**
     * 切换图形项的标志位。
     *
     * @param item 要切换标志位的图形项
     */
    public void toggleItemFlag(GraphicItem2 item) {
        // 确保 item 是 BorderedGraphicItem 类型
        if (!(item instanceof BorderedGraphicItem)) {
            // Only bordered items can be toggled; any other type is logged and left unchanged.
            AppLog.error(TAG11, StringDecoder.decode("", ""));
            return;
        }

        // 获取当前项在列表中的位置
        int index = mItemManager.indexOf(item);

        // 获取总项数
        int size = mItemManager.getItems().size();

        // 检查位置是否有效
        if (index < 0 || index >= size) {
            // An item the manager does not hold gives index -1, which fails this check and is
            // logged with the list size.
            AppLog.error(
                    TAG11,
                    StringDecoder.decode("", "") + index
                            + StringDecoder.decode("", "") + size);
            return;
        }

        // 记录调试信息
        AppLog.error(TAG11, StringDecoder.decode("", "") + index + StringDecoder.decode("", "") + size);

        // 反转 selected 标志位
        item.setSelected(!item.isSelected());

        // 根据不同的项类型记录操作日志
        if (item instanceof ImageItem2 || item instanceof ImageItem) {
            // ImageItem2 and ImageItem record the image event and TextItem records the text event;
            // any other bordered type is still toggled and refreshed but records nothing.
            HistoryManager.getInstance(mContext).recordAction(AnalyticsEvent.IMAGE_FLAG_TOGGLED);
        } else if (item instanceof TextItem) {
            HistoryManager.getInstance(mContext).recordAction(AnalyticsEvent.TEXT_FLAG_TOGGLED);
        }

        // 通知视图刷新
        mView.refresh();
    }

    /**
     * 当图形项被修改后调用此方法。
     *
     * @param item 被修改的图形项
     */
    public void onItemModified(GraphicItem2 item) {
        // 如果项为空，则直接返回
        if (item == null) {
            return;
        }

        // 检查是否是 BorderedGraphicItem，并更新动画时间
        int count = 0;
        if (item instanceof BorderedGraphicItem) {
            // Only bordered items have their keyframe count read and their animation time
            // refreshed; every other item keeps a count of 0 and goes to the no-keyframe branch.
            count = item.getKeyframeCount();
            updateItemTime(item);

        }

        // 根据是否有关键帧，记录不同的操作日志

        if (count > 0) {  // 有关键帧
            // With keyframes, text is checked before image, and any other type records the generic
            // keyframe event.
            if (ItemTypes.isText(item)) {
                HistoryManager.getInstance(mContext).recordAction(AnalyticsEvent.TEXT_KEYFRAME_EDITED);
            } else if (ItemTypes.isImage(item)) {
                HistoryManager.getInstance(mContext).recordAction(AnalyticsEvent.IMAGE_KEYFRAME_EDITED);
            } else {
                HistoryManager.getInstance(mContext).recordAction(AnalyticsEvent.ITEM_KEYFRAME_EDITED);
            }
        } else { // 无关键帧
            // Without keyframes, the two image types are checked first, then TextItem, then
            // ImageItem4; a type matching none of them records nothing but is still saved below.
            if (item instanceof ImageItem2 || item instanceof ImageItem) {
                HistoryManager.getInstance(mContext).recordAction(AnalyticsEvent.IMAGE_EDITED);
            } else if (item instanceof TextItem) {
                HistoryManager.getInstance(mContext).recordAction(AnalyticsEvent.TEXT_EDITED);
            } else if (item instanceof ImageItem4) {
                HistoryManager.getInstance(mContext).recordAction(AnalyticsEvent.IMAGE_ITEM4_EDITED);
            }
        }

        // 更新工程状态
        updateStickerState();
    }

    /**
     * 创建并返回一个 Fragment。
     *
     * @param type 标签索引
     * @param pos  位置索引
     * @return 返回创建的 Fragment
     */
    public Fragment createFragment(int type, long pos) {
        // 获取对应的 Fragment 类
        Class<?> fragmentClass = getFragmentClass(type);

        // 实例化 Fragment
        Fragment fragment = Fragment.instantiate(mContext, fragmentClass.getName());

        // 初始化 BundleBuilder，用于存储额外参数
        BundleBuilder args = BundleBuilder.create();

        // An instantiated ImageStickerPanel is swapped for a new instance that also receives the
        // type as its index argument; every fragment receives the position argument.
        if (fragment instanceof ImageStickerPanel) {
            fragment = new ImageStickerPanel();
            putIndexArg(args, type);
        }

        args.putLong(StringDecoder.decode("", ""), pos);
        fragment.Ab(args.getBundle());
        return fragment;
    }

    /**
     * 当项目绘制完成时调用。
     *
     * @param item 已绘制完成的项目
     */
    public void onItemFinished(GraphicItem2 item) {
        // Stops the item's animator once drawing ends, so it stays at its final frame until the
        // next edit.
        item.setAnimatorEnabled(false);
        mView.refresh();
    }

    /**
     * 当添加贴纸时调用。
     *
     * @param item 被添加的贴纸
     */
    public void onAddSticker(GraphicItem2 item) {
        // The add path passes addAction, so the view is told to replace only if that constant
        // equals replaceAction.
        applyStickerAction(item, addAction);
    }

    /**
     * 应用贴纸动作（添加或替换）。
     *
     * @param item   被操作的贴纸项
     * @param action 动作类型
     */
    public void applyStickerAction(GraphicItem2 item, String action) {
        // 确保 item 是 BorderedGraphicItem 类型
        if (!(item instanceof BorderedGraphicItem)) {
            // Checks the type, the index and the paused flag, in that order, before any state
            // changes; a failure at any step is logged and the method returns.
            AppLog.error(TAG11, StringDecoder.decode("", ""));
            return;
        }

        // 获取当前项在列表中的位置
        int index = mItemManager.indexOf(item);

        // 获取总项数
        int size = mItemManager.getItems().size();


        // 检查位置是否有效
        if (index < 0 || index >= size) {
            // An item missing from the manager gives index -1 and stops here, which is why
            // onItemCreated adds the item before calling this method.
            AppLog.error(
                    TAG11,
                    StringDecoder.decode("", "") + index
                            + StringDecoder.decode("", "") + size);
            return;
        }

        // 记录调试信息
        AppLog.error(
                TAG11,
                StringDecoder.decode("", "") + index + StringDecoder.decode("", "") + size);

        // 检查是否处于暂停状态，如果是则直接返回
        if (mIsPaused) {
            // While paused after onPause and before onStart, mAllowEdit and the view are left as
            // they are.
            AppLog.error(TAG11, StringDecoder.decode("", ""));
            return;
        }

        // 禁止编辑，并关闭贴纸面板
        mAllowEdit = false;

        ((ItemPlaybackView) mView).startActivity(StickerFragment.class);

        // 设置当前播放位置
        if (mView.isReady()) {
            pausePlayer();
            boolean replaceAction = false;
            if (TextUtils.equals(action, StickerPresenter.replaceAction)) {
                replaceAction = true;
            }
            // Runs only for a ready view; the player is paused first, then the view gets the
            // stored seek position, the item's index, and whether this action counts as a replace.
            mView.setPosition(mPosition, index, replaceAction);
        }
    }

    /**
     * 当选择的项目发生变化时调用。
     *
     * @param oldItem 之前的选择项目
     * @param newItem 当前的选择项目
     */
    public void onItemSelectionChanged(GraphicItem2 oldItem, GraphicItem2 newItem) {
        // Deselection clears the manager's selection; a new bordered item is selected and made
        // current; any other new item only triggers the refresh below.
        if (oldItem != null && newItem == null) {
            mItemManager.clearSelection();
            mView.refresh();
        } else if (newItem instanceof BorderedGraphicItem) {
            mItemManager.selectItem(newItem);
            mItemManager.setCurrentItem(newItem);
        }
        // Runs in every case, so the deselection branch ends up refreshing twice.
        mView.refresh();
    }

    /**
     * Shows the same StickerFragment that applyStickerAction and showStickerEditor also start.
     */
    public void openStickerPanel() {
        ((ItemPlaybackView) mView).startActivity(StickerFragment.class);
    }

    /**
     * 从指定的内容 URI 加载并添加一个贴纸到当前工程中。
     *
     * @param uri 贴纸对应的内容 URI
     */
    @SuppressLint("CheckResult")
    public void loadStickerFromUri(final Uri uri) {
        // 使用 RxJava 异步加载贴纸数据
        Observable.fromCallable(new Callable<BorderedGraphicItem>() {
                    @Override
                    public BorderedGraphicItem call() throws IOException {
                        // 根据是否展示了欢迎页面，选择合适的路径解析方式
                        String realPath;
                        // Once the welcome flag is set, the resolver that createItemFromUri
                        // records into is used; otherwise the URI is resolved straight to a file
                        // path.
                        if (AppPrefs.isWelcomeShown(mContext)) {
                            realPath = mMediaPathResolver.resolvePath(mContext, uri);
                        } else {
                            realPath = app.util3.AppUtils.resolveFilePath(mContext, uri);
                        }

                        // 如果文件不存在，则终止处理
                        if (!app.util2.FileUtils.fileExists(realPath)) {
                            AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", "") + realPath);
                            // With RxJava 2, a null returned from fromCallable reaches the error
                            // consumer as a NullPointerException, so this path ends in the error
                            // toast and not in addStickerItem.
                            return null;
                        }

                        // 检查文件头以确定图像类型
                        if (app.util2.FileUtils.hasMatchingHeader(realPath)) {
                            // Files whose header matches are first re-saved as a bitmap. The
                            // converted path then feeds createStickerItem, and the original path
                            // goes into that item's source list.
                            String convertedPath = app.util2.FileUtils.saveBitmapToFile(realPath, mContext);
                            // 确保转换后的路径不为空字符串
                            return TextUtils.isEmpty(convertedPath) ? null : createStickerItem(convertedPath, realPath);
                        }

                        // Any other file loads its original path directly, with no MD5 copy and no
                        // mask processing, unlike createItemFromUri.
                        ImageItem2 item = new ImageItem2(mContext);
                        // 设置项目的宽度、高度和渲染尺寸
                        item.setWidth(AppState.visibleRect.width());
                        item.setHeight(AppState.visibleRect.height());
                        item.setRenderSize(clipHelper.getRenderSize());
                        item.setEditable2(mView.isReady());
                        item.isResizable();

                        // 加载图像资源
                        boolean loadImage = item.loadImage(FileUtils.pathToUri(realPath));
                        if (loadImage) {
                            return item;
                        } else {
                            AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                            return null;
                        }
                    }
                })
                // 在后台线程中执行操作
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())

                // 在主线程中处理结果
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())

                // 显示加载状态
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        mView.setPlaying(true);
                    }
                })

                // 处理成功或错误的结果
                .subscribe(new Consumer<BorderedGraphicItem>() {
                    @Override
                    public void accept(BorderedGraphicItem item) {
                        // The success path only adds and selects the item; unlike onItemCreated,
                        // it does not call applyStickerAction.
                        addStickerItem(item);
                        mView.setPlaying(false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable uri) {
                        AppLog.errorWithStack(StringDecoder.decode("", ""), StringDecoder.decode("", ""), uri);
                        mView.setPlaying(false);
                        // Uses a different message resource from the error toast in onLoadError.
                        AppToast.showTextResDuration(mContext, R.string.nu, Toast.LENGTH_SHORT);
                    }
                }, new qh.a_2() {
                    // Completion callback; success and error are already handled by the two
                    // consumers above.
                    @Override
                    public void run() {
                        // 当前为空实现
                    }
                });
    }

    /**
     * 显示贴纸编辑器。
     * <p>
     * 该方法首先关闭贴纸面板，然后以给定参数恢复状态。
     */
    public void showStickerEditor() {
        ((ItemPlaybackView) mView).startActivity(StickerFragment.class);

        // 构建状态参数
        Bundle stateParams = BundleBuilder.create()
                .putBoolean(StringDecoder.decode("", ""), true)
                .putBoolean(StringDecoder.decode("", ""), false)
                .putBoolean(StringDecoder.decode("", ""), false)
                .putBoolean(StringDecoder.decode("", ""), true)
                .putBoolean(StringDecoder.decode("", ""), true)
                .putBoolean(StringDecoder.decode("", ""), false)
                .getBundle();

        // 以上述参数恢复状态
        mView.restoreState(stateParams);
    }

    /**
     * 复制当前项。
     *
     * @param item 需要复制的图形项
     */
    public void copyItem(GraphicItem2 item) {
        // TextItem, ImageItem2 and ImageItem are copied as their own class, with ImageItem2 tested
        // before ImageItem; for any other type the copy stays null and nothing is added.
        GraphicItem2 copyItem = null;

        if (item instanceof TextItem) {
            copyItem = mMoreOptionHelper.copy((TextItem) item, TextItem.class);
        } else if (item instanceof ImageItem2) {
            copyItem = mMoreOptionHelper.copy((ImageItem2) item, ImageItem2.class);
        } else if (item instanceof ImageItem) {
            copyItem = mMoreOptionHelper.copy((ImageItem) item, ImageItem.class);
        }

        if (copyItem != null) {
            // 设置项目的默认偏移
            copyItem.applyDefaultOffset();

            // 添加复制的项目
            mItemManager.addItem(copyItem);

            // The copy becomes the only selected item and the current one, as a newly added
            // sticker does in addStickerItem.
            mItemManager.clearSelection();
            mItemManager.setCurrentItem(copyItem);

            // 调用动画函数
            GraphicItem2 finalCopyItem = copyItem;
            // The final local is needed because the lambda can only capture effectively final
            // variables, and copyItem is reassigned above.
            AnimationHelper.startBounceAnimator(animator -> applyAnimValueToBaseItem(finalCopyItem, animator));
        }
    }
}
