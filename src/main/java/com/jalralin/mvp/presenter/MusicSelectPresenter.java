/*
 * Drives a media picker screen. It registers with a MediaLoaderManager, starts a load in onCreate
 * and forwards bucket lists of type 1 to the view, while an ImageLoader draws item icons and is
 * paused in onPause and resumed in onStart. The selected bucket is found by name, using a stored
 * preference first and the manager's recent bucket name as the fallback. Imports go through a
 * VideoImportPresenter, and the path of the ready clip is handed back to the manager as a URI.
 * onDestroy undoes the registration, resets the selection and destroys the loaders.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import app.presenter.BasePresenter;
import app.export.AppPrefs;
import app.gallery.ImageLoader;
import view.MusicSelectView;
import app.util.FileUtils;
import app.util.TextUtil;
import app.util2.AppToast;
import com.jalralin.instashot.common.VideoClipItem;
import media.loader.BucketListener;
import media.loader.MediaLoaderManager;
import model.FolderGroup;
import model.MediaItem2;
import strings.StringDecoder;

import java.util.List;

import slideshow.videomaker.music.photoslideshow.R;

public class MusicSelectPresenter extends BasePresenter<MusicSelectView> implements BucketListener {
    // 日志标签
    private final String TAG = StringDecoder.decode("", "");
    // 媒体文件夹加载管理器
    private MediaLoaderManager mAudioManager;
    /**
     * Owned by this presenter and destroyed in onDestroy; onPause also disables selection on it
     * and flushes it.
     */
    private final ImageLoader mAudioDownloader;

    public MusicSelectPresenter(MusicSelectView view) {
        super(view);
        // 初始化音频管理器，单例模式确保只有一个实例
        mAudioManager = MediaLoaderManager.getInstance(context);
        mAudioDownloader = ImageLoader.Factory.create(context);

    }

    @Override
    public void onDestroy() {
        super.onDestroy(); // 调用父类生命周期方法
        mAudioDownloader.destroy();
        // Unregistering first means bucket results produced during or after the teardown no longer
        // reach this presenter.
        mAudioManager.removeBucketListener(this);
        mAudioManager.resetSelection();
        mAudioManager.destroyLoaders();
    }

    @Override
    public String getLogTag() {
        // 获取当前日志标签
        return TAG;
    }

    @Override
    public void onCreate(Intent pAppInfo, Bundle pInputArgs, Bundle pRouterArgs) {
        super.onCreate(pAppInfo, pInputArgs, pRouterArgs); // 调用父类生命周期方法，初始化基本信息

        // 添加音频桶查询监听器
        mAudioManager.addBucketListener(this);

        // 查询所有音频文件信息
        mAudioManager.loadVideos(context, null, false);
    }

    @Override
    public void onPause() {
        super.onPause();

        // 1. 关闭选择状态
        mAudioDownloader.setSelectionEnabled(false);
        // 2. 图片加载器进入暂停状态
        mAudioDownloader.setPaused(true);
        // 3. 立即清空图片加载器的缓存队列
        mAudioDownloader.flush();
    }

    @Override
    public void onStart() {
        super.onStart();

        // 图片加载器退出暂停状态
        mAudioDownloader.setPaused(false);
    }

    @Override
    public void onBucketsChanged(int type, List<FolderGroup<MediaItem2>> buckets) {
        // Other types are ignored, so only type 1 results reach the view.
        if (type == 1) {
            // 当接收到音频桶查询结果时，设置到UI
            view.setBuckets(buckets);
        }
    }

    /**
     * 加载音频URI
     *
     * @param uri 要加载的音频URI
     */
    public void loadAudioUri(Uri uri) {
        mAudioManager.notifyUriChanged(uri);
    }

    public void showAudioIcon(MediaItem2 item, ImageView imageView, int width, int height) {
        mAudioDownloader.load(item, imageView, width, height);
    }

    /**
     * 找到选中的音频文件
     *
     * @param buckets 音频桶列表
     * @return 选中的音频文件
     */
    public FolderGroup<MediaItem2> findSelectedAudio(List<FolderGroup<MediaItem2>> buckets) {
        // 初始化选中的音频文件为null
        FolderGroup<MediaItem2> selectedAudio = null;
        // 检查音频桶是否已初始化且不为空
        if (buckets != null && buckets.size() > 0) {
            // 获取当前选中的音频桶名称
            String bucketName = getSelectedAudioName();
            // The first bucket whose name matches wins. Null is returned for a null or empty list,
            // or when nothing matches. TextUtils.equals treats two nulls as equal, so a null
            // selected name matches a bucket with a null name.
            for (FolderGroup<MediaItem2> bucket : buckets) {
                if (TextUtils.equals(bucket.getName(), bucketName)) {
                    // 如果当前桶的名称与选中的桶名称相等，则选中该桶
                    selectedAudio = bucket;
                    break;
                }
            }
        }

        // 返回选中的音频文件
        return selectedAudio;
    }

    /**
     * 根据传入的音频名称获取音频的标题
     * 如果音频名称是最近的桶名称，则返回默认音频的标题
     * 否则，返回URL中提取的音频文件名
     *
     * @param name 音频的名称
     * @return 音频的标题
     */
    public String getAudioTitle(String name) {
        // 检查音频名称是否与最近的桶名称相等
        if (TextUtils.equals(name, mAudioManager.getRecentBucketName())) {
            // 如果相等，则返回默认音频的标题
            return context.getString(R.string.pu);
        }

        // 如果不相等，则从URL中提取音频文件名并返回
        return TextUtil.getUrlFileName(name);
    }

    public String getSelectedAudioName() {
        // 从应用首选项中获取保存的音频名称
        String bucket = AppPrefs.getStringWithSuffix(context, StringDecoder.decode("", ""));

        // 如果从应用首选项中获取的音频名称为空，则使用最近的音频桶名称
        if (TextUtils.isEmpty(bucket)) {
            // Both a null and an empty stored value fall back to the recent bucket name.
            bucket = mAudioManager.getRecentBucketName();
        }

        // 返回音频名称
        return bucket;
    }

    public void resetAudioManager() {
        // These steps mirror onDestroy for loader 1 only. The method then fetches the manager
        // again, re-registers and restarts loading, so the listener is attached once to whatever
        // instance getInstance returns.
        mAudioManager.removeBucketListener(this);
        mAudioManager.resetSelection();

        // 销毁之前的加载器
        mAudioManager.destroyLoader(1);
        mAudioManager = MediaLoaderManager.getInstance(context);
        mAudioManager.addBucketListener(this);
        mAudioManager.loadVideos(context, null, false);
    }

    public void importAudioUri(Uri uri) {
        // 导入文件并通知加载器
        new VideoImportPresenter(context, new NoOpCallback() {
            @Override
            public void onError(int errorCode) {
                (view).showProgress(false);
                // On failure the progress indicator is hidden before the toast is shown.
                AppToast.showTextSafeDuration(context, context.getString(R.string.o3), Toast.LENGTH_SHORT);
            }

            @Override
            public void onStart() {
                (view).showProgress(true);
            }

            @Override
            public void onClipReady(VideoClipItem clip) {
                // If the view is being removed, nothing else happens, and the progress shown in
                // onStart is not hidden.
                if ((view).isRemoving()) {
                    return;
                }
                // The imported clip's file path is turned into a URI and passed to
                // notifyUriChanged, the same call that loadAudioUri makes.
                Uri pathToUri = FileUtils.pathToUri(clip.getMediaInfo().getPath());
                mAudioManager.notifyUriChanged(pathToUri);
                (view).showProgress(false);
            }

        }).importFromUri(uri);
    }
}
