/*
 * Follows a rename that onRenameConfirm starts through presenter.startSaveToFile, driving the
 * fragment's spinner and redrawing one list row once the new path is known. onStart shows the
 * spinner, and onPending, onError and onRenamed hide it. All four do nothing when the fragment is
 * not ready.
 */
package com.torsavia.slideshow.edit;

import app.storage.RenameTask;

import model.VideoItem;

import app.util2.AppToast;

import slideshow.videomaker.music.photoslideshow.R;

class RenameDraftCallback implements RenameTask.RenameCallback {
    final VideoListFragment fragment;
    final int position;

    RenameDraftCallback(VideoListFragment owner, int index) {
        fragment = owner;
        position = index;
    }

    @Override
    public void onPending() {
        if (!fragment.isFragmentReady()) {
            return;
        }
        fragment.showLoading(false);
        // resumeSaveTask gets -1 here, while onActivityResultHandled passes the real result code
        // for request 44981.
        fragment.presenter.resumeSaveTask(-1);
    }

    @Override
    public void onError() {
        if (!fragment.isFragmentReady()) {
            return;
        }
        fragment.presenter.clearSaveTask();
        fragment.showLoading(false);
        // An error clears the save task and shows the q6 text, and it leaves the item's path as it
        // was.
        AppToast.showTextRes(fragment.getContext(), R.string.q6);
    }

    @Override
    public void onStart() {
        if (!fragment.isFragmentReady()) {
            return;
        }
        fragment.showLoading(true);
    }

    @Override
    public void onRenamed(String oldPath, String newPath, Object userData) {
        if (!fragment.isFragmentReady()) {
            return;
        }
        fragment.presenter.clearSaveTask();
        fragment.showLoading(false);
        ((VideoItem) userData).setPath(newPath);
        fragment.notifyItemChangedAt(position);
    }
}
