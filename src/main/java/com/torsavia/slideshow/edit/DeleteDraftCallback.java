/*
 * Reports the result of the task that VideoListFragment.deleteSelectedFiles starts, and updates
 * that fragment's spinner, presenter state and list. Each callback returns at once unless
 * isFragmentReady is true, so it never touches a fragment whose views are gone.
 */
package com.torsavia.slideshow.edit;

import app.storage.DeleteRequest;

import app.util2.AppToast;

import slideshow.videomaker.music.photoslideshow.R;

class DeleteDraftCallback implements DeleteRequest.DeleteCallback {
    final VideoListFragment fragment;
    final int position;

    /**
     * deleteSelectedFiles passes the selected count as index, and onComplete and onFailure both
     * hand that value to onShareError.
     */
    DeleteDraftCallback(VideoListFragment owner, int index) {
        fragment = owner;
        position = index;
    }

    @Override
    public void onPending() {
        if (!fragment.isFragmentReady()) {
            return;
        }
        fragment.showLoading(false);
        // A pending result neither succeeds nor fails: the spinner is hidden and the presenter is
        // asked for storage permission.
        fragment.presenter.requestStoragePermission();
    }

    @Override
    public void onComplete() {
        if (!fragment.isFragmentReady()) {
            return;
        }
        fragment.presenter.clearShareTask();
        fragment.showLoading(false);
        // Selected items are dropped before media is reloaded, and dataChanged is set last to
        // record that drafts on disk changed.
        fragment.presenter.removeSelectedItems();
        fragment.presenter.loadMediaIfPermitted();
        fragment.presenter.onShareError(position, null);
        fragment.dataChanged = true;
    }

    @Override
    public void onFailure() {
        if (!fragment.isFragmentReady()) {
            return;
        }
        fragment.presenter.clearShareTask();
        fragment.showLoading(false);
        fragment.presenter.onShareError(position, null);
        // On failure the list is not reloaded, and the dw text is shown as a toast on the main
        // thread.
        AppToast.showTextOnMain(fragment.getContext(), fragment.getContext().getString(R.string.dw));
    }
}
