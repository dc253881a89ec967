/*
 * Backs a filter list with the shared FilterInfoLoader: on create it requests the display list and
 * hands the local FilterState list to a ListView, and it forwards reorder and toggle requests by
 * position. A listener is added to the loader at construction and the same instance is removed in
 * processDestroy. Every listener callback is empty, so state, list and download events change
 * nothing here.
 */
package app.video;

import android.content.Intent;
import android.os.Bundle;

import app.effect.FilterInfoLoader;
import app.model.resource.RemoteResource;
import app.model.resource.ResourceSection;
import app.mvp.view.ListView;

import androidx.core.util.Consumer;

import presenter.BasePresenter;

import java.util.List;

public class FilterManagePresenter extends BasePresenter<ListView> {

    private final String tag = "FilterManagePresenter";
    /**
     * Kept in a field so that processDestroy removes exactly the instance that was registered.
     */
    private FilterInfoLoader.FilterInfoListener filterListener;

    public FilterManagePresenter(ListView view) {
        super(view);
        filterListener = new FilterInfoLoader.FilterInfoListener() {
            @Override
            public void onStateChanged(List<RemoteResource> remoteResourceList, ResourceSection resourceSection, FilterInfoLoader.FilterState state) {
            }

            @Override
            public void onListChanged(List<RemoteResource> remoteResourceList) {
            }

            @Override
            public void onDownloadProgress(RemoteResource remoteResource, int progress) {
            }

            @Override
            public void onDownloadFailed(RemoteResource remoteResource, Throwable t) {
            }

            @Override
            public void onDownloadStarted(RemoteResource remoteResource) {
            }

            @Override
            public void onDownloadSuccess(RemoteResource remoteResource, String path) {
            }
        };
        FilterInfoLoader.instance.addListener(filterListener);
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        FilterInfoLoader.instance.removeListener(filterListener);
    }

    @Override
    public String getPresenterTag() {
        return tag;
    }

    @Override
    public void processCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.processCreate(intent, args, savedInstanceState);
        // Of the three consumers only the second, receiving the local filter states, does
        // anything; the boolean and remote-resource results are ignored.
        FilterInfoLoader.instance.loadDisplayList(context, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
            }
        }, new Consumer<List<FilterInfoLoader.FilterState>>() {
            @Override
            public void accept(List<FilterInfoLoader.FilterState> localFilterItems) {
                ((ListView) view).showItems(localFilterItems);
            }
        }, new Consumer<List<RemoteResource>>() {
            @Override
            public void accept(List<RemoteResource> remoteResources) {
            }
        });
    }

    /**
     * Positions go to the loader unchanged, so they must index the same list the view was given.
     */
    public void swapFilters(int fromPosition, int toPosition) {
        FilterInfoLoader.instance.moveState(context, fromPosition, toPosition);
    }

    /**
     * Delegates to the loader's toggleStateAt for this position; any result reaches the caller
     * only through the consumer, not a return value.
     */
    public void loadFilterInfo(int position, Consumer<FilterInfoLoader.FilterState> consumer) {
        FilterInfoLoader.instance.toggleStateAt(context, position, consumer);
    }



}
