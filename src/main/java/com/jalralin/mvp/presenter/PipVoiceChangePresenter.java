/*
 * Runs a voice-change editor for one PipItem picked by an index from the saved bundle. onCreate
 * snapshots the item's starting state, mutes the other pip clips, the main video clips and the
 * music tracks, narrows the player to the clip's source range and loads the voice list.
 * onTextEdited applies a VoiceChangeConfig and restarts playback from the clip's source start;
 * when the config names a noise file, its asset path is resolved asynchronously first. canSwitch
 * restores volumes, tracks and the full time range, closes the fragment, seeks back near the old
 * position and records a history action when the voice differs from the snapshot.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.editor.playback.AnalyticsEvent;
import app.editor.playback.HistoryManager;
import app.mvp.view.PipVoiceChangeView;
import app.util.AppLog;

import io.reactivex.disposables.Disposable;

import app.report.CrashReporter;

import com.jalralin.instashot.common.ClipManager;
import com.jalralin.instashot.common.CopiedClip;
import com.jalralin.instashot.common.MaterialCenter;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.ResourceGroup;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.common.VoiceChangeConfig;
import com.jalralin.instashot.fragment.video.PipVoiceChangeFragment;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.player.VoiceChangeInfo;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.PipItem;

import strings.StringDecoder;

import java.util.List;

public class PipVoiceChangePresenter extends BaseClipPresenter2<PipVoiceChangeView> {
    private static final String LOG_TAG = StringDecoder.decode("", "");
    private ClipManager mMusicClipManager;
    private PipItem mCurrentClip;
    /**
     * Set when canSwitch starts and not reset in this class; from then on supportsSeek is false
     * and onStateChanged forwards nothing.
     */
    private boolean mIsApplying = false;
    /**
     * The pending noise-path lookup; it is disposed before a new one starts and on resume, so only
     * the latest lookup can deliver a path.
     */
    private Disposable mPendingTask;
    /**
     * Starting state of the edited clip, copied on a fresh create or read back from JSON; change
     * checks compare against it.
     */
    private PipItem mSavedPipClip;
    private long mSeekPosition = 0L;
    /**
     * Position from the saved bundle, -1 when absent; clampTargetPosition pulls it into the clip's
     * range.
     */
    private long mTargetPosition = -1L;
    private int mClipIndex;

    public PipVoiceChangePresenter(PipVoiceChangeView mView) {
        super(mView);
    }

    private void presenterLife() {
        this.itemManager.setAllItemsSelectable(true);
        this.view.hideLoading();
    }


    /**
     * Both readers fall back to -1 when there is no bundle or no stored value.
     */
    private int readClipIndex(Bundle savedInstanceState) {
        return (savedInstanceState != null) ? savedInstanceState.getInt(StringDecoder.decode("", ""), -1) : -1;
    }

    private long readPosition(Bundle savedInstanceState) {
        return (savedInstanceState != null) ? savedInstanceState.getLong(StringDecoder.decode("", ""), -1L) : -1L;
    }

    public void onTextEdited(VoiceChangeConfig voiceChangeConfig2) {
        String noiseFileName;
        if (this.mCurrentClip == null || voiceChangeConfig2 == null) {
            return;
        }
        // With a noise file, the path is resolved first and applied in applyEditedText; without
        // one, the config is applied at once.
        if (!TextUtils.isEmpty(voiceChangeConfig2.getNoiseFileName())) {
            if (this.mPendingTask != null && !this.mPendingTask.isDisposed())
                this.mPendingTask.dispose();
            noiseFileName = voiceChangeConfig2.getNoiseFileName();
            // The Boolean callback result is discarded; only the resolved path string is used.
            this.mPendingTask = (new AssetPathLoader(this.context)).loadAssetPathAsync(noiseFileName, "", b -> ignoreResult(b), s -> applyEditedText(voiceChangeConfig2, s));
        } else {
            applyVoiceChange(voiceChangeConfig2.toVoiceChangeInfo());
        }
    }

    private static void ignoreResult(Boolean ignored) {}

    private void applyEditedText(VoiceChangeConfig config, String output) {
        // An empty resolved path leaves the clip's voice unchanged.
        if (!TextUtils.isEmpty(output)) {
            config.setNoisePath(output);
            applyVoiceChange(config.toVoiceChangeInfo());
        }
    }

    /**
     * Pauses, swaps the voice info, pushes the clip to the player, then restarts from the source
     * start so the new voice plays from the clip's beginning.
     */
    private void applyVoiceChange(VoiceChangeInfo info) {
        if (this.mCurrentClip != null && info != null) {
            player.pause();
            this.mCurrentClip.getClip().setVoiceChangeInfo(info);
            player.updateClip(this.mCurrentClip);
            player.seekTo(-1, this.mCurrentClip.getSourceStart(), true);
            player.start();
        }
    }

    @Override
    protected boolean hasChangesSince(boolean applyAll) {
        // With applyAll, any pip item whose voice differs from the snapshot counts as a change;
        // otherwise only the edited clip is checked.
        if (applyAll) {
            for (int i = 0; i < this.mAudioManager.getItemCount(); i++) {
                if (!isSameItem(this.mAudioManager.getItemAt(i), this.mSavedPipClip)) {
                    return true;
                }
            }
            return false;
        }
        return !isSameItem(this.mCurrentClip, this.mSavedPipClip);
    }

    @Override
    protected boolean isSameItem(PipItem oldClip, PipItem newClip) {
        // A missing item on either side counts as different, which callers treat as a change.
        if (oldClip == null || newClip == null)
            return false;
        VoiceChangeInfo change1 = oldClip.getClip().getVoiceChangeInfo();
        VoiceChangeInfo change2 = newClip.getClip().getVoiceChangeInfo();
        return (change1.equals(change2));
    }

    @Override
    public boolean canSwitch() {
        // Set first so that seeks and player state callbacks are ignored while the tracks are
        // being restored.
        this.mIsApplying = true;
        // Captured before pausing and widening the range, so seekInClip can return to about the
        // same spot.
        long cachedPosition = player.getCurrentPosition();
        player.pause();


        itemManager.setAllItemsSelectable(true);

        // Lifts the source-range limit set by preparePlayerForClip.
        this.player.setTimeRange(0L, Long.MAX_VALUE);

        restoreMuteTracks();

        view.removeFragment(PipVoiceChangeFragment.class);
        seekInClip(cachedPosition);
        notifyClipsChanged(false);
        reportVoiceChange();
        return true;
    }

    private void reportVoiceChange() {
        // Only a non-default voice is logged.
        if (this.mCurrentClip != null && !this.mCurrentClip.getClip().getVoiceChangeInfo().isDefault()) {
            CrashReporter.logEvent(this.context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        presenterLife();

        if (this.mPendingTask != null && !this.mPendingTask.isDisposed())
            this.mPendingTask.dispose();
        this.mPendingTask = null;
    }

    private long clampTargetPosition() {
        // Clamps to [sourceStart, sourceEnd - 1]: with 1000..5000, a missing -1 becomes 1000 and
        // 7000 becomes 4999.
        return Math.max(this.mCurrentClip.getSourceStart(), Math.min(this.mTargetPosition, this.mCurrentClip.getSourceEnd() - 1L));
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle viewState) {
        super.onCreate(intent, savedInstanceState, viewState);
        this.mTargetPosition = readPosition(savedInstanceState);
        this.mClipIndex = readClipIndex(savedInstanceState);
        // The following steps dereference this item, so the index must name an existing pip item.
        this.mCurrentClip = this.mAudioManager.getItemAt(this.mClipIndex);

        this.mMusicClipManager = ClipManager.getInstance(this.context);
        // An existing snapshot, such as one restored from JSON, is kept instead of copying the
        // edited clip.
        if (this.mSavedPipClip == null) {
            this.mSavedPipClip = new PipItem(this.context);
            this.mSavedPipClip.copyFrom(this.mCurrentClip);
        }

        // muteAllTracks needs mMusicClipManager, which is set above; preparePlayerForClip then
        // narrows the range and seeks again.
        muteAllTracks();
        preparePlayerForClip();
        subscribeVoiceCallbacks();
    }


    @Override
    public String getLogTag() {
        return LOG_TAG;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Persists the snapshot as JSON so change detection survives recreation.
        if (this.mSavedPipClip != null)
            outState.putString(StringDecoder.decode("", ""), this.gson.toJson(this.mSavedPipClip));
    }

    @Override
    public boolean supportsSeek() {
        return (!this.mIsApplying && super.supportsSeek());
    }


    @Override
    protected void notifyClipsChanged(boolean applyAll) {
        // History is recorded only when hasChangesSince finds a difference from the snapshot.
        if (hasChangesSince(applyAll)) {
            HistoryManager.getInstance(this.context).recordAction(getErrorCode());
        }
    }

    private void subscribeVoiceCallbacks() {
        // Only the current item is selected; the fetch reports loading state and then delivers the
        // resource groups.
        this.itemManager.selectCurrentItemOnly();
        MaterialCenter.getInstance().fetchItems(this.context,
                b -> updateLoadingState(b),
                items -> updateVoiceList(items));
    }

    private void updateLoadingState(Boolean loading) {
        this.view.setLoading(loading);
    }

    private void updateVoiceList(List<ResourceGroup> items) {
        // Groups arriving after the view has started finishing are dropped.
        if (this.view.isFinishing()) {
            return;
        }
        this.view.showVoiceList(items);
        notifyVoiceChanged();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        String json = savedInstanceState.getString(StringDecoder.decode("", ""));
        // Missing or empty JSON keeps whatever snapshot exists.
        if (!TextUtils.isEmpty(json))
            this.mSavedPipClip = this.gson.fromJson(json, PipItem.class);
    }

    @Override
    public void onStateChanged(int state, int arg1, int arg2, int arg3) {
        // State 1 is never forwarded, and no state is forwarded once canSwitch has started.
        if (state == 1)
            return;
        if (this.mIsApplying)
            return;
        super.onStateChanged(state, arg1, arg2, arg3);
    }

    private void notifyVoiceChanged() {
        VoiceChangeInfo clip = this.mCurrentClip.getClip().getVoiceChangeInfo();
        this.view.setSelectedVoice(clip.mId);
    }

    private void preparePlayerForClip() {
        player.pause();

        player.setTimeRange(this.mCurrentClip.getSourceStart(), Math.min(this.mClipManager.getTotalDuration(), this.mCurrentClip.getSourceEnd() - 1L));

        // Items stay unselectable during editing; presenterLife and canSwitch make them selectable
        // again.
        this.itemManager.setAllItemsSelectable(false);

        long target = clampTargetPosition();
        player.seekTo(-1, target, true);
    }

    // Silence every other track so only the edited clip can be heard.
    private void muteAllTracks() {
        List<CopiedClip> copiedClips = this.mMusicClipManager.getSortedClips();
        List < VideoClipItem > videoClips = this.mClipManager.getClips();
        // Every pip clip is re-sent to the player, but only those other than the edited clip get
        // volume 0.
        for (MediaClip clip : mAudioManager.getItemsCopy()) {
            if (clip != mCurrentClip) clip.getClip().setVolume(0.0F);
            player.updateClip(clip);
        }

        // Main video clips are muted by index through player clip properties built from each clip.
        for (int i = 0; i < videoClips.size(); i++) {
            VideoClipItem clip = videoClips.get(i);
            VideoClipProperty property = clip.toVideoClipProperty();
            property.volume = 0.0F;
            this.player.setClipProperty(i, property);
        }

        // Music tracks are added as muted VideoClip copies; restoreMuteTracks adds the originals.
        for (CopiedClip clip : copiedClips) {
            VideoClip videoClip = new VideoClip(clip);
            videoClip.setVolume(0.0F);
            this.player.addAudioTrack(videoClip);
        }
        long position = clampTargetPosition();
        player.seekTo(-1, position, true);
    }

    /**
     * Reverses muteAllTracks: video properties are rebuilt with each clip's own volume, music
     * clips are added back as they are, and pip volumes are copied from mediaClips.
     */
    private void restoreMuteTracks() {
        List<CopiedClip> copiedClips = this.mMusicClipManager.getSortedClips();
        List < VideoClipItem > videoClips = this.mClipManager.getClips();
        for (int i = 0; i < videoClips.size(); i++) {
            VideoClipItem clip = videoClips.get(i);
            VideoClipProperty property = clip.toVideoClipProperty();

            this.player.setClipProperty(i, property);
        }

        for (CopiedClip clip : copiedClips) this.player.addAudioTrack(clip);
        if (this.mediaClips != null) {
            List<MediaClip> clips = this.mAudioManager.getItemsCopy();

            // Copies only as many volumes as both lists hold: 3 pip items and 2 saved clips
            // restore the first 2.
            for (int i = 0; i < Math.min(clips.size(), this.mediaClips.size()); i++) {
                clips.get(i).getClip().setVolume((this.mediaClips.get(i)).getClip().getVolume());
            }

            for (PipItem clip : clips) this.player.updateClip(clip);
        }
    }

    private void seekInClip(long position) {
        // The position is clamped into the clip's source range before locate maps it to an index
        // and time; a -1 index skips the seek.
        ClipPosition recorder = locate(Math.max(this.mCurrentClip.getSourceStart(),
                Math.min(position, this.mCurrentClip.getSourceEnd() - 1L)));
        if (recorder.index != -1) {
            AppLog.error(LOG_TAG, StringDecoder.decode("", "") + recorder + StringDecoder.decode("", "") + this.mCurrentClip.getLayerIndex() + StringDecoder.decode("", "") + this.mClipManager.getTotalDuration());
            player.seekTo(recorder.index, recorder.startTime, true);
            this.view.selectClip(recorder.index, recorder.startTime);
        }
    }

    @Override
    protected int getErrorCode() {
        return AnalyticsEvent.PIP_VOICE_CHANGE;
    }
}
