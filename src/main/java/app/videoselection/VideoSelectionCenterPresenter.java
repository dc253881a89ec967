/*
 * Runs the media-picking screen: it owns a VideoSelectionDelegate that holds the selection,
 * examination and player state, and passes most user actions to it after its own checks. Picks go
 * through addMediaItem, which checks that the file exists and classifies it as video (0) or image
 * (1) before handing a URI to the delegate. applySelection and cancelSelection refuse to act while
 * the import screen is open. Lifecycle calls are relayed to the delegate, and the isFromEdit flag
 * is saved so that a restore outside edit mode cancels the selection once per save and restore
 * cycle.
 */
package app.videoselection;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.settings.AppPreferences;
import app.util.FileUtils;
import app.util.FileUtils2;
import app.util.Logger;
import app.util.PathUtils;
import app.util.StringUtils2;
import app.util3.ToastHelper;
import app.view.VideoView2;

import com.jalralin.instashot.fragment.video.VideoImportFragment;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.mvp.presenter.VideoSaveClientImpl;

import java.util.List;

import androidx.core.util.Consumer;
import model.MediaBase;
import model.ImageItem;
import model.MediaItem2;
import model.VideoItem;
import presenter.BasePresenter;
import media.loader.MediaLoaderManager;

import slideshow.videomaker.music.photoslideshow.R;

/**
 * 视频选择控制器
 */
public
class VideoSelectionCenterPresenter extends BasePresenter<VideoView2> implements VideoSelectionView {
    private static String TAG = "VideoSelectionCenterPresenter";

    /**
     * Shared loader instance, also used for folder names; its selection and loaders are reset in
     * onDestroy.
     */
    private MediaLoaderManager mediaFolderHelper;
    private VideoSelectionDelegate delegate;
    /**
     * Guards onRestoreInstanceState so its cancel logic runs once; each onSaveInstanceState clears
     * it again.
     */
    private boolean hasRestored;
    /**
     * Set from the launch args in onCreate and overwritten from saved state on restore; it is
     * saved so it survives recreation.
     */
    private boolean isFromEdit;

    public VideoSelectionCenterPresenter(VideoView2 view) {
        super(view);
        mediaFolderHelper = MediaLoaderManager.getInstance(context);
        // The delegate gets both the view and this presenter, so it can call back through either.
        delegate = new VideoSelectionDelegate(context, this.view, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The delegate's onCreate clears the checked selection and any queued apply, so nothing
        // carries over to the next screen that uses the shared selection.
        delegate.onCreate();
        mediaFolderHelper.resetSelection();
        mediaFolderHelper.destroyLoaders();
    }

    /**
     * Returns false for a null, empty or one-item list. Otherwise it returns true only if some
     * item's MIME type starts with "image/".
     */
    private boolean containsImage(List<MediaItem2> selectedList) {
        if (selectedList == null || selectedList.isEmpty())
            return false;
        if (selectedList.size() == 1)
            return false;
        for (MediaItem2 info: selectedList) {
            if (info.getMimeType() != null && info.getMimeType().startsWith("image/"))
                return true;
        }
        return false;
    }

    /**
     * Picks the video not-found text for a VideoItem or for any MediaBase whose MIME type starts
     * with "video/", and the image text for everything else.
     */
    private String getErrorMessage(Object item) {
        String message;
        boolean isVideoItem = item instanceof VideoItem;
        boolean isVideoType = item instanceof MediaBase && ((MediaBase) item).getMimeType().startsWith("video/");
        if (isVideoItem || isVideoType) {
            message = context.getString(R.string.original_video_not_found);
        } else {
            message = context.getString(R.string.original_image_not_found);
        }
        return message;
    }

    /**
     * Classifies an item as 0 for video or 1 for image, which addMediaItem passes on as the
     * delegate's media type. A MediaBase that fails the video test must have a duration of 0 or
     * less, so the second MediaBase test always returns 1. -1 is reached only for objects that are
     * not a VideoItem, MediaBase or ImageItem. Example: a MediaBase with MIME "image/png" and
     * duration 0 gives 1, and the same item with duration 3000 gives 0.
     */
    private int getMediaType(Object item) {
        if (item instanceof VideoItem) {
            return 0;
        }
        boolean isImageDuration = item instanceof MediaBase;
        if (isImageDuration) {
            MediaBase imageItem = (MediaBase) item;
            if (imageItem.getDuration() > 0 || imageItem.getMimeType().startsWith("video/")) {
                return 0;
            }
        }
        if (item instanceof ImageItem) {
            return 1;
        }
        if (isImageDuration) {
            MediaBase imageItem = (MediaBase) item;
            if (imageItem.getDuration() <= 0 || imageItem.getMimeType().startsWith("image/")) {
                return 1;
            }
        }
        return -1;
    }

    /**
     * False when the bundle is null or has no such flag.
     */
    private boolean readIsSelectMedia(Bundle savedInstanceState) {
        return savedInstanceState != null && savedInstanceState.getBoolean("Key.Is.Select.Media", false);
    }

    @Override
    public String getPresenterTag() {
        return TAG;
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);
        delegate.restoreState(args);
        // In select-media mode, each clip the delegate dispatches triggers an apply at once, and
        // false lets the failed-clip screen still appear. Setting the callback also puts the
        // delegate in callback mode, where each pick replaces the previous one.
        if (readIsSelectMedia(args)) {
            delegate.setSelectionCallback(new Consumer<VideoClip>() {
                @Override
                public void accept(VideoClip videoClip) {
                    applySelection(false);
                }
            });
        }
        isFromEdit = delegate.readIsFromEdit(args);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (delegate != null) {
            delegate.onRestoreInstanceState(savedInstanceState);
        }

        // Only the first restore after a save acts; later calls return early.
        if (hasRestored) {
            return;
        }
        isFromEdit = savedInstanceState.getBoolean("isFromEdit");
        // Outside edit mode, a restored screen falls back to the cancelled state, which releases
        // the player.
        if (!isFromEdit) {
            cancelSelection();
        }
        hasRestored = true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (delegate != null) {
            delegate.onSaveInstanceState(savedInstanceState);
        }
        savedInstanceState.putBoolean("isFromEdit", isFromEdit);
        // Re-arms the restore guard so the next restore acts again.
        hasRestored = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // The delegate's onDestroy only drops a queued apply, so an apply waiting on examination
        // does not run while the screen is stopped.
        delegate.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean canPlay = VideoSaveClientImpl.canResumeSave(context);
        if (canPlay) {
            view.play();
        }
    }

    /**
     * Entry point for applying the picks. The flag is passed on to the delegate, where true skips
     * the failed-clip screen. Nothing happens while the import screen is open or when nothing is
     * selected.
     */
    public void applySelection(boolean retrieveSection) {
        if (view.isActivityOpen(VideoImportFragment.class)) {
            Logger.error(TAG, "apply failed, showing import ui");
            return;
        }
        if (!delegate.isApplyEnabled()) {
            Logger.error(TAG, "No videos or images selected");
            return;
        }
        delegate.applySelection(retrieveSection);
    }

    public void cancelSelection() {
        if (view.isActivityOpen(VideoImportFragment.class)) {
            Logger.error(TAG, "Cancel failed, showing import ui");
            return;
        }
        // Stops playback in the view before the delegate either releases the player (when not from
        // edit) or seeks it back to the saved position.
        view.setPlaying(false);
        delegate.restorePlayer();
    }

    /**
     * 读取索引
     */
    public int readIndexFromBundle(Bundle args) {
        // Null args give 0, and a bundle without the key also gives 0, the Bundle.getInt default.
        return args == null ? 0 : args.getInt("EWVW03v");
    }

    /**
     * 获取文件夹名字
     */
    public String getFolderName(String folderPath) {
        String key = mediaFolderHelper.getRecentBucketName();
        // The recent bucket shows the localized recent label; any other path shows its last path
        // segment.
        return TextUtils.equals(folderPath, key) ? context.getString(R.string.recent) : StringUtils2.lastPathSegment(folderPath);
    }

    /**
     * 获取默认的文件夹
     */
    public String getDefaultFolder() {
        String folder = AppPreferences.getVideoPreferredDirectory(context);
        // A null or empty preference falls back to the recent bucket name.
        if (TextUtils.isEmpty(folder)) {
            folder = mediaFolderHelper.getRecentBucketName();
        }
        return folder;
    }

    /**
     * 是否是编辑
     */
    public boolean readIsFromEdit(Bundle savedInstanceState) {
        // False when the delegate is null; otherwise the delegate reads its own key.
        return delegate != null && delegate.readIsFromEdit(savedInstanceState);
    }

    /**
     * 是否是选择片段
     */
    public boolean readIsSelectSection(Bundle savedInstanceState) {
        return delegate != null && delegate.readIsSelectSection(savedInstanceState);
    }

    /**
     * 处理多选的媒体文件
     */
    public void addMaterials(List<MediaItem2> selectedList) {
        // Only lists of two or more items with at least one image are forwarded, where they set
        // the order of the current selection.
        if (containsImage(selectedList)) {
            delegate.addMaterials(selectedList);
        }
    }

    public void selectOriginal(Uri clipUri) {
        delegate.selectOriginalVideo(clipUri);
    }

    public void confirmSelect() {
        delegate.onNextClick();
    }

    /**
     * 添加单个媒体文件
     */
    public boolean addMediaItem(MediaItem2 selectedInfo) {
        // A missing file shows a video or image not-found toast and returns false without touching
        // the selection.
        if (!FileUtils2.fileExists(selectedInfo.getPath())) {
            String errorMessage = getErrorMessage(selectedInfo);
            ToastHelper.showTextWithGravity(context, errorMessage, 0);
            return false;
        }
        Uri clipUri = PathUtils.toUri(selectedInfo.getPath());
        int mediaType = getMediaType(selectedInfo);
        // Passes not flipped, audio mode 0 and no TTS speaker; the delegate toggles the selection
        // and starts examination if the URI ends up selected.
        delegate.addMediaClip(clipUri, mediaType, false, 0, false);
        return true;
    }

    /**
     * 选中剪辑项目 从fromPosition移动到toPosition
     */
    public void moveClip(int fromPosition, int toPosition) {
        if (delegate != null) {
            delegate.moveClip(fromPosition, toPosition);
        }
    }
}
