/*
 * Presenter for the voice-change editor of one clip. onCreate takes the clip index from saved
 * state. It keeps editedClip, the live clip in the manager, and savedClip, a copy made before any
 * edit that also goes into the instance state as JSON. Choosing a config writes it into editedClip
 * and restarts playback. When the config names a noise file, the asset path is loaded
 * asynchronously first, and pendingTask holds that load so a newer choice or onResume can cancel
 * it. History is recorded only when voice-change info differs from savedClip.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalralin.instashot.common.MaterialCenter;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.common.VoiceChangeConfig;
import com.jalralin.instashot.fragment.video.VideoVoiceChangeFragment;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.google.gson.Gson;

import app.editor.playback.AnalyticsEvent;
import app.editor.playback.HistoryManager;
import app.report.CrashReporter;
import strings.StringDecoder;
import app.mvp.view.ItemListView;
import app.util.AppLog;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class VideoVoiceChangePresenter extends BasePresenter<ItemListView> {
    private static final String TAG = StringDecoder.decode("", "");
    private int clipIndex;
    private VideoClipItem editedClip;
    private VideoClip2 savedClip;
    private Disposable pendingTask;
    private long position = 0L;

    @Override
    protected int getErrorCode() {
        return AnalyticsEvent.VOICE_CHANGE;
    }

    public VideoVoiceChangePresenter(ItemListView view) {
        super(view);
    }

    private int getIndexFromBundle(Bundle bundle) {
        // Missing bundle or missing key both give -1.
        return bundle != null ? bundle.getInt(StringDecoder.decode("", ""), -1) : -1;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingTask != null && !pendingTask.isDisposed()) {
            pendingTask.dispose();
        }
        pendingTask = null;
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle extras) {
        super.onCreate(intent, savedInstanceState, extras);
        int restoredIndex = getIndexFromBundle(savedInstanceState);
        clipIndex = restoredIndex;
        resetClipAndSeek(restoredIndex);
        editedClip = mClipManager.getClip(clipIndex);
        // A copy is taken only when savedClip is not set yet, so a value already restored is kept.
        if (savedClip == null) {
            savedClip = editedClip.copyItem();
        }
        subscribeEvents();
    }

    /**
     * Null on either side counts as changed; otherwise only the voice-change info is compared.
     */
    @Override
    protected boolean isClipUnchanged(VideoClip2 clip, VideoClip2 old) {
        if (clip == null || old == null) {
            return false;
        }
        return clip.getVoiceChangeInfo().equals(old.getVoiceChangeInfo());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Parses the pre-edit clip that onSaveInstanceState stored as JSON; an empty value leaves
        // savedClip as it is.
        String json = savedInstanceState.getString(StringDecoder.decode("", ""));
        if (!TextUtils.isEmpty(json)) {
            Gson gson = GsonFactory.createGson(context);
            savedClip = gson.fromJson(json, VideoClip2.class);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        //保存修改前的片段
        if (savedClip != null) {
            Gson gson = GsonFactory.createGson(context);
            bundle.putString(StringDecoder.decode("", ""), gson.toJson(savedClip));
        }
    }

    /**
     * In preview-history mode every clip in the manager is compared with savedClip and the first
     * difference returns true. Otherwise only editedClip is compared.
     */
    @Override
    protected boolean hasChangesSince(boolean isPreviewHistory) {
        if (isPreviewHistory) {
            for (int i = 0; i < mClipManager.getClipCount(); i++) {
                VideoClipItem clip = mClipManager.getClip(i);
                if (!isClipUnchanged(clip, savedClip)) {
                    return true;
                }
            }
        } else {
            return !isClipUnchanged(editedClip, savedClip);
        }
        return false;
    }

    @Override
    protected void notifyClipsChanged(boolean isPreviewHistory) {
        // Records one history action under VOICE_CHANGE, and only when there are changes.
        if (hasChangesSince(isPreviewHistory)) {
            final HistoryManager historyManager = HistoryManager.getInstance(context);
            historyManager.recordAction(getErrorCode());
        }
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public boolean supportsSeek() {
        return true;
    }

    /**
     * Returns false without a current clip. Otherwise it seeks, closes the fragment, records
     * history and logs an event when the clip's voice change is not the default.
     */
    @Override
    public boolean canSwitch() {
        final VideoClip2 clip = getCurrentClip();
        if (clip == null) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
            return false;
        }
        seekToClip(getCurrentIndex());
        view.removeFragment(VideoVoiceChangeFragment.class);
        notifyClipsChanged(false);
        logChangedClip();
        return true;
    }

    private void logChangedClip() {
        VideoClip2 clip = getCurrentClip();
        if (clip != null) {
            if (!clip.getVoiceChangeInfo().isDefault()) {
                CrashReporter.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
        }
    }

    private void subscribeEvents() {
        // The first callback drives the loading indicator and the second receives the item groups.
        MaterialCenter.getInstance().fetchItems(context, this::notifyResult, this::setItems);
    }

    private static void ignoreResult(Boolean available) {
    }

    private void notifyResult(Boolean isLoaded) {
        view.setLoading(isLoaded);
    }

    private void setItems(List itemList) {
        // Results that arrive while the view is being removed are dropped.
        if (view.isRemoving()) {
            return;
        }
        view.setGroups(itemList);
        refreshSelection();
    }

    private void refreshSelection() {
        // Highlights the item whose id matches the clip's current voice-change info.
        view.setSelectedIndex(editedClip.getVoiceChangeInfo().mId);
    }

    private void applyParsedText(VoiceChangeConfig item, String path) {
        // An empty path means the asset did not resolve, so nothing is applied.
        if (!TextUtils.isEmpty(path)) {
            item.setNoisePath(path);
            applyClipToPlayer(item);
        }
    }

    public void applyClipOrFetch(VoiceChangeConfig voiceChangeConfig) {
        if (editedClip == null || voiceChangeConfig == null) return;
        if (!TextUtils.isEmpty(voiceChangeConfig.getNoiseFileName())) {
            // Disposing the previous load first makes sure only the latest choice's noise file is
            // applied.
            if (pendingTask != null && !pendingTask.isDisposed()) {
                pendingTask.dispose();
            }
            pendingTask = new AssetPathLoader(context)
                    .loadAssetPathAsync(voiceChangeConfig.getNoiseFileName()
                            , ""
                            , VideoVoiceChangePresenter::ignoreResult
                            , text -> applyParsedText(voiceChangeConfig, text));
        } else {
            applyClipToPlayer(voiceChangeConfig);
        }
    }

    /**
     * Pauses, stores the new info on editedClip and sets it as player clip 0 with zero overlap and
     * noTrackCross off. It then seeks with seekTo(-1, 0L, true) and starts playback.
     */
    private void applyClipToPlayer(VoiceChangeConfig voiceChangeConfig) {
        if (editedClip == null || voiceChangeConfig == null) return;
        player.pause();
        editedClip.setVoiceChangeInfo(voiceChangeConfig.toVoiceChangeInfo());
        VideoClipProperty property = editedClip.toVideoClipProperty();
        property.overlapDuration = 0L;
        property.noTrackCross = false;
        player.setClipProperty(0, property);
        player.seekTo(-1, 0L, true);
        player.start();
    }
}
