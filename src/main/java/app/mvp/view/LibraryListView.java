package app.mvp.view;

import android.graphics.drawable.Drawable;

import com.jalralin.mvp.presenter.ItemSelectPresenter;
import com.jalralin.mvp.presenter.MenuItem2;

import java.util.List;

public interface LibraryListView extends BaseMvpView<ItemSelectPresenter> {
    void showMenu(List<MenuItem2> menuItems, Drawable defaultItem, int selectedIndex);

    void clearSelection();
}
