/*
 * Base presenter for editing one item held by mAudioManager. It records the selected index and
 * keeps a snapshot of all items taken when editing starts. It compares the live items with that
 * snapshot to tell whether anything was edited. The index is kept in the state Bundle, and the
 * snapshot is written as JSON through EditorPrefs and read back in onRestoreInstanceState.
 * Subclasses supply the item comparison through isSameItem and can override the selection hooks.
 */
package com.jalralin.mvp.presenter;

import strings.StringDecoder;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.videoengine.PipItem;
import com.google.gson.Gson;

import app.util.AppLog;

import java.util.ArrayList;
import java.util.List;

import app.export.EditorPrefs;

import app.mvp.view.AnimationView;

public abstract class BaseClipPresenter2<V extends AnimationView>
        extends VideoPlaybackPresenter<V> {

    /**
     * Built in the constructor from the presenter context; it serializes and restores the snapshot
     * list.
     */
    protected final Gson gson;

    /**
     * Looked up once in onCreate from currentItemIndex; it is not refreshed when the index changes
     * later.
     */
    protected MediaClip currentItem;
    /**
     * Baseline copy of the items. It stays null until onCreate or a restore fills it, and
     * hasChangesSince reads it without a null check.
     */
    protected List<PipItem> mediaClips;
    protected int currentItemIndex;

    private void logState() {
        AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", "") + mAudioManager.getItemCount() + StringDecoder.decode("", "") + currentItemIndex);
    }

    public int[] getDefaultSelection() {
        return new int[]{-1};
    }

    protected boolean isSameItem(PipItem item1, PipItem item2) {
        return false;
    }

    /**
     * Saved state wins over the launch arguments, so a recreated screen reopens the same item;
     * with neither Bundle the index is 0.
     */
    private int readClipIndex(Bundle args, Bundle savedInstanceState) {
        int clipIndex = 0;
        if (savedInstanceState != null) {
            clipIndex = savedInstanceState.getInt(StringDecoder.decode("", ""), 0);
        } else if (args != null) {
            clipIndex = args.getInt(StringDecoder.decode("", ""), 0);
        }
        return clipIndex;
    }

    public BaseClipPresenter2(V view) {
        super(view);
        gson = GsonFactory.createGsonWithContext(context);
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);

        currentItemIndex = readClipIndex(args, savedInstanceState);
        currentItem = getCurrentItem();
        // Filled only when nothing has set it yet, so a snapshot that already exists stays the
        // baseline.
        if (mediaClips == null) {
            mediaClips = new ArrayList<>(mAudioManager.cloneAll());
        }
        logState();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        currentItemIndex = savedInstanceState.getInt(StringDecoder.decode("", ""), 0);

        String json = EditorPrefs.getPath(context);
        if (!TextUtils.isEmpty(json)) {
            try {
                mediaClips = gson.fromJson(json, new com.google.gson.reflect.TypeToken<List<PipItem>>() {
                }.getType());
            } catch (Throwable t) {
                // A parse failure leaves an empty list rather than null, so later size checks
                // still work.
                mediaClips = new ArrayList<>();
            }

            EditorPrefs.setLastName(context, json);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt(StringDecoder.decode("", ""), currentItemIndex);

        // A null or empty snapshot writes nothing, leaving any earlier stored JSON as it was.
        if (mediaClips != null && !mediaClips.isEmpty()) {
            try {
                String json = gson.toJson(mediaClips);
                EditorPrefs.setLastName(context, json);
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    protected boolean hasChangesSince(boolean applyAll) {
        // With applyAll, each live item is compared with the snapshot entry at the same position,
        // and live items beyond the snapshot count as changes. For example, 3 live items against a
        // 2-item snapshot return true by i = 2 at the latest.
        if (applyAll) {
            for (int i = 0; i < mAudioManager.getItemCount(); i++) {
                if (i >= mediaClips.size() || !isSameItem(mAudioManager.getItemAt(i), mediaClips.get(i))) {
                    return true;
                }
            }
            return false;
        }

        // Otherwise only the current item is checked, and an index outside the snapshot reports no
        // change.
        int clipIndex = getCurrentIndex();
        if (clipIndex >= 0 && clipIndex < mediaClips.size()) {
            return !isSameItem(getCurrentItem(), mediaClips.get(clipIndex));
        }
        return false;
    }

    public MediaClip getCurrentItem() {
        return mAudioManager.getItemAt(currentItemIndex);
    }

    public void applySelection(int[] ints) {
    }
}
