/*
 * Shows the effect list and switches the active effect type. The list appears at once if the load
 * manager already holds effect data; otherwise a load is started and the list arrives through
 * onModelLoaded. The listener is registered in processCreate and removed in processDestroy.
 */
package app.editor.presenter;

import android.content.Intent;
import android.os.Bundle;

import media.OpType;

import com.jalralin.mvp.presenter.MediaPlayerWrapper;
import com.torsavia.slideshow.edit.loaddata.ModelListener;
import com.torsavia.slideshow.edit.loaddata.LoadManager;

import views.EffectView;

import jp.co.cyberagent.android.gpuimage.entity.BaseData;

import presenter.BasePresenter;

public class EffectPresenter extends BasePresenter<EffectView> implements ModelListener {
    @Override
    public void processDestroy() {
        super.processDestroy();

        LoadManager.getInstance().removeModelListener(this);
    }

    public EffectPresenter(EffectView view) {
        super(view);
    }

    @Override
    public String getPresenterTag() {
        return null;
    }

    @Override
    public void processCreate(Intent intent, Bundle bundle, Bundle bundle2) {
        super.processCreate(intent, bundle, bundle2);
        // The listener is added before the data check, so a load finishing in between still
        // reaches onModelLoaded.
        LoadManager.getInstance().addModelListener(this);
        if (LoadManager.getInstance().hasEffectData()) {
            view.setLoadingVisible(false);
            view.setEffects(LoadManager.getInstance().effectClient.getEffectList());
        } else {
            LoadManager.getInstance().loadEffectData();
        }
    }

    public void applyEffectType(int i) {
        // An index i at or above 0 maps to Kind.values()[i + 1], so index 0 selects the second
        // constant, and i must be below values().length - 1. A negative i selects NONE. Either way
        // the player is paused and then refreshed.
        if (i >= 0) {
            MediaPlayerWrapper.getInstance().pause();

            OpType.getInstance(context).setType(OpType.Kind.values()[i + 1]);
        } else {
            MediaPlayerWrapper.getInstance().pause();

            OpType.getInstance(context).setType(OpType.Kind.NONE);
        }
        MediaPlayerWrapper.getInstance().refresh();
    }

    @Override
    public void onModelLoaded(int i, BaseData data) {
        // Only load results of type 2 with data are handled; others are ignored.
        if (i != 2 || data == null) {
            return;
        }
        view.setLoadingVisible(false);
        // effectClient may be null, in which case the list is not updated but loading is still
        // hidden.
        if (LoadManager.getInstance().effectClient != null) {
            view.setEffects(LoadManager.getInstance().effectClient.getEffectList());
        }
    }


}
