/*
 * Drives the effect picker. It registers with the shared LoadManager, shows the effect and tab
 * lists at once when effects are already loaded, and otherwise starts a load and shows them when a
 * load of model type 2 is reported. It also toggles an item ID in the user's selection store with
 * a matching toast. A chosen effect is applied by pausing playback, handing the data to
 * EffectCache and restarting playback. The listener added in onCreate is removed in onDestroy.
 */
package app.edit.presenter;

import android.content.Intent;
import android.os.Bundle;

import presenter.BasePresenter;
import app.ui3.EffectCache;
import app.util2.AppToast;
import com.jalralin.mvp.presenter.MediaPlayerWrapper;
import com.torsavia.slideshow.edit.loaddata.LoadManager;
import com.torsavia.slideshow.edit.loaddata.ModelListener;
import com.torsavia.slideshow.edit.loaddata.UserSelectionStore;
import com.torsavia.slideshow.edit.loaddata.data.EffectData;

import jp.co.cyberagent.android.gpuimage.entity.BaseData;

import app.edit.view.EffectView;

import slideshow.videomaker.music.photoslideshow.R;

public class EffectPresenter extends BasePresenter<EffectView> implements ModelListener {


    public EffectPresenter(EffectView view) {
        super(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoadManager.getInstance().removeModelListener(this);
    }

    @Override
    public String getPresenterTag() {
        return null;
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle state) {
        super.onCreate(intent, savedInstanceState, state);
        // The listener is added before the loaded check, so the result of loadEffects below can
        // reach onModelLoaded.
        LoadManager.getInstance().addModelListener(this);
        if (LoadManager.getInstance().isEffectLoaded()) {
            view.showLoading(false);
            view.showFrames(LoadManager.getInstance().effectClient.getEffectList(), LoadManager.getInstance().effectClient.getTabList(context));
        } else {
            LoadManager.getInstance().loadEffects();
        }
    }

    // Add or remove the id in the selection store and show feedback
    public void toggleFavorite(int itemId) {
        // IDs of 0 or below are ignored. Otherwise an ID that is present is removed and one that
        // is absent is added, each with its own toast.
        if (itemId > 0) {
            if (!UserSelectionStore.getInstance(context).containsId(itemId)) {
                UserSelectionStore.getInstance(context).addId(itemId);
                AppToast.showText(context, context.getString(R.string.uh));
            } else {
                UserSelectionStore.getInstance(context).removeId(itemId);
                AppToast.showText(context, context.getString(R.string.ui));
            }
        }
    }

    public void applyEffect(EffectData item) {
        MediaPlayerWrapper.getInstance().pause();
        EffectCache.getInstance(context).applyEffectData(item);
        MediaPlayerWrapper.getInstance().restartPlayback();
    }

    @Override
    public void onModelLoaded(int modelType, BaseData data) {
        // Only model type 2 with non-null data updates the view. Loading is hidden in that case
        // even when effectClient is null and no frames are shown.
        if (modelType == 2) {
            if (data != null) {
                view.showLoading(false);
                if (LoadManager.getInstance().effectClient != null) {
                    view.showFrames(LoadManager.getInstance().effectClient.getEffectList(), LoadManager.getInstance().effectClient.getTabList(context));
                }
            }
        }
    }
}
