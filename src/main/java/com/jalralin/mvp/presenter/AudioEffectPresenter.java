/*
 * Drives the voice-change panel for one clip, previewing each chosen effect in the player and
 * deciding on apply whether history needs a new entry. processCreate picks the clip index from the
 * bundle, takes the editable clip from clipManager2 and keeps a copy of it in clipClone as the
 * baseline, then fetches the effect groups for the view. A picked effect goes through
 * loadTextForClip: if it names a noise file, that file is resolved asynchronously before the clip
 * is reloaded, otherwise the clip is reloaded at once. canApply then compares the edited clip with
 * clipClone to decide whether to record state in BackForwardManager, and logs an event when a
 * non-default effect is in use.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.analytics2.ToastUtils2;
import app.history.BackForwardManager;
import app.history.ResourceIds;
import app.mvp.view2.MaskView;
import app.util.Logger;

import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.common.MaterialCenter;
import com.jalralin.instashot.common.ResourceGroup;
import com.jalralin.instashot.common.VoiceChangeConfig;
import com.jalralin.instashot.fragment.video.VideoVoiceChangeFragment;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.VideoClip;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class AudioEffectPresenter extends SingleClipEditPresenter<MaskView> {

    private VideoClip clipClone;
    private EditableClip editedClip;

    private int selectedClipIndex;
    private Disposable disposable;
    private long lastUpdateTime = 0L;

    public AudioEffectPresenter(MaskView view) {
        super(view);
    }

    private int getSelectedClipIndex(Bundle bundle) {
        // Yields -1 both when there is no bundle and when the key is absent.
        return bundle != null ? bundle.getInt("Key.Selected.Clip.Index", -1) : -1;
    }

    private static void ignoreLoadState(Boolean bool) {
    }

    /**
     * An empty path is ignored, so the player is not reloaded and the previous effect stays
     * audible.
     */
    private void applyTextToClip(VoiceChangeConfig voiceEffectItem, String str) {
        if (!TextUtils.isEmpty(str)) {
            voiceEffectItem.setNoisePath(str);
            reloadClipInPlayer(voiceEffectItem);
        }
    }

    private void onVoiceChangeResult(Boolean bool) {
        this.view.setMaskEnabled(bool);
    }

    /**
     * Once the view is being removed, the groups are dropped; otherwise the view's selection is
     * updated after the list is set, so the highlight matches the current effect id.
     */
    private void applyAudioList(List<ResourceGroup> list) {
        if (this.view.isRemoving()) {
            return;
        }
        this.view.setStoreGroups(list);
        updateClipId();
    }

    private void logVoiceChangeUsed() {
        VideoClip videoClipCurrentClip = getClip();
        // Clips with the default voice-change info send no event, so only a real effect counts as
        // used.
        if (videoClipCurrentClip == null || videoClipCurrentClip.getVoiceChangeInfo().isDefault()) {
            return;
        }
        ToastUtils2.showNotification(this.context, "voicechanger_used", "clip");
    }

    private void updateClipId() {
        // Relies on editedClip already being set; processCreate assigns it before subscribing, and
        // the groups arrive only after that.
        this.view.setSelectedIndex(editedClip.getVoiceChangeInfo().mId);
    }

    private void subscribeClipChanges() {
        // The first callback enables or disables the view's mask from the fetch state, and the
        // second delivers the resource groups.
        MaterialCenter.getInstance().fetchItems(this.context, b -> onVoiceChangeResult(b), list -> applyAudioList(list));
    }

    private void reloadClipInPlayer(VoiceChangeConfig voiceEffectItem) {
        if (this.editedClip == null || voiceEffectItem == null) {
            return;
        }
        // Playback is paused before the clip property changes, then restarted from time 0 so the
        // preview replays with the new effect.
        this.player.pause();
        this.editedClip.setVoiceChangeInfo(voiceEffectItem.toVoiceChangeInfo());
        VideoClipProperty videoClipPropertyToClipProperty = this.editedClip.toClipProperty();
        // The property is applied to player index 0 with no overlap and track crossing turned off.
        videoClipPropertyToClipProperty.overlapDuration = 0L;
        videoClipPropertyToClipProperty.noTrackCross = false;
        this.player.setClipProperty(0, videoClipPropertyToClipProperty);
        this.player.seekTo(-1, 0L, true);
        this.player.start();
    }

    @Override
    protected int getResultCode() {
        return ResourceIds.AUDIO_EFFECT;
    }

    @Override
    public String getPresenterTag() {
        return "AudioEffectPresenter";
    }

    @Override
    public boolean supportsRestore() { return true; }

    @Override
    public void processCreate(Intent intent, Bundle bundle, Bundle bundle2) {
        super.processCreate(intent, bundle, bundle2);
        int selectedClipIndex = getSelectedClipIndex(bundle);
        this.selectedClipIndex = selectedClipIndex;
        prepareClip(selectedClipIndex);
        this.editedClip = this.clipManager2.getClipAt(this.selectedClipIndex);
        // A clone restored earlier from saved state is kept, so the baseline survives recreation
        // instead of becoming the already edited clip.
        if (this.clipClone == null) {
            this.clipClone = this.editedClip.copyClip();
        }
        subscribeClipChanges();
    }

    @Override
    protected boolean isSameClip(VideoClip videoClip, VideoClip videoClip2) {
        // A null on either side counts as different, so a missing clip always reads as changed.
        return (videoClip == null || videoClip2 == null) ? false : videoClip.getVoiceChangeInfo().equals(videoClip2.getVoiceChangeInfo());
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Reads the JSON written under the same key by onSaveInstanceState; empty or absent leaves
        // clipClone as is.
        String string = bundle.getString("mMediaClipClone");
        if (TextUtils.isEmpty(string)) {
            return;
        }
        this.clipClone = GsonFactory.createGson(this.context).fromJson(string, VideoClip.class);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (this.clipClone != null) {
            bundle.putString("mMediaClipClone", GsonFactory.createGson(this.context).toJson(this.clipClone));
        }
    }

    @Override
    protected boolean hasChangesSince(boolean applyToAll) {
        // With applyToAll, every clip is compared against the same baseline; the first mismatch
        // returns true, and zero clips returns false.
        if (applyToAll) {
            for (int i = 0; i < this.clipManager2.getClipCount(); i++) {
                EditableClip editableClipAt = this.clipManager2.getClipAt(i);
                VideoClip videoClip = this.clipClone;
                if (!isSameClip(editableClipAt, videoClip)) {
                    return true;
                }
            }
            return false;
        }
        return !isSameClip(this.editedClip, this.clipClone);
    }

    @Override
    protected void promptIfChanged(boolean applyToAll) {
        if (hasChangesSince(applyToAll)) {
            BackForwardManager.getInstance(this.context).applyTabState(getResultCode());
        }
    }

    @Override
    public boolean canApply() {
        if (getClip() == null) {
            Logger.error("AudioEffectPresenter", "processApply failed: currentClip == null");
            return false;
        }
        // The edited clip is refreshed before the comparison in promptIfChanged, so the check sees
        // its final state.
        refreshEditedClip(getEditedClipIndex());
        this.view.removePanel(VideoVoiceChangeFragment.class);
        // Passing false compares only the edited clip with its baseline.
        promptIfChanged(false);
        logVoiceChangeUsed();
        return true;
    }

    public void loadTextForClip(VoiceChangeConfig voiceEffectItem) {
        if (this.editedClip == null || voiceEffectItem == null) {
            return;
        }
        // Any pending lookup is disposed first, so when effects are picked in quick succession an
        // earlier result can't overwrite the later choice.
        if (!TextUtils.isEmpty(voiceEffectItem.getNoiseFileName())) {
            Disposable disposable = this.disposable;
            if (disposable != null && !disposable.isDisposed()) {
                this.disposable.dispose();
            }
            // The load-state callback is ignored; only the resolved path is used, through
            // applyTextToClip.
            this.disposable = new VoiceChangeAudioAsset(this.context).getInfoAsync(voiceEffectItem.getNoiseFileName(), "", b -> ignoreLoadState(b), s -> applyTextToClip(voiceEffectItem, s));
            return;
        }
        reloadClipInPlayer(voiceEffectItem);
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        Disposable disposable = this.disposable;
        if (disposable != null && !disposable.isDisposed()) {
            this.disposable.dispose();
        }
        // Clearing the field after disposing means a later check finds nothing to dispose.
        this.disposable = null;
    }

}
