package app.mvp.view;

import android.app.Activity;

import com.jalralin.graphicproc.graphicsitems.BorderedGraphicItem;
import com.jalralin.mvp.presenter.ItemDurationPresenter;

import mvp.MvpView;

import java.util.List;

/**
 * Panel of an item's in/out animation types and their durations.
 */
public interface ItemDurationView extends MvpView<ItemDurationPresenter> {
    Activity getHostActivity();

    void setItems(List items);

    void setMode(int mode);

    void setEffectItem(BorderedGraphicItem item);

    void setActionEnabled(boolean enabled);

    void setCategorySelected(boolean selected);

    void setInTypeSelected(boolean selected);

    void setOutTypeSelected(boolean selected);
}
