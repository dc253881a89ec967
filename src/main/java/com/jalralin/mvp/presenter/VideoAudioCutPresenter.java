/*
 * Previews a picked media source, lets the user drag start and end handles to cut a span, and then
 * either adds that span to the edit timeline or extracts it to a file in the background.
 * processCreate reads the source URI, import type and restore position from the arguments and
 * opens the player. When loading finishes, the loaded clip becomes mMediaClip and a default
 * mAudioClip covering its range is built. Handle drags rewrite the trim bounds of both clips
 * together and move the player. onApply checks cut length and audio presence, then finishes the
 * view when an import type is set, or otherwise adds or extracts the cut.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.history.BackForwardManager;
import app.history.ResourceIds;
import app.model.NamedCount;
import app.mvp.view2.VideoPlaybackView;
import app.util.Logger;
import app.util.DecimalValue;
import app.util3.AppUtils;
import app.util3.EventBusManager;
import app.util3.ToastHelper;

import com.jalralin.instashot.common.ClipManager;
import com.jalralin.instashot.common.AudioExtractTask;
import com.jalralin.instashot.common.CopiedClip;
import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.common.ItemInfo;
import com.jalralin.instashot.common.MeasureCropDelegate;
import com.jalralin.instashot.common.VideoInfoLoader;
import com.jalralin.instashot.common.TimeUtils;
import com.jalralin.instashot.fragment.video.VideoAudioCutFragment;
import com.jalralin.instashot.fragment.video.VideoPickerFragment;
import com.jalralin.instashot.videoengine.AudioFileInfo;
import com.jalralin.instashot.videoengine.ClipState;
import com.jalralin.instashot.videoengine.VideoClip;
import com.google.gson.Gson;

import presenter.BasePresenter;

import slideshow.videomaker.music.photoslideshow.R;

import app.player.PlaybackStateListener;
import app.player.VideoAudioPlayer;

import java.io.File;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 音频提取界面的 Presenter。管理音频裁剪、音频提取及视频片段的播放与预览。
 * 支持音频裁剪、视频提取音频、音频时间轴管理等功能。
 */
public class VideoAudioCutPresenter extends BasePresenter<VideoPlaybackView> {

    private final String mTag = "VideoAudioCutPresenter";

    /**
     * Created in initPlayer during processCreate, so every public method that touches it assumes
     * processCreate has already run; released in processDestroy.
     */
    private VideoAudioPlayer mPlayer;

    // 当前裁剪的音频剪辑
    private CopiedClip mAudioClip;

    // 媒体视频剪辑（用于音频提取）
    private EditableClip mMediaClip;

    /**
     * Read from the "Key.Selected.Uri" argument and replaced by the transcoded URI from
     * PreTranscodingInfoLoader when present. It is both the player source and the input to
     * getMediaType when numbering extract names.
     */
    private Uri mSourceUri;

    // 选中的音乐素材信息
    private ItemInfo mSelectedMaterial;

    /**
     * Only one extraction is kept: startExtractAudio cancels any live task before creating a new
     * one, and processPause cancels it as well.
     */
    private AudioExtractTask mExtractTask;

    /**
     * Set by pauseCut and updateCutProgress and cleared only by stopCut, so it stays true from the
     * first handle movement until the drag is released.
     */
    private boolean mIsCutting = false;

    /**
     * Starts true and is set false only by the player state listener; canPlay still returns true
     * while a cut is in progress.
     */
    private boolean mCanPlay = true;

    /**
     * Absolute source position in microseconds, last chosen by seeking or cutting. It is saved
     * under "mCurrentSeekPositionUs", so a recreated screen seeks back to it in initCutClip.
     */
    private long mCurrentSeekPosition = 0L;

    // 从参数中读取的播放器位置，添加到时间轴时使用
    private long mRestorePosition = -1;

    /**
     * Read from "Key_Extract_Audio_Import_Type". Any value of 0 or more switches apply and result
     * handling to the import flow (see hasImportType), while -1 keeps the add-to-timeline flow.
     */
    private int mExtractImportType = -1;

    /**
     * Computes the preview rectangle for a given ratio; its listener calls updateClipRect whenever
     * the viewport size changes.
     */
    private final MeasureCropDelegate mFrameHelper;

    /**
     * 构造函数
     *
     * @param view 视频播放视图
     */
    public VideoAudioCutPresenter(VideoPlaybackView view) {
        super(view);

        // mFrameListener is set by a field initializer, which Java runs after super(view) and
        // before this body, so it is already non-null when attach receives it.
        mFrameHelper = new MeasureCropDelegate(context, true);
        mFrameHelper.attach(view.getContentView(), mFrameListener);
    }

    @Override
    public String getPresenterTag() {
        return mTag;
    }

    @Override
    public void processCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.processCreate(intent, args, savedInstanceState);

        // The URI has to be read before initPlayer, which opens it.
        mSourceUri = getSelectedUriFromBundle(args);
        initPlayer(args);
        // Extra options are shown only in the normal flow, that is, when no import type was
        // passed.
        view.setExtraOptionsVisible(!hasImportType());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);

        mCurrentSeekPosition = savedState.getLong("mCurrentSeekPositionUs");

        // The loader's onLoaded later replaces mMediaClip, but onPrepared first copies this
        // restored clip's start and end times onto the freshly prepared clip, so a restored cut
        // survives recreation. A JSON parse failure is only printed and leaves mMediaClip null.
        if (mMediaClip == null) {
            String jsonString = savedState.getString("mTempCutClip");
            if (!TextUtils.isEmpty(jsonString)) {
                try {
                    mMediaClip = new EditableClip(new Gson().fromJson(jsonString, VideoClip.class));
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong("mCurrentSeekPositionUs", mCurrentSeekPosition);
        // Only the base clip is serialized with Gson; onRestoreInstanceState wraps it back in an
        // EditableClip.
        if (mMediaClip != null) {
            outState.putString("mTempCutClip", new Gson().toJson(mMediaClip.toBaseClip()));
        }
    }

    @Override
    public void processPause() {
        super.processPause();

        mPlayer.pause();
        // Any running extraction is cancelled whenever the screen pauses.
        if (mExtractTask != null) {
            mExtractTask.cancel(true);
        }
    }

    /**
     * 处理点击确认按钮：应用裁剪或启动音频提取
     *
     * @return 始终返回 true
     */
    public boolean onApply() {
        // canApplyCut shows its own toasts and, for a missing or silent source, closes the cut
        // screen. The true return only tells the caller that the click was handled.
        if (canApplyCut()) {
            confirmCut();
        }
        return true;
    }

    /**
     * 获取音频提取的导入类型
     *
     * @return 导入类型值，-1 表示无类型
     */
    public int getImportType() {
        return mExtractImportType;
    }

    /**
     * 音频剪辑播放器的播放回调
     */
    private final PlaybackStateListener mPlayerCallback = new PlaybackStateListener() {
        @Override
        public void onPlaying(boolean isPlaying) {
            view.setPlaying(isPlaying);
        }

        @Override
        public void onPrepared(boolean buffering) {
            view.setLoading(buffering);
        }

        @Override
        public void onSeeking(boolean seeking) {
            view.setSeeking(seeking);
        }

        @Override
        public void onCompleted(boolean ready) {
        }
    };

    /**
     * 切换播放/暂停状态
     */
    public void togglePlayPause() {
        // Clicks that arrive while the player is still preparing are dropped rather than queued.
        if (mPlayer.isPreparing()) {
            return;
        }

        if (mPlayer.isPlayingState()) {
            mPlayer.pause();
        } else {
            mPlayer.startPlayback();
        }
    }

    /**
     * 停止播放器
     */
    public void pausePlayer() {
        mPlayer.pause();
    }

    /**
     * 根据进度百分比跳转到指定位置
     *
     * @param progress 进度百分比（0-1）
     */
    public void seekToProgress(float progress) {
        // Both clips exist only after the loader's onLoaded, so earlier calls do nothing.
        if (mAudioClip == null || mMediaClip == null) {
            return;
        }

        // The stored position is absolute, while the player is sought relative to the cut start.
        // Example: range start 0, range 10 s and progress 0.6 give 6,000,000 µs; with a start time
        // of 2 s the player seeks to 4,000,000 µs.
        mCurrentSeekPosition = getSeekPositionFromProgress(progress);
        Logger.errorObjects("seekProgress", mCurrentSeekPosition);
        mPlayer.seek(-1, mCurrentSeekPosition - mMediaClip.getStartTime(), false);
    }

    /**
     * 拖动裁剪滑块时更新裁剪终点
     *
     * @param startProgress 滑块的进度百分比
     */
    public void onCutStartTouch(float startProgress) {
        if (mAudioClip == null || mMediaClip == null) {
            return;
        }

        // While dragging, the play range is widened back to the whole source range so the player
        // can seek outside the current cut.
        mPlayer.setPlayRange(mMediaClip.getRangeStart(), mMediaClip.getRangeEnd());
        // Passing false makes updateCutProgress move the trim end.
        updateCutProgress(startProgress, false);
    }

    /**
     * 拖动裁剪滑块时更新裁剪起点
     *
     * @param endProgress 滑块的进度百分比
     */
    public void onCutEndProgress(float endProgress) {
        if (mAudioClip == null || mMediaClip == null) {
            return;
        }

        mPlayer.setPlayRange(mMediaClip.getRangeStart(), mMediaClip.getRangeEnd());
        // Passing true makes updateCutProgress move the trim start.
        updateCutProgress(endProgress, true);
    }

    /**
     * 暂停剪辑操作
     */
    public void pauseCut() {
        mIsCutting = true;
        mPlayer.pause();
    }

    /**
     * 结束剪辑操作，重置播放范围并重新开始播放
     *
     * @param fromTouch 为 0 时从起点播放，否则从当前跳转位置播放
     */
    public void stopCut(int fromTouch) {
        if (mMediaClip == null) {
            Logger.error(mTag, "stopCut failed: mediaClip == null");
            return;
        }

        mIsCutting = false;
        // Once the drag ends, playback is narrowed back to the cut span.
        mPlayer.setPlayRange(mMediaClip.getStartTime(), mMediaClip.getEndTime());

        // Player positions here are relative to the cut start. Example: with fromTouch 1,
        // mCurrentSeekPosition 7 s and start time 3 s, playback resumes 4 s into the cut. A stored
        // position before the start is floored to 0.
        long seekPosition = Math.max((fromTouch == 0) ? 0 :
                mCurrentSeekPosition - mMediaClip.getStartTime(), 0);
        // seekPlayerTo only updates the view's time and progress; the seek on the next line moves
        // the player itself.
        seekPlayerTo(seekPosition);
        mPlayer.seek(-1, seekPosition, true);

        mPlayer.startPlayback();
    }

    /**
     * 获取进度百分比对应的音频时间位置
     *
     * @param progress 进度百分比（0-1）
     * @return 音频时间位置（微秒）
     */
    private long getPositionFromProgress(float progress) {
        // Maps 0–1 onto the whole source range, not onto the trim span, and truncates the float
        // product to whole microseconds. Example: range 2 s to 12 s and progress 0.25 give
        // 2,500,000 + 2,000,000 = 4,500,000 µs.
        return ((long)(getClipDurationUs() * progress)) + mAudioClip.getRangeStart();
    }

    /**
     * 将进度转换为时间位置，且不超过裁剪终点
     *
     * @param progress 进度百分比（0-1）
     * @return 调整后的时间位置（微秒）
     */
    private long getClampedEndTime(float progress) {
        long endPosition = getPositionFromProgress(progress);
        // Keeps a new trim start from passing the trim end: with the trim end at 4 s, a computed 5
        // s becomes 4 s.
        return endPosition > mAudioClip.getTrimEnd() ? mAudioClip.getTrimEnd() : endPosition;
    }

    /**
     * 获取进度百分比对应的时间位置
     *
     * @param progress 进度百分比（0-1）
     * @return 时间位置（微秒）
     */
    public long getSeekPositionFromProgress(float progress) {
        // Same formula as getPositionFromProgress, but public and with no clamping to the trim
        // bounds.
        return ((long)(getClipDurationUs() * progress)) + mAudioClip.getRangeStart();
    }

    // 预览区域尺寸变化监听器
    private final MeasureCropDelegate.CropChangeListener mFrameListener =
            new MeasureCropDelegate.CropChangeListener() {

                @Override
                public void onCropChanged(MeasureCropDelegate delegate, int viewportWidth, int viewportHeight) {
                    // Re-sizes the preview on every viewport change; nothing happens until a media
                    // clip is loaded.
                    updateClipRect();
                }
            };

    // 播放器加载监听器，用于剪辑加载事件
    private final PlayerHelper.LoadListener mClipListener = new EmptyPlaybackListener() {

        @Override
        public void onLoadStart() {
            super.onLoadStart();
            view.setLoading(true);
        }

        @Override
        public void onPrepared(com.jalralin.instashot.common.EditableClip clip) {
            // Snapping runs before the restored range is copied over, so a range saved in instance
            // state wins over the snapped one.
            snapClipToSecond(clip);
            if (mMediaClip != null) {
                clip.setTimeRange(mMediaClip.getStartTime(), mMediaClip.getEndTime());
            }
            super.onPrepared(clip);
        }

        @Override
        public void onError(int error) {
            super.onError(error);
            view.showError(error, getStatusText(error));
        }

        @Override
        public void onLoaded(com.jalralin.instashot.common.EditableClip clip) {
            // Order matters here: initCutClip and createDefaultClip both read mMediaClip, and
            // refreshCutView needs mAudioClip.
            mMediaClip = clip;
            initCutClip();
            // The default audio clip has trim equal to range, so the handles start at progress 0
            // and 1.
            mAudioClip = createDefaultClip();
            refreshCutView();
            view.setAudioClip(mAudioClip);
        }
    };

    /**
     * 将剪辑对齐到最近的整数秒边界
     *
     * @param clip 要对齐的剪辑
     */
    private void snapClipToSecond(com.jalralin.instashot.common.EditableClip clip) {
        ClipState clipState = clip.getMediaInfo();
        // Clips whose ClipState pairs are equal are left exactly as loaded.
        if (isClipTrimmed(clipState)) {
            // Each of the four ClipState values goes through DecimalValue.roundToMultiple with one
            // second in microseconds (1,000,000).
            long startSecond = new DecimalValue(clipState.getPositionY()).roundToMultiple(TimeUnit.SECONDS.toMicros(1)).longValue();
            long endSecond = new DecimalValue(clipState.getPositionX()).roundToMultiple(TimeUnit.SECONDS.toMicros(1)).longValue();
            long startSeconds = new DecimalValue(clipState.getScaleY()).roundToMultiple(TimeUnit.SECONDS.toMicros(1)).longValue();
            long endSeconds = new DecimalValue(clipState.getScaleX()).roundToMultiple(TimeUnit.SECONDS.toMicros(1)).longValue();

            // The start is the later of the two rounded positions and the end is the earlier of
            // the two position-plus-scale sums, the overlap of two spans. Example: positions 1 s
            // and 2 s with scales 10 s and 8 s give a start of 2 s and an end of min(11 s, 10 s) =
            // 10 s.
            long snappedStart = Math.max(startSecond, endSecond);
            long snappedEnd = Math.min(startSecond + startSeconds, endSecond + endSeconds);
            // Range, trim and time range are all set to the same snapped bounds.
            clip.setRangeStart(snappedStart);
            clip.setRangeEnd(snappedEnd);
            clip.setTrimStart(snappedStart);
            clip.setTrimEnd(snappedEnd);
            clip.setTimeRange(snappedStart, snappedEnd);
        }
    }

    /**
     * 根据媒体剪辑初始化播放范围和位置
     */
    private void initCutClip() {
        // Sizes the preview first; updateClipRect itself returns early if no clip is loaded.
        updateClipRect();

        if (mMediaClip != null) {
            mPlayer.setPlayRange(mMediaClip.getStartTime(), mMediaClip.getEndTime());
            // mCurrentSeekPosition is 0 on a first load or the restored value after recreation,
            // and it is passed to the player unchanged.
            seekPlayerTo(mCurrentSeekPosition);
            mPlayer.seek(-1, mCurrentSeekPosition, true);
        }
    }

    /**
     * 更新裁剪矩形以适应媒体剪辑的比例
     */
    private void updateClipRect() {
        if (mMediaClip == null) {
            return;
        }

        float cropRatio = mMediaClip.getDisplayRatio();
        Rect cropRect = mFrameHelper.getCropRect(cropRatio);
        view.setVideoSize(cropRect.width(), cropRect.height());
    }

    /**
     * 初始化音频提取播放器
     */
    private void initPlayer(Bundle bundle) {
        mExtractImportType = getImportTypeFromBundle(bundle);
        // Overwrites the -1 field default. A missing argument yields 0, which later becomes the
        // timeline start of any clip that is added.
        mRestorePosition = getPlayerPositionFromBundle(bundle);

        mPlayer = new VideoAudioPlayer();
        mPlayer.setPlaybackListener(mPlayerCallback);
        mPlayer.setTextureView(view.getTextureView());
        mPlayer.setStateListener(mPlayerStateListener);
        mPlayer.setProgressListener(mPlayerPositionListener);
        // openUri reports loading to mClipListener, whose onLoaded builds both clips.
        mPlayer.openUri(mSourceUri, mClipListener);
    }

    /**
     * 从 Intent Bundle 中获取音频提取的导入类型
     *
     * @param bundle 来源 Bundle
     * @return 导入类型值，如果未找到则返回 -1
     */
    private int getImportTypeFromBundle(Bundle bundle) {
        return bundle != null ? bundle.getInt("Key_Extract_Audio_Import_Type", -1) : -1;
    }

    /**
     * 从 Intent Bundle 中获取选中的 URI
     *
     * @param bundle 来源 Bundle
     * @return 选中的 URI，如果未找到则返回 null
     */
    private Uri getSelectedUriFromBundle(Bundle bundle) {
        Uri uri = bundle != null ? bundle.getParcelable("Key.Selected.Uri") : null;
        // A present URI is replaced by whatever the transcoding loader returns for it; a missing
        // bundle or key gives null.
        return uri != null ? PreTranscodingInfoLoader.sharedInstance.getTranscodedUri(uri) : uri;
    }

    /**
     * 从 Bundle 中获取播放器位置
     *
     * @param bundle 来源 Bundle
     * @return 播放器位置（微秒），如果不存在则返回 0
     */
    private long getPlayerPositionFromBundle(Bundle bundle) {
        return bundle != null ? bundle.getLong("Key.Player.Current.Position", 0L) : 0L;
    }

    /**
     * 从视频文件中提取音频剪辑
     */
    private void startExtractAudio() {
        // Extraction needs a loaded source, a cut and an output path, and the path in turn needs a
        // selected material. Without them the call returns silently, with no toast.
        if (mMediaClip == null || mAudioClip == null ||
                TextUtils.isEmpty(getExtractOutputPath())) {
            return;
        }

        // A still-active task is cancelled and dropped before the new one is created.
        if (mExtractTask != null && !mExtractTask.isCancelled()) {
            Logger.error(mTag, "Cancel thread, thread status:" + mExtractTask.getStatus());
            mExtractTask.cancel(true);
            mExtractTask = null;
        }

        // The start is passed in seconds (see getExtractStartSeconds), the length as the cut span
        // in seconds, plus the source and output paths.
        mExtractTask = new AudioExtractTask(context, mMediaClip, getExtractStartSeconds(),
                getCutDurationSeconds(), mMediaClip.getPath(), getExtractOutputPath(), false, false,
                mExtractListener);
        mExtractTask.executeOnExecutor(AudioExtractTask.executor);
    }

    // 提取监听器，处理音频提取生命周期事件
    private final VideoInfoLoader.LoadCallback mExtractListener = new VideoInfoLoader.LoadCallback() {

        @Override
        public void onLoadBegin() {
            // Saving is disabled and progress shown for the whole task. Each end path below
            // (success, failure or cancel) re-enables saving and hides progress.
            view.setSaveEnabled(false);
            view.showExtractProgress(true);
        }

        @Override
        public void onFailure() {
            view.setSaveEnabled(true);
            view.showExtractProgress(false);
            ToastHelper.showText(context, context.getString(R.string.convert_failed));
        }

        @Override
        public void onResult(AudioFileInfo fileInfo) {
            view.setSaveEnabled(true);
            view.showExtractProgress(false);
            // On success the extracted file becomes a new clip and goes through the same apply
            // path as a direct cut.
            applyCutClip(createClipFromExtract(fileInfo));
        }

        @Override
        public void onCancel() {
            view.setSaveEnabled(true);
            view.showExtractProgress(false);
        }
    };

    /**
     * 从提取的音频文件创建剪辑
     *
     * @param audioFileInfo 提取的音频文件信息
     * @return 创建的音频剪辑
     */
    private CopiedClip createClipFromExtract(AudioFileInfo audioFileInfo) {
        // 判断素材是否为音乐素材
        boolean isMusic = isMusicMaterial();
        // The new clip is placed on the timeline at mRestorePosition, the position read from the
        // arguments.
        CopiedClip clip = new CopiedClip(null);
        clip.setPath(audioFileInfo.getPath());
        clip.setTimelineStart(mRestorePosition);
        // The total duration comes from the file info's duration, cast to long. Source and
        // cut ranges then span the whole file.
        clip.setSourceDuration((long) audioFileInfo.getDuration());
        clip.setRangeStart(0);
        clip.setRangeEnd(clip.getSourceDuration());
        clip.setTrimStart(0);
        clip.setTrimEnd(clip.getSourceDuration());
        clip.setEndTime(clip.getSourceDuration());
        clip.setDuration(clip.getSourceDuration());
        // Material value 0 counts as music (see isMusicMaterial). Any other value, or no material
        // at all, marks the clip as a sound effect; the same test picks one of two colors.
        clip.setSoundEffect(!isMusic);
        clip.setFromExtract(true);
        clip.setColor(Color.parseColor(isMusic ? "#9c72b9" : "#BD6295"));
        clip.setVolume(1.0f);
        clip.setSpeed(1.0f);
        clip.setName(mSelectedMaterial != null ? mSelectedMaterial.name : "");
        return clip;
    }

    /**
     * 将音频剪辑应用到时间轴
     *
     * @param clip 要应用的音频剪辑
     */
    private void applyCutClip(CopiedClip clip) {
        // In the import flow the clip itself is not added. Only its path and the import type are
        // posted on the event bus, and the two fragment classes are handed to view.openActivity.
        if (hasImportType()) {
            NamedCount namedCount = new NamedCount();
            namedCount.name = clip.getPath();
            namedCount.count = mExtractImportType;
            EventBusManager.getInstance().postEvent(namedCount);

            view.openActivity(VideoAudioCutFragment.class);
            view.openActivity(VideoPickerFragment.class);
        } else {
            addClipToTimeline(clip);
            showAddedHint();
        }

        // Called in both flows, but showReceiveToast returns early when an import type is set.
        showReceiveToast();
    }

    /**
     * 将裁剪的音频剪辑添加到时间轴
     *
     * @param clip 要添加的音频剪辑
     */
    private void addClipToTimeline(CopiedClip clip) {
        ClipManager manager = ClipManager.getInstance(context);
        // The clip is registered with both the clip manager and the player wrapper, and the shared
        // player then seeks to the restore position.
        manager.addClip(clip);

        MediaPlayerWrapper.getInstance().addAudioClip(clip);
        MediaPlayerWrapper.getInstance().seekTo(-1, mRestorePosition, true);

        // Selection is posted 100 ms later on the main handler rather than done at once.
        mainHandler.postDelayed(() -> replaceAudioClip(clip), 100L);
        // Records the change with BackForwardManager under ResourceIds.ADD_AUDIO.
        BackForwardManager.getInstance(context).applyTabState(ResourceIds.ADD_AUDIO);
    }

    /**
     * 替换音频剪辑管理器中的音频剪辑
     *
     * @param clip 要替换的音频剪辑
     */
    private void replaceAudioClip(CopiedClip clip) {
        ClipManager.getInstance(context).selectClip(clip);
    }

    /**
     * 生成音频提取剪辑的名称
     *
     * @return 带索引的音频提取剪辑名称
     */
    private String buildExtractName() {
        int index = getNextExtractIndex();
        // Indexes below 10 are zero-padded: index 3 gives the extract label followed by " 03", and
        // index 12 gives " 12".
        return index < 10
                ? String.format(Locale.ENGLISH, context.getString(R.string.extract) + " 0%d", new Object[]{index})
                : String.format(Locale.ENGLISH, context.getString(R.string.extract) + " %d", new Object[]{index});
    }

    /**
     * 获取下一个可用的音频提取剪辑索引
     *
     * @return 下一个可用的索引
     */
    private int getNextExtractIndex() {
        // Starts at 1 and ends one past the highest parsed suffix. Example: clips with suffixes 03
        // and 07 give max(1, 4, 8) = 8.
        int index = 1;

        Iterator iterator = ClipManager.getInstance(context).getClips().iterator();
        while (iterator.hasNext()) {
            CopiedClip clip = (CopiedClip)iterator.next();
            // Skips clips with no name or without the extract label. It also skips every clip when
            // getMediaType for the source URI is not 1, and then the result stays 1.
            if (TextUtils.isEmpty(clip.getName()) ||
                    !clip.getName().contains(context.getString(R.string.extract)) ||
                    AppUtils.getMediaType(context, mSourceUri) != 1) {
                continue;
            }

            int clipIndex = -1;
            try {
                // The name minus the label and its trailing space must parse as an integer, so
                // "03" gives 3. A non-numeric remainder throws and leaves clipIndex at -1, and
                // max(index, 0) then leaves the running index unchanged.
                clipIndex = Integer.parseInt(clip.getName().replace(context.getString(R.string.extract) + " ", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }

            index = Math.max(index, clipIndex + 1);
        }

        return index;
    }

    /**
     * 检查裁剪是否可以应用
     *
     * @return 如果可以应用则返回 true，否则返回 false
     */
    private boolean canApplyCut() {
        // The length check runs first. The media check, which can close the screen, runs only if
        // the length check passes.
        return checkAudioDuration() && checkMediaValid();
    }

    /**
     * 检查音频剪辑时长是否足够
     *
     * @return 如果时长足够则返回 true，否则返回 false
     */
    private boolean checkAudioDuration() {
        if (mAudioClip == null) {
            return false;
        }

        boolean isValid = true;
        // 100,000 µs is 0.1 s, and the toast shows "> 0.1s". Sources shorter than that are never
        // rejected. Example: a 5 s source trimmed to 50,000 µs gives 50,000 / 100,000 = 0 under
        // integer division, so the toast appears and false is returned.
        if (mAudioClip.getSourceDuration() / 100000L >= 1L && (mAudioClip.getTrimEnd() - mAudioClip.getTrimStart()) / 100000L < 1L) {
            ToastHelper.showTextDuration(context,
                    context.getResources().getString(R.string.audio_too_short_after_cut_hint) +
                            String.format(" > %.1fs", new Object[]{this.microsToSeconds(100000L)}), 0);
            isValid = false;
        }
        return isValid;
    }

    /**
     * 检查媒体文件是否有效
     *
     * @return 如果媒体文件有效则返回 true，否则返回 false
     */
    private boolean checkMediaValid() {
        // Returns true only when media info exists and reports audio.
        if (mMediaClip != null) {
            if (mMediaClip.getMediaInfo() != null && mMediaClip.getMediaInfo().hasAudio()) {
                return true;
            }
            if (mMediaClip.getMediaInfo() != null && !mMediaClip.getMediaInfo().hasAudio()) {
                ToastHelper.showStringResDuration(context, R.string.no_audio, 0);
            } else {
                ToastHelper.showStringResDuration(context, R.string.file_not_support, 0);
            }
        }

        // Reached when the source has no audio or no media info, or when mMediaClip is null; the
        // null case shows no toast. Each case opens VideoAudioCutFragment through the view and
        // returns false.
        view.openActivity(VideoAudioCutFragment.class);
        return false;
    }

    /**
     * 确认并应用裁剪设置
     */
    private void confirmCut() {
        // In the import flow the player is not paused and no clip is built here; extraction starts
        // from setSelectedMaterial instead.
        if (hasImportType()) {
            finishEditing();
        } else {
            mPlayer.pause();
            applyOrExtract();
        }
    }

    /**
     * 应用裁剪或启动音频提取
     */
    private void applyOrExtract() {
        // Outside extract mode the cut is added straight from the source path and no file is
        // written.
        if (!view.isExtractMode()) {
            applyCutClip(createCutClip());
        } else {
            startExtractAudio();
        }
    }

    /**
     * 完成编辑
     */
    private void finishEditing() {
        view.onFinishEditing();
    }

    /**
     * 刷新裁剪区间的显示
     */
    private void refreshCutView() {
        if (mAudioClip == null) {
            return;
        }

        view.setCutStart(getStartProgress());
        view.setCutEnd(getEndProgress());
        view.setCutLabelsEnabled(true);
        // The duration shown is floored at 0.
        view.setCutDuration(Math.max(mAudioClip.getTrimEnd() - mAudioClip.getTrimStart(), 0));
    }

    /**
     * 根据当前设置创建音频剪辑
     *
     * @return 创建的音频剪辑
     */
    private CopiedClip createCutClip() {
        CopiedClip clip = new CopiedClip(null);
        clip.setPath(mMediaClip.getPath());
        clip.setTimelineStart(mRestorePosition);
        // The clip refers to the source path with start, trim and end set to the cut bounds. Its
        // source duration and duration are the cut length: a trim of 2 s to 7 s gives 5,000,000
        // µs.
        clip.setStartTime(mAudioClip.getTrimStart());
        clip.setSourceDuration(mAudioClip.getTrimEnd() - mAudioClip.getTrimStart());
        // The range comes from the media clip's start and end times, which updateCutProgress keeps
        // in step with the trim bounds.
        clip.setRangeStart(mMediaClip.getStartTime());
        clip.setRangeEnd(mMediaClip.getEndTime());
        clip.setTrimStart(mAudioClip.getTrimStart());
        clip.setTrimEnd(mAudioClip.getTrimEnd());
        clip.setEndTime(mAudioClip.getTrimEnd());
        clip.setDuration(clip.getSourceDuration());
        clip.setSoundEffect(false);
        clip.setColor(Color.parseColor("#9c72b9"));
        clip.setVolume(1.0f);
        clip.setSpeed(1.0f);
        // Named with the next free extract index, for example the label plus " 04".
        clip.setName(buildExtractName());
        return clip;
    }

    /**
     * 创建默认的音频剪辑，使用媒体剪辑的设置
     *
     * @return 创建的默认音频剪辑
     */
    private CopiedClip createDefaultClip() {
        CopiedClip clip = new CopiedClip(null);
        clip.setPath(mMediaClip.getPath());
        // This clip only holds the handle state. The apply paths build separate clips from its
        // trim bounds, so its timeline start is just 0.
        clip.setTimelineStart(0L);
        clip.setStartTime(mMediaClip.getRangeStart());
        clip.setSourceDuration(mMediaClip.getRangeEnd() - mMediaClip.getRangeStart());
        clip.setRangeStart(mMediaClip.getRangeStart());
        clip.setRangeEnd(mMediaClip.getRangeEnd());
        clip.setTrimStart(mMediaClip.getRangeStart());
        clip.setTrimEnd(mMediaClip.getRangeEnd());
        clip.setSoundEffect(false);
        clip.setColor(Color.parseColor("#9c72b9"));
        clip.setVolume(1.0f);
        clip.setSpeed(1.0f);
        return clip;
    }

    /**
     * 获取剪辑的持续时间（微秒）
     *
     * @return 剪辑持续时间（微秒）
     */
    private long getClipDurationUs() {
        // Length of the whole range, used as the denominator or multiplier in every progress
        // conversion.
        return mAudioClip.getRangeEnd() - mAudioClip.getRangeStart();
    }

    /**
     * 获取结束进度百分比
     *
     * @return 结束进度百分比（0-1）
     */
    public float getEndProgress() {
        float clipDurationUs = mAudioClip.getRangeEnd() - mAudioClip.getRangeStart();
        // Progress is measured against the whole range, so a trim end at 8 s in a 0–10 s range
        // gives 0.8. A zero-length range divides by zero in float and yields NaN or infinity
        // instead of throwing.
        return getEndOffsetUs() / clipDurationUs;
    }

    /**
     * 获取起始进度百分比
     *
     * @return 起始进度百分比（0-1）
     */
    public float getStartProgress() {
        float clipDurationUs = mAudioClip.getRangeEnd() - mAudioClip.getRangeStart();
        // Example: range 2–12 s with the trim start at 4 s gives 2 / 10 = 0.2.
        return getStartOffsetUs() / clipDurationUs;
    }

    /**
     * 获取剪辑中起始位置的偏移量
     *
     * @return 起始位置偏移量（微秒）
     */
    private long getStartOffsetUs() {
        return mAudioClip.getTrimStart() - mAudioClip.getRangeStart();
    }

    /**
     * 获取剪辑中结束位置的偏移量
     *
     * @return 结束位置偏移量（微秒）
     */
    private long getEndOffsetUs() {
        return mAudioClip.getTrimEnd() - mAudioClip.getRangeStart();
    }

    /**
     * 根据播放位置更新界面上的时间和进度
     *
     * @param position 播放位置（微秒）
     */
    private void seekPlayerTo(long position) {
        // position is relative to the media clip's start time. The time shown is that absolute
        // time minus the trim start, and the progress places the absolute time between trim start
        // and trim end. Example: start 3 s, trim start 3 s and position 1 s show 1 s.
        view.setPositionUs(mMediaClip.getStartTime() + position - mMediaClip.getTrimStart());
        view.setProgress(getProgressOf(position + mMediaClip.getStartTime(), mMediaClip));
    }

    /**
     * 获取时间位置在剪辑中的进度百分比
     *
     * @param time 时间位置（微秒）
     * @param clip 媒体剪辑
     * @return 进度百分比（0-1）
     */
    private float getProgressOf(long time, EditableClip clip) {
        return TimeUtils.getProgress(time, clip.getTrimStart(), clip.getTrimEnd());
    }

    /**
     * 将进度百分比转换为时间位置，确保不小于裁剪起点
     *
     * @param progress 进度百分比（0-1）
     * @return 调整后的位置（微秒）
     */
    private long clampToStartPosition(float progress) {
        long position = getPositionFromProgress(progress);
        // Keeps a new trim end from falling before the trim start.
        return position < mAudioClip.getTrimStart() ? mAudioClip.getTrimStart() : position;
    }

    /**
     * 更新剪辑的裁剪进度
     *
     * @param progress 当前进度百分比（0-1）
     * @param isEndProgress 为 true 时更新裁剪起点，否则更新裁剪终点
     */
    public void updateCutProgress(float progress, boolean isEndProgress) {
        if (mMediaClip == null) {
            Logger.error(mTag, "cutProgress failed: mediaClip == null");
            return;
        }

        mIsCutting = true;
        long seekTime = 0L;

        // True moves the trim start and false moves the trim end. In both branches mAudioClip's
        // trim and mMediaClip's start or end are written together so they stay in step.
        if (isEndProgress) {
            seekTime = getClampedEndTime(progress);
            mAudioClip.setTrimStart(seekTime);
            mMediaClip.setStartTime(seekTime);
        } else {
            // After the end moves, the player seeks 3 s before it, floored at 0: an end at 8 s
            // seeks to 5 s, and an end at 2 s seeks to 0.
            long offset = TimeUnit.SECONDS.toMicros(3L);
            seekTime = clampToStartPosition(progress);
            mAudioClip.setTrimEnd(seekTime);
            mMediaClip.setEndTime(seekTime);
            seekTime = Math.max(0, seekTime - offset);
        }

        // Kept so that stopCut can resume from it once the drag is released.
        mCurrentSeekPosition = seekTime;
        mMediaClip.setTimeRange(mMediaClip.getStartTime(), mMediaClip.getEndTime());
        mPlayer.seek(-1, mCurrentSeekPosition, false);
        refreshCutView();
        // Loading and seeking indicators are cleared directly after each drag step.
        view.setLoading(false);
        view.setSeeking(false);
    }

    /**
     * 判断剪辑是否已经被裁剪
     *
     * @param clipState 剪辑状态
     * @return 如果剪辑已被裁剪则为 true，否则为 false
     */
    private boolean isClipTrimmed(ClipState clipState) {
        // True when either pair of ClipState values differs.
        return clipState.getPositionY() != clipState.getPositionX()
                || clipState.getScaleY() != clipState.getScaleX();
    }

    /**
     * 检查是否设置了导入类型
     *
     * @return 如果有导入类型则为 true，否则为 false
     */
    private boolean hasImportType() {
        // -1, the default when the argument is absent, means no import type.
        return mExtractImportType >= 0;
    }

    /**
     * 将微秒转换为秒数
     *
     * @param us 微秒值
     * @return 对应的秒数
     */
    private double microsToSeconds(long us) {
        // Example: 2,500,000 µs gives 2.5 s.
        return us * 1.0 / TimeUnit.SECONDS.toMicros(1L);
    }

    /**
     * 获取音频提取任务的起始时间（秒）
     *
     * @return 起始时间（秒）
     */
    private float getExtractStartSeconds() {
        // Trim start in seconds minus the media info's getPositionX value. Example: a trim start
        // of 4,000,000 µs and a value of 1.0 give 3.0.
        float clipStartTime = (float) (microsToSeconds(mAudioClip.getTrimStart()) - mMediaClip.getMediaInfo().getPositionX());
        return clipStartTime;
    }

    /**
     * 获取音频剪辑的持续时间（秒）
     *
     * @return 剪辑持续时间（秒）
     */
    private float getCutDurationSeconds() {
        float clipDuration = (float) microsToSeconds(mAudioClip.getTrimEnd() - mAudioClip.getTrimStart());
        return clipDuration;
    }

    /**
     * 获取提取的音频文件的输出路径
     *
     * @return 输出文件路径，如果没有选中素材则为 null
     */
    private String getExtractOutputPath() {
        if (mSelectedMaterial == null) {
            return null;
        }
        // The directory depends on the material's value, and the file name is the material name
        // passed through AppUtils.base64Encode plus ".mp4".
        String dirPath = AppUtils.getAudioExtractDir(context, mSelectedMaterial.value);
        return dirPath + File.separator + AppUtils.base64Encode(mSelectedMaterial.name) + ".mp4";
    }

    /**
     * 设置选中的素材
     *
     * @param material 要设置的音乐素材
     */
    public void setSelectedMaterial(ItemInfo material) {
        mSelectedMaterial = material;

        // In the import flow, setting a material is what starts extraction. In the normal flow the
        // material only supplies the output path, name and type used later.
        if (hasImportType() && mSelectedMaterial != null) {
            startExtractAudio();
        }
    }

    /**
     * 判断选中的素材是否为音乐类型
     *
     * @return 如果是音乐素材则为 true，否则为 false
     */
    private boolean isMusicMaterial() {
        // The same value-0 test picks the music or sound-effect success text in showReceiveToast.
        return mSelectedMaterial != null && mSelectedMaterial.value == 0;
    }

    /**
     * 判断时间轴是否处于剪辑状态
     *
     * @return 如果不在剪辑状态则为 true，否则为 false
     */
    public boolean isNotCutting() {
        return !mIsCutting;
    }

    /**
     * 判断是否可以播放
     *
     * @return 如果可以播放则为 true，否则为 false
     */
    public boolean canPlay() {
        // Returns true during a cut even after mCanPlay has been cleared.
        return mIsCutting || mCanPlay;
    }

    /**
     * 剪辑播放器的范围变化回调
     */
    private final VideoPlayer.StateListener mPlayerStateListener =
            new VideoPlayer.StateListener() {

                @Override
                public void onStateChanged(int state, int startIndex, int endIndex, int mode) {
                    // 状态为 2、3、4 时标记为不可播放
                    if (state == 3 || state == 2 || state == 4) {
                        mCanPlay = false;
                    }
                }
            };

    /**
     * 剪辑播放器的位置变化回调
     */
    private final VideoPlayer.PositionListener mPlayerPositionListener = new VideoPlayer.PositionListener() {

        @Override
        public void onPositionChanged(long position) {
            // Updates are dropped unless the player is playing. seekPlayerTo treats the value as
            // relative to the cut start.
            if (!mPlayer.isPlayingState()) {
                return;
            }

            if (mMediaClip != null) {
                seekPlayerTo(position);
            }
        }
    };

    private void showAddedHint() {
        view.notifyAudioAdded();
    }

    /**
     * 显示音乐或音效添加成功的 Toast 提示
     */
    private void showReceiveToast() {
        // No toast appears without a selected material or in the import flow.
        if (mSelectedMaterial == null) {
            return;
        }

        if (hasImportType()) {
            return;
        }

        String result = mSelectedMaterial.value == 0
                ? context.getString(R.string.i_receive_music_success)
                : context.getString(R.string.i_receive_effect_success);

        ToastHelper.showTextDuration(context, result, 0);
    }

    @Override
    public void processDestroy() {
        super.processDestroy();

        // Releases the player created in initPlayer.
        mPlayer.release();
    }
}
