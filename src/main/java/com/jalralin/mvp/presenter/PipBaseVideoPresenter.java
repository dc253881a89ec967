/*
 * Base class for picture-in-picture editing screens. It tracks which clip is being edited and
 * keeps a snapshot of all clips taken on entry. The edited index comes from saved state first and
 * otherwise from the arguments. The snapshot is copied from mAudioManager once, and across process
 * recreation it is kept as Gson JSON in ServicePreferences. hasChangesSince compares the live
 * clips against that snapshot through isClipEqual.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.mvp.view2.PipPreviewView;
import app.settings.ServicePreferences;
import app.util.Logger;

import com.jalralin.instashot.videoengine.PipItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public abstract class PipBaseVideoPresenter<V extends PipPreviewView>
        extends BaseVideoPresenter<V> {
    protected final Gson gson;
    /**
     * This is the snapshot of clips at entry, used as the baseline for change detection.
     */
    protected List<PipItem> originalClips;
    protected int editingClipIndex;
    protected PipItem editingClip;

    public PipBaseVideoPresenter(V view) {
        super(view);
        this.gson = GsonFactory.createGsonWithContext(context);
    }

    private void logClipState() {
        Logger.error("PipBaseVideoPresenter", "clipSize=" + mAudioManager.getItemCount() + ", editedClipIndex=" + editingClipIndex);
    }

    private int getEditingClipIndex(Bundle bundle, Bundle savedState) {
        if (savedState != null) {
            // Saved state takes priority over the arguments. Either source falls back to index 0.
            return savedState.getInt("mEditingClipIndex", 0);
        }
        return bundle != null ? bundle.getInt("Key.Selected.Clip.Index", 0) : 0;
    }

    @Override
    public void processCreate(Intent intent, Bundle bundle, Bundle savedState) {
        super.processCreate(intent, bundle, savedState);
        editingClipIndex = getEditingClipIndex(bundle, savedState);
        editingClip = getEditingClip();
        // The snapshot is only taken if restore has not already filled it, so a recreated screen
        // keeps its first baseline.
        if (originalClips == null) {
            originalClips = new ArrayList<>(mAudioManager.cloneAll());
        }
        logClipState();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        editingClipIndex = savedState.getInt("mEditingClipIndex", 0);
        String clipClone = ServicePreferences.getPipClipClone(context);
        if (!TextUtils.isEmpty(clipClone)) {
            try {
                // A stored value that fails to parse gives an empty baseline instead of an
                // exception.
                originalClips = gson.fromJson(clipClone, new TypeToken<List<PipItem>>() {
                }.getType());
            } catch (Throwable throwable) {
                originalClips = new ArrayList<>();
            }
            // The same JSON is written back, so it stays stored for a later restore.
            ServicePreferences.setPipClipClone(context, clipClone);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mEditingClipIndex", editingClipIndex);
        // An empty or missing snapshot is not stored, and serialization errors are ignored.
        if (originalClips != null && !originalClips.isEmpty()) {
            try {
                ServicePreferences.setPipClipClone(context, gson.toJson(originalClips));
            } catch (Throwable throwable) {
                // Ignore
            }
        }
    }

    @Override
    protected boolean hasChangesSince(boolean checkAll) {
        if (checkAll) {
            for (int i = 0; i < mAudioManager.getItemCount(); i++) {
                // A clip with no counterpart in originalClips was added since entry and counts as
                // a change.
                if (i >= originalClips.size()
                        || !isClipEqual(mAudioManager.getItemAt(i), originalClips.get(i))) {
                    return true;
                }
            }
            return false;
        }
        int index = getEditedClipIndex();
        // An out-of-range index counts as "no change".
        if (index < 0 || index >= originalClips.size()) {
            return false;
        }
        return !isClipEqual(getEditingClip(), originalClips.get(index));
    }

    protected boolean isClipEqual(PipItem a, PipItem b) {
        // As written here this always returns false, so every compared clip counts as changed
        // unless a subclass overrides it.
        return false;
    }

    public PipItem getEditingClip() {
        return mAudioManager.getItemAt(editingClipIndex);
    }

    public int[] getNoSelectionIndexes() {
        // The single value -1 is returned as the index list meaning nothing is selected.
        return new int[]{-1};
    }

    public void onIndexesChanged(final int[] indexes) {
    }
}
