/*
 * Connects a clip list view to the shared material manager. onCreate fetches materials and hands
 * the item list to showClips. updateRange and requestItems pass moves and toggles by position
 * straight to the manager. A listener with empty callbacks joins the manager in the constructor
 * and is removed in onResume. Between those two points, load, progress and download events reach
 * it but have no effect.
 */
package presenter;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.util.Consumer;

import app.presenter.BasePresenter;

import app.material.MaterialManager;
import app.material.MaterialManager.MaterialItem;

import app.media.model.LocalResource;
import app.media.model.MediaSection;

import java.util.List;

import strings.StringDecoder;

import views.ClipListView;

public class LoaderPresenter extends BasePresenter<ClipListView> {

    private final String logTag = StringDecoder.decode("", "");
    private MaterialManager.MaterialListener listener = new MaterialManager.MaterialListener() {
        @Override
        public void onMaterialsLoaded(List<LocalResource> list) {
        }

        @Override
        public void onItemChanged(List<LocalResource> list, MediaSection mediaSection, MaterialItem item) {

        }

        @Override
        public void onStart(LocalResource download) {
        }

        @Override
        public void onProgress(LocalResource download, int progress) {
        }

        @Override
        public void onError(LocalResource download, Throwable e) {
        }

        @Override
        public void onSuccess(LocalResource download, String destPath) {
        }
    };

    public LoaderPresenter(ClipListView clipListView) {
        super(clipListView);
        MaterialManager.INSTANCE.addListener(listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        MaterialManager.INSTANCE.removeListener(listener);
    }

    @Override
    public String getLogTag() {
        return logTag;
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle persistentState) {
        super.onCreate(intent, savedInstanceState, persistentState);
        // Only the second of the three callbacks is used; the boolean and the final list are
        // ignored.
        MaterialManager.INSTANCE.fetchMaterials(context, aBoolean -> {

        }, items -> {
            view.showClips(items);
        }, list -> {

        });
    }

    public void updateRange(int from, int to) {
        MaterialManager.INSTANCE.moveItem(context, from, to);
    }

    /**
     * The callback receives whatever item the manager reports for the toggled position.
     */
    public void requestItems(int position, Consumer<MaterialItem> callback) {
        MaterialManager.INSTANCE.toggleItem(context, position, callback);
    }

}
