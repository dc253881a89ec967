/*
 * Reports the result of the single-item task that VideoListFragment.deleteDraft starts through
 * presenter.startShareTask, and keeps the item that task was started for. Every callback returns
 * early unless the fragment reports itself ready, and each outcome hides the spinner that
 * deleteDraft showed.
 */
package com.torsavia.slideshow.edit;

import app.storage.DeleteRequest;

import model.VideoItem;

import app.util2.AppToast;

import slideshow.videomaker.music.photoslideshow.R;

class OpenDraftCallback implements DeleteRequest.DeleteCallback {
    final VideoListFragment fragment;
    final VideoItem item;

    OpenDraftCallback(VideoListFragment owner, VideoItem target) {
        fragment = owner;
        item = target;
    }

    @Override
    public void onPending() {
        if (!fragment.isFragmentReady()) {
            return;
        }
        fragment.showLoading(false);
        // A pending result asks the presenter for storage permission instead of clearing the task.
        fragment.presenter.requestStoragePermission();
    }

    @Override
    public void onComplete() {
        if (!fragment.isFragmentReady()) {
            return;
        }
        fragment.presenter.clearShareTask();
        fragment.showLoading(false);
        fragment.dataChanged = true;
        fragment.presenter.loadMediaIfPermitted();
        // The item's path is kept in pendingDraftPath for onDraftsLoaded. An empty reload posts it
        // as a Title event, and a non-empty one may show feedback for it and then clear it.
        fragment.pendingDraftPath = item.getPath();
    }

    @Override
    public void onFailure() {
        if (!fragment.isFragmentReady()) {
            return;
        }
        fragment.presenter.clearShareTask();
        fragment.showLoading(false);
        // Unlike onComplete, failure leaves dataChanged and pendingDraftPath untouched and only
        // shows the dw toast.
        AppToast.showTextOnMain(fragment.getContext(), fragment.getContext().getString(R.string.dw));
    }
}
